/*
 * Clears a level to leave a saved run. It then checks the question at screen 28: FIRE continues at
 * level 1 with the saved score, while DOWN then FIRE starts over at level 0 with no score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void newGameOffersToContinueTheSavedRunOrToStartAgain() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.choose(2);
        Phone.clearLevel();
        Phone.waitFor(() -> DCWall.state == 3, "level 2");
        // Read after the clear so that the continued run can be compared with it.
        final int score = GameData.savedScore;
        Phone.quitToMainMenu();

        Phone.choose(2);
        Phone.waitFor(() -> Phone.onScreen(28), "continue or new");
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> DCWall.state == 3, "play");
        assertEquals(1, DCWall.currentLevel);
        assertEquals(score, GameData.savedScore);

        Phone.quitToMainMenu();
        Phone.choose(2);
        Phone.waitFor(() -> Phone.onScreen(28), "continue or new");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> DCWall.state == 3, "play");
        assertEquals(0, DCWall.currentLevel);
        assertEquals(0, GameData.savedScore);
    }
}
