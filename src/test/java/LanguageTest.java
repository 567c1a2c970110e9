/*
 * DOWN on the first language list focuses French, whose own select word shows at once, and the
 * left soft key picks it for the menus. Choosing the language list again from options and pressing
 * FIRE switches back to English.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void languageIsChosenFromTheFirstListAndChangedInOptions() {
        Phone.boot();
        Phone.press(Phone.DOWN);
        assertEquals("Select word of the focused language", "Choisir", ((String[]) Phone.field(GameUtil.class, null, "labels"))[0]);
        Phone.press(Phone.SOFT_LEFT);
        Phone.toMainMenu();
        assertEquals("fr", GameUtil.getString(389));
        assertEquals("Nouvelle partie", Phone.text(Phone.screenMenu()).split("\\|")[3]);

        Phone.choose(7);
        Phone.waitFor(() -> Phone.onScreen(5), "options");
        Phone.choose(9);
        Phone.waitFor(() -> Phone.onScreen(6), "language list");
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.onScreen(5), "options again");
        assertEquals("en", GameUtil.getString(389));
        assertEquals("Options", Phone.text(Phone.screenMenu()).split("\\|")[0]);
    }
}
