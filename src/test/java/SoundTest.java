/*
 * Turns music down with the options slider and restarts the MIDlet on the same record stores to
 * see the volume come back, then answers the sound question with No and expects music and effects
 * both at 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {

    @Test
    public void volumeSetInOptionsIsKeptAcrossStartsAndNoTurnsSoundOff() throws Exception {
        Phone.boot();
        Phone.toMainMenu();
        assertEquals(3, GameUtil.getMusic());
        Phone.choose(7);
        Phone.waitFor(() -> Phone.onScreen(5), "options");
        // Two presses of LEFT take the default volume 3 down to 1, one step each.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.waitFor(() -> GameUtil.getMusic() == 1, "music turned down by the slider");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");

        Phone.restart();
        assertEquals("volume restored from its record", 1, GameUtil.getMusic());
        Phone.waitFor(() -> DCWall.state == 8, "save prompt, no game saved yet");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(1), "sound question");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> DCWall.state == 2, "splash");
        assertEquals(0, GameUtil.getMusic());
        assertEquals(0, GameUtil.getSfx());
    }

}
