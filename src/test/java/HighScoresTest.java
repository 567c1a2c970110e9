/*
 * Opens the high scores, reads their Menu by reflection, and expects five zero entries under best
 * times and then, after RIGHT, under best scores. The right soft key goes back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest {

    @Test
    public void highScoresShowEachTableAndGoBack() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.choose(6);
        Phone.waitFor(() -> DCWall.state == 5, "high scores");
        final Object scores = Phone.field(DCWall.class, null, "highScores");
        final Menu menu = (Menu) Phone.field(HighScores.class, scores, "menu");
        assertEquals("Best times|1. 0|2. 0|3. 0|4. 0|5. 0", Phone.text(menu));
        Phone.press(Phone.RIGHT);
        assertEquals("Best scores|1. 0|2. 0|3. 0|4. 0|5. 0", Phone.text(menu));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");
    }
}
