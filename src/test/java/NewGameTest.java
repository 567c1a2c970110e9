/*
 * Follows a new game from the main menu. Play starts at level 0 with hints, and the countdown
 * holds phaseSub at 0 until FIRE, after which a second FIRE skips the hints. Clearing a level
 * moves to level 1 with a score. Clearing level 60 leads through the final score and victory
 * screens back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameCountsDownShowsHintsThenClearsLevelsUpToVictory() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.choose(2);
        Phone.waitFor(() -> DCWall.state == 3, "play");
        assertEquals(0, DCWall.currentLevel);
        assertEquals("first run starts with the hints", 1, GameData.phase);
        Phone.sleep(500);
        assertEquals("the countdown holds the game", 0, GameData.phaseSub);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameData.phaseSub > 0, "hints after the countdown");
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameData.phase == 4, "FIRE skips the hints");

        Phone.clearLevel();
        Phone.waitFor(() -> DCWall.state == 3 && !GameData.levelComplete, "next level");
        assertEquals(1, DCWall.currentLevel);
        assertEquals(1, GameData.levelsCleared);
        assertTrue(GameData.savedScore > 0);

        // Jumping to level 60 makes the next clear the last one.
        DCWall.currentLevel = 60;
        Phone.clearLevel();
        Phone.waitFor(() -> Phone.onScreen(23), "final score");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(27), "victory");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");
    }
}
