/*
 * Opens help, checks the how-to-play text and the way back, then browses the stage gallery. RIGHT
 * and LEFT step only through unlocked stages and wrap around, and the right soft key returns to
 * help.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpPagesAndTheStageGalleryBrowseUnlockedStages() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.choose(10);
        Phone.waitFor(() -> Phone.onScreen(8), "help");
        Phone.choose(0);
        Phone.waitFor(() -> Phone.onScreen(9), "how to play");
        assertTrue(Phone.text(Phone.screenMenu()).contains(GameUtil.getString(245)));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(8), "help");

        // With stage 1 unlocked, the gallery steps between exactly two stages, as the asserts
        // below show.
        GameData.unlockedLevels[1] = true;
        Phone.choose(2);
        Phone.waitFor(() -> Phone.onScreen(11), "stages");
        assertEquals("Stages|Red Gate", Phone.text(Phone.screenMenu()));
        Phone.press(Phone.RIGHT);
        assertEquals("Stages|Brick Lane", Phone.text(Phone.screenMenu()));
        Phone.press(Phone.RIGHT);
        assertEquals("locked stages are skipped", "Stages|Red Gate", Phone.text(Phone.screenMenu()));
        Phone.press(Phone.LEFT);
        assertEquals("Stages|Brick Lane", Phone.text(Phone.screenMenu()));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(8), "help");
    }
}
