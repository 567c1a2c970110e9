/*
 * Tests game rules straight on GameData, booting once for the whole class. startLevel sets up a
 * 176x208 level with hints skipped and one brick. launchAndPlay launches the ball and ticks the
 * timer in 50 ms steps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameRulesTest {

    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    private static void startLevel(final int level) {
        GameData.setLevel(level);
        GameData.prepare(176, 208);
        GameData.reset();
        GameData.phase = 4;
        Arrays.fill(GameData.bricks, 0);
        // This brick is the far one that the bomb test expects to survive.
        GameData.bricks[7 * GameData.COLS + 2] = 1;
    }

    private static void launchAndPlay(final boolean paddleAway, final int ms) {
        GameData.setKeyState(0, 53);
        GameData.tickTimer(1);
        if (paddleAway) {
            // Sends the paddle to the edge away from its current half of the screen, so the ball
            // is missed.
            GameData.paddleX = GameData.paddleX < 88 ? 176 : 0;
        }
        // Stops early once the level or the run ends, so ms is only an upper bound.
        for (int t = 0; t < ms && !GameData.levelComplete && !GameData.gameOver; t += 50) {
            GameData.tickTimer(50);
        }
    }

    @Test
    public void aLostBallCostsTheShieldThenALifeAndTheLastLifeEndsTheRun() {
        startLevel(0);
        // With value 5 at cell 4, the first miss is expected to cost the shield instead of a life.
        GameData.bricks[4] = 5;
        final int misses = GameData.misses;
        launchAndPlay(true, 8000);
        assertEquals(misses + 1, GameData.misses);
        assertEquals("the shield took the loss", 5, GameData.savedLives);
        assertFalse(GameData.shieldOn);
        launchAndPlay(true, 8000);
        assertEquals(misses + 2, GameData.misses);
        assertEquals(4, GameData.savedLives);
        GameData.savedLives = 1;
        launchAndPlay(true, 8000);
        assertTrue(GameData.gameOver);
    }

    @Test
    public void aBombBreaksItsNeighboursAndThreeBricksInOneVolleyMakeACombo() {
        startLevel(0);
        // Value 6 at row 2, column 4, with bricks on row 1 at columns 3 and 5, should give three
        // hits and one combo.
        GameData.bricks[2 * GameData.COLS + 4] = 6;
        GameData.bricks[GameData.COLS + 3] = 1;
        GameData.bricks[GameData.COLS + 5] = 1;
        final int hits = GameData.hits;
        final int combos = GameData.combos;
        launchAndPlay(false, 2500);
        assertEquals(hits + 3, GameData.hits);
        assertEquals(combos + 1, GameData.combos);
        assertFalse("the far brick stands", GameData.levelComplete);
    }

    @Test
    public void aLevelsWallIsTheSameEachTimeAndLaterLevelsAreFuller() {
        int first = 0;
        int last = 0;
        for (int level = 0; level < 61; level++) {
            // Two builds of the same level must be equal, so walls are deterministic.
            assertArrayEquals(GameData.buildWall(level), GameData.buildWall(level));
            int bricks = 0;
            for (final int b : GameData.buildWall(level)) {
                bricks += b == 0 ? 0 : 1;
            }
            assertTrue("level " + level + " has bricks", bricks > 0);
            first = level == 0 ? bricks : first;
            last = bricks;
        }
        assertTrue(last > first);
    }

    @Test
    public void hintsAdvanceEveryThreeSecondsAndFireSkipsThemOnlyOnTheFirstRun() {
        GameData.levelsCleared = 0;
        GameData.reset();
        assertEquals(1, GameData.phase);
        // FIRE is held from 50 ms up to 3000 ms, which moves on one hint but does not launch the
        // ball.
        GameData.tickTimer(50);
        GameData.setKeyState(0, 53);
        GameData.tickTimer(2950);
        assertEquals("FIRE does not launch during a hint", 2, GameData.phase);
        // pendingRestart plus one tick jumps from the hints straight to play.
        GameData.pendingRestart = true;
        GameData.tickTimer(50);
        assertEquals(4, GameData.phase);
        GameData.levelsCleared = 1;
        GameData.reset();
        assertEquals(4, GameData.phase);
    }

    @Test
    public void reachingALevelUnlocksItsStageForLaterStarts() {
        // Reaching level 30 opens stage 10, while stage 0 stays open; after resetProgress, stage
        // 10 is locked again.
        GameData.setLevel(30);
        GameData.unlockedLevels[10] = false;
        GameData.checkUnlocks();
        assertTrue(GameData.unlockedLevels[10]);
        assertTrue(GameData.unlockedLevels[0]);
        GameData.resetProgress();
        GameData.checkUnlocks();
        assertFalse(GameData.unlockedLevels[10]);
    }
}
