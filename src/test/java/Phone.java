import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Boots the real DCWall in MicroEmulator's headless phone and presses its keys. */
final class Phone {
    /**
     * Key codes as this phone reports them; RecordsTest checks they map to keypad digits.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /**
     * With the system class loader, the game's statics read here are the ones the running game
     * uses; record stores go to files.
     */
    private static final String[] ARGS = { "--appclassloader", "system", "--rms", "file", "DCWall", "--propertiesjad", "DCWall.jad" };

    private Phone() {
    }

    static void boot() {
        // A fresh user.home per boot hides record files from earlier boots, so each boot is a
        // first start.
        System.setProperty("user.home", new File("target/phone-" + System.nanoTime()).getAbsolutePath());
        Headless.main(ARGS);
        waitFor(() -> DCWall.state == 1, "the first screen after loading");
    }

    /** Exits through the game's own Exit, then starts the MIDlet again on the same record stores. */
    static void restart() throws Exception {
        toMainMenu();
        press(SOFT_RIGHT);
        waitFor(() -> DCWall.screenIndex == 3, "exit confirmation");
        press(SOFT_LEFT);
        waitFor(() -> DCWall.state == 0 || GameMidlet.getInstance().exiting, "exit");
        // Gives the exiting game time to stop before its state is touched.
        Thread.sleep(300);
        // Clears the MIDlet's static thread field so the next start does not find the old one
        // still set.
        final Field thread = GameMidlet.class.getDeclaredField("thread");
        thread.setAccessible(true);
        thread.set(null, null);
        final GameMidlet old = GameMidlet.getInstance();
        Headless.main(ARGS);
        // A different instance shows a second MIDlet started, not the exiting one.
        waitFor(() -> GameMidlet.getInstance() != old && DCWall.state != 0, "the first screen after loading");
    }

    static GameUtil.Screen screen() {
        return (GameUtil.Screen) Display.getDisplay(GameMidlet.getInstance()).getCurrent();
    }

    static void press(final int code) {
        final GameUtil.Screen screen = screen();
        // Press and release go back to back; the 150 ms pause lets the game handle them before the
        // next key.
        screen.keyPressed(code);
        screen.keyReleased(code);
        sleep(150);
    }

    static void hold(final int code, final int ms) {
        screen().keyPressed(code);
        sleep(ms);
        screen().keyReleased(code);
        sleep(100);
    }

    static void sleep(final int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(final BooleanSupplier condition, final String what) {
        // Fails after 15 s, naming state and screen; after success it waits 100 ms more to let the
        // screen settle.
        final long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (state " + DCWall.state + ", screen " + DCWall.screenIndex + ")");
            }
            sleep(20);
        }
        sleep(100);
    }

    static boolean onScreen(final int screen) {
        return DCWall.state == 1 && DCWall.screenIndex == screen;
    }

    /** Answers the first-start screens (language, save prompt, sound, splashes) with the left soft key. */
    static void toMainMenu() {
        while (!onScreen(2)) {
            // No key is sent while the state is 0 or 7.
            waitFor(() -> DCWall.state != 0 && DCWall.state != 7, "a screen");
            // States 2 and 10 are the splashes and take FIRE; other screens take the left soft
            // key.
            if (DCWall.state == 2 || DCWall.state == 10) {
                press(FIRE);
            } else if (!onScreen(2)) {
                press(SOFT_LEFT);
            }
            sleep(200);
        }
    }

    /** Moves the main menu's focus to the item with this command and chooses it. */
    static void choose(final int row) {
        final Menu menu = screenMenu();
        // At most 20 presses, so a row that never gets focus chooses whatever has it instead of
        // looping forever.
        for (int i = 0; i < 20 && menu.focusIndex != row; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** The header and every row's text of a menu, as shown. */
    static String text(final Menu menu) {
        // A null menu gives an empty string.
        if (menu == null) {
            return "";
        }
        // Header, then each row after '|', e.g. "H|a|b"; index 1 of a split is the first row.
        final StringBuffer sb = new StringBuffer(String.valueOf(field(Menu.class, menu, "header")));
        final String[] texts = (String[]) field(Menu.class, menu, "texts");
        for (int i = 0; i < texts.length; i++) {
            sb.append('|').append(texts[i]);
        }
        return sb.toString();
    }

    static Object field(final Class type, final Object owner, final String name) {
        try {
            final Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Leaves one brick above the paddle, launches the ball and waits until the level is cleared. */
    static void clearLevel() {
        waitFor(() -> DCWall.state == 3, "play");
        final int level = DCWall.currentLevel;
        // Only the brick in the paddle's column stays, e.g. paddleX 40 and brickW 16 keep brick 2.
        java.util.Arrays.fill(GameData.bricks, 0);
        GameData.bricks[GameData.paddleX / GameData.brickW] = 1;
        launch();
        waitFor(() -> DCWall.currentLevel != level, "level cleared");
    }

    /** Presses FIRE (ending the countdown and the hints on the way) until the ball is launched. */
    static void launch() {
        final int shots = GameData.shots;
        // At most five FIREs, stopping as soon as the shot count grows.
        for (int i = 0; i < 5 && GameData.shots == shots; i++) {
            press(FIRE);
            sleep(100);
        }
        waitFor(() -> GameData.shots > shots, "ball launched");
    }

    /** Launches the ball with one life left and moves the paddle away from it. */
    static void loseRun() {
        waitFor(() -> DCWall.state == 3, "play");
        GameData.savedLives = 1;
        launch();
        // Moving the paddle to 0 after launch lets the ball fall past it, losing the last life.
        GameData.paddleX = 0;
        waitFor(() -> onScreen(23), "score screen after the last life");
    }

    /** Pauses the game and quits to the main menu. */
    static void quitToMainMenu() {
        press(SOFT_LEFT);
        waitFor(() -> onScreen(4), "pause menu");
        press(SOFT_RIGHT);
        waitFor(() -> onScreen(2), "main menu");
    }

    static Menu screenMenu() {
        // The private static screens array, indexed by the current screen.
        return ((Menu[]) field(DCWall.class, null, "screens"))[DCWall.screenIndex];
    }
}
