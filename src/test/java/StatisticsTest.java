/*
 * Clears one level, quits and opens statistics from the main menu; the single launch that cleared
 * the last brick must show as one shot, one hit and no misses, with one level cleared.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatisticsTest {

    @Test
    public void statisticsShowTheTotalsOfThePlayedGames() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.choose(2);
        Phone.clearLevel();
        Phone.quitToMainMenu();
        Phone.choose(5);
        Phone.waitFor(() -> Phone.onScreen(15), "statistics");
        final String text = Phone.text(Phone.screenMenu());
        assertTrue(text, text.contains("Levels cleared: 1"));
        assertTrue(text, text.contains("Shots: 1  Hits: 1  Misses: 0"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");
    }
}
