/*
 * Declines saving at the save prompt, then plays and clears a level, and checks that neither a
 * game record nor high scores were written and that choosing item 0 on the main menu reopens the
 * prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SavePromptTest {

    @Test
    public void playingWithoutSavingLeavesNoRecordAndThePromptOpensFromTheMainMenu() {
        Phone.boot();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> DCWall.state == 8, "save prompt");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.toMainMenu();
        // Index 0 of the split text is the header, so the first row must be string 342.
        assertEquals(GameUtil.getString(342), Phone.text(Phone.screenMenu()).split("\\|")[1]);
        Phone.choose(2);
        Phone.clearLevel();
        Phone.quitToMainMenu();
        assertNull("no game record", GameUtil.loadRecord("g"));
        assertNull("no high scores", GameUtil.loadRecord("h"));

        Phone.choose(0);
        Phone.waitFor(() -> DCWall.state == 8, "save prompt from the main menu");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");
    }
}
