/*
 * Checks that the about screen, number 13, shows the about text and that the right soft key goes
 * back to the main menu.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {

    @Test
    public void aboutShowsTheGameAndGoesBack() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.choose(11);
        Phone.waitFor(() -> Phone.onScreen(13), "about");
        assertTrue(Phone.text(Phone.screenMenu()).contains(GameUtil.getString(259)));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");
    }
}
