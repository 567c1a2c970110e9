/*
 * Checks that the right soft key on the main menu asks before exiting, that a second right press
 * answers no and goes back, and that left confirms and sets exiting.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksFirstThenEndsTheMidlet() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(3), "exit confirmation");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu after No");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(3), "exit confirmation");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> GameMidlet.getInstance().exiting, "exit");
        assertTrue(GameMidlet.getInstance().exiting);
    }
}
