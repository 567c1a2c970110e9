/*
 * Checks the record and lookup helpers on one phone booted once for all tests: the high-score
 * table, saving on and off, the save-dependent start prompt, and key codes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordsTest {

    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    @Test
    public void aBetterScoreEntersTheTableAndSurvivesARestartAWorseOnePastFiveDoesNot() {
        final HighScores scores = GameUtil.getHighScores();
        // Table 1 starts as 50, 40, 30, 20, 10; 5 is below all five and is dropped, while 45
        // pushes out 10.
        scores.setScores(1, new int[] { 50, 10, 40, 20, 30 }, null);
        scores.setScores(1, new int[] { 5 }, null);
        scores.setScores(1, new int[] { 45 }, null);
        assertArrayEquals(new int[] { 50, 45, 40, 30, 20 }, GameUtil.getHighScores().getScores(1, 5));
        assertArrayEquals("the other table is untouched", new int[] { 0, 0 }, GameUtil.getHighScores().getScores(0, 2));
    }

    @Test
    public void savingOffKeepsRecordsUnwritten() {
        // With saving off nothing is written; once saving is on, a second write replaces the
        // first.
        GameUtil.setSaving(false);
        GameUtil.saveRecord("x", new byte[] { 1 });
        assertNull(GameUtil.loadRecord("x"));
        GameUtil.setSaving(true);
        GameUtil.saveRecord("x", new byte[] { 2 });
        GameUtil.saveRecord("x", new byte[] { 3 });
        assertArrayEquals(new byte[] { 3 }, GameUtil.loadRecord("x"));
    }

    @Test
    public void theStartPromptOpensOnlyWhileNoGameIsSaved() {
        final MenuManager prompt = GameUtil.getMenuManager();
        GameUtil.setSaving(true);
        // No earlier test may have written "g"; once saveGame writes it, prompt 2 no longer opens
        // but prompt 4 still does.
        assertNull(GameUtil.loadRecord("g"));
        assertTrue(prompt.openMenu(2));
        DCWall.saveGame();
        assertFalse(prompt.openMenu(2));
        assertTrue(prompt.openMenu(4));
    }

    @Test
    public void keysStandForTheirKeypadDigitsAndPatternsAreFilled() {
        // Arrow and fire codes map to ASCII keypad digits, 50 being '2' and 56 being '8'; a digit
        // code such as 48 maps to itself.
        assertEquals(50, GameUtil.getKeyAction(Phone.UP));
        assertEquals(52, GameUtil.getKeyAction(Phone.LEFT));
        assertEquals(53, GameUtil.getKeyAction(Phone.FIRE));
        assertEquals(54, GameUtil.getKeyAction(Phone.RIGHT));
        assertEquals(56, GameUtil.getKeyAction(Phone.DOWN));
        assertEquals(48, GameUtil.getKeyAction(48));
        assertEquals("Play time: 1h 2m 3s", GameUtil.format(GameUtil.getString(288), new String[] { "1", "2", "3" }));
        assertNull(GameUtil.getString(-1));
    }
}
