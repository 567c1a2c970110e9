/*
 * Enters play, pauses with the left soft key and resumes with FIRE, then pauses through the MIDlet
 * and quits to the main menu with the right soft key.
 */
import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseSoftKeyAndPlatformPauseOpenThePauseMenuThatResumesOrQuits() throws Exception {
        Phone.boot();
        Phone.toMainMenu();
        Phone.choose(2);
        Phone.waitFor(() -> DCWall.state == 3, "play");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(4), "pause menu");
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> DCWall.state == 3, "resumed play");

        // A platform pause followed by a resume must land on the pause menu, not straight back in
        // play.
        GameMidlet.getInstance().pauseApp();
        GameMidlet.getInstance().startApp();
        Phone.waitFor(() -> Phone.onScreen(4), "pause menu after the platform paused the game");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu after quitting");
    }
}
