/*
 * Sets coins, cleared levels and an unlocked stage by hand on the main menu, then resets the game
 * through options and checks that all three are zeroed or locked again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ResetTest {

    @Test
    public void resetGameInOptionsZeroesTotalsAndLocksStages() {
        Phone.boot();
        Phone.toMainMenu();
        GameData.coins = 5;
        GameData.levelsCleared = 2;
        GameData.unlockedLevels[3] = true;
        Phone.choose(7);
        Phone.waitFor(() -> Phone.onScreen(5), "options");
        Phone.choose(8);
        Phone.waitFor(() -> Phone.onScreen(18), "reset confirmation");
        // The left soft key confirms the reset.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(5), "options");
        assertEquals(0, GameData.coins);
        assertEquals(0, GameData.levelsCleared);
        assertFalse(GameData.unlockedLevels[3]);
    }
}
