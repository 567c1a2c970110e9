/*
 * Loses runs on purpose to walk through the game-over flow. A score of 1000 shows the new-best
 * text, and each of three continues restarts play with five lives. After the fourth loss the
 * no-continue screen appears, and quitting from the continue menu returns to the main menu.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void gameOverShowsTheScoreThenContinuesUntilNoneAreLeftOrQuits() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.choose(2);
        Phone.waitFor(() -> DCWall.state == 3, "play");
        GameData.savedScore = 1000;
        Phone.loseRun();
        assertTrue("new best", Phone.text(Phone.screenMenu()).contains(GameUtil.getString(265)));
        // left counts 3, 2, 1, matching the "(n left)" text in each continue menu.
        for (int left = 3; left > 0; left--) {
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitFor(() -> Phone.onScreen(25), "continue menu");
            assertTrue(Phone.text(Phone.screenMenu()).contains("(" + left + " left)"));
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> DCWall.state == 3 && GameData.savedLives == 5, "play again with five lives");
            Phone.loseRun();
        }
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(26), "game over, no continue left");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");

        Phone.choose(2);
        Phone.loseRun();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(25), "continue menu");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu after quitting");
    }
}
