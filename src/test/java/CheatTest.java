/*
 * Enters a key sequence on the main menu, expects an unlock overlay that FIRE closes, then starts
 * play and checks that one key opens the pause menu.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {

    @Test
    public void cheatCodeShowsItsMessageThenZeroPausesPlay() {
        Phone.boot();
        Phone.toMainMenu();
        for (final int key : new int[] { 55, 52, 54, 52, 55, 54, 54, 52 }) {
            Phone.press(key);
        }
        Phone.waitFor(() -> DCWall.unlocked, "cheats on");
        assertTrue((Boolean) Phone.field(DCWall.class, null, "overlayActive"));
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.field(DCWall.class, null, "overlayActive"));
        Phone.choose(2);
        Phone.waitFor(() -> DCWall.state == 3, "play");
        Phone.press(48);
        Phone.waitFor(() -> Phone.onScreen(4), "pause menu");
    }
}
