/*
 * Walks a first start from the language list through the save prompt, the sound question and two
 * splash screens to the main menu, accepting each with the left soft key, then checks full music
 * and a stored sound record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartLeadsThroughLanguageSavePromptSoundAndSplashesToTheMainMenu() {
        Phone.boot();
        assertEquals("language list first", 0, DCWall.screenIndex);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> DCWall.state == 8, "save prompt");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(1), "sound question");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> DCWall.state == 2, "first splash");
        Phone.waitFor(() -> DCWall.state == 10, "second splash");
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");
        assertEquals(3, GameUtil.getMusic());
        assertNotNull("sound choice saved", GameUtil.loadRecord("s"));
    }
}
