/*
 * Runs the whole game as one static state machine: every frame `updateFrame` first applies any
 * `pendingState`, then any pending screen, then runs the logic for the current state. `keyPressed`
 * and `paint` switch on that same `state`. State 0 loads in steps that a progress bar shows, state
 * 1 drives the `Menu` screens, state 3 runs play through `GameData` and `Renderer`, and the other
 * states hand over to the high-score table, the link menu, `Controller` or the menu manager.
 * Screens and states change only by writing `pendingState` or `pendingScreen`, so a change takes
 * effect on the next accepted frame. Settings persist in record "s" and progress in record "g",
 * and both are written and read field by field in a fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and helper is static, so the menus, play session and saved progress are shared
 * across the program. The instance methods only forward the platform's key, paint and lifecycle
 * events into that shared state.
 */
public class DCWall extends GameMidlet {
    /**
     * Holds -1 when no change is waiting. `applyPendingState` copies it into `state` and sets it
     * back to -1. Because an int starts at 0, the very first frame applies state 0 and so begins
     * loading.
     */
    private static int pendingState;
    /**
     * State numbers follow the switches below: 0 loading, 1 menu screens, 2 and 10 splash images,
     * 3 play, 4 `Controller`, 5 high scores, 6 link menu, 7 the one-frame settings wait, and 8 or
     * 9 the menu manager.
     */
    public static int state;
    /**
     * Picks which loading sequence `updateTitle` runs in state 0. 0 is the first full load, 2 and
     * 4 load a level, and 3 rebuilds the menus. `drawLoading` also uses it to choose its colours.
     */
    private static int subState;
    /**
     * Indexed by screen number, 36 slots. `buildScreens` reallocates the array and fills slots 0
     * and 1, `buildMenus` fills most of the rest, and `releaseResources` nulls all but a few
     * before a level loads.
     */
    private static Menu[] screens;
    /**
     * For each screen, the screen that a back action (transition 5) returns to in
     * `handleTransition`.
     */
    private static int[] screenFlags;
    /**
     * -1 means no screen is waiting. `applyScreenChange` shows the waiting screen only once
     * `state` is 1, which is why `switchScreen` also sets the pending state to 1.
     */
    private static int pendingScreen;
    public static int screenIndex;
    /**
     * A message box drawn over every state. While `overlayActive` is set, `updateFrame` updates
     * only the overlay and `keyPressed` sends keys only to it.
     */
    private static Menu overlay;
    private static boolean overlayActive = false;
    private static int overlayX = 0;
    private static int overlayY = 0;
    private static TextSprite[] fonts;
    /**
     * Sprite ids for the label fonts, one font per entry. Entry 5 is also used as the third frame
     * of every font built in `loadFonts`.
     */
    private static final int[] labelCodes;
    private static Image[] images;
    /**
     * Bit set of held direction keys during play: 1 for 4, 2 for 6, 4 for 2, 8 for 8 and 16 for 5.
     * In the splash states, any press sets it to 16 so that `updateFlash` ends the splash.
     */
    private static int keyMask;
    private static HighScores highScores;
    private static MenuManager menuManager;
    /**
     * Set when the menu manager was opened on the way into the menus (at startup or after a
     * language choice). When that menu finishes, control then goes to the title screen 1 instead
     * of the main menu 2.
     */
    private static boolean returnToMenu;
    private static int frameCounter;
    /**
     * Shared slots: [0] tracks the menu sound (0, 1 or 2), [1] is loading or wait progress from 0
     * to 100, [2] is 1 when saved settings exist, [3] is 1 when the settings have changed and
     * still need saving, and [4] and [5] are the target state and screen for the wait in state 7.
     */
    private static int[] stateData;
    /**
     * Set when the menu manager returns 4. After that `buildMenus` keeps the current high-score
     * object and leaves out item 6, and `saveSettings` leaves saving switched off.
     */
    private static boolean continued;
    public static int gameMode;
    public static int levelSet;
    private static boolean firstTime;
    private static boolean gameStarted;
    public static int currentLevel;
    private static int continues;
    public static int difficulty;
    public static int speed;
    /**
     * Milliseconds left before play resumes. `updateFrame` decreases it every accepted frame, the
     * game timer runs only while it is at or below zero, and `paint` draws it as shrinking digits.
     */
    private static int countdown;
    /**
     * Index into `levelIds` for the level-select screen 11. It only rests on entries that have a
     * string and are unlocked.
     */
    private static int selectedIndex;
    /**
     * String ids of level names, used with `GameUtil.getString`. Level selection skips any entry
     * whose string comes back null.
     */
    private static final int[] levelIds;
    private static TextSprite titleFont;
    private static Image titleImage;
    private static TextSprite scoreFont;
    private static TextSprite timeFont;
    private static Image[] moreGamesIcons;
    /**
     * Set by command 108 so that the next entry into state 3 restarts the countdown and the saved
     * level sound, instead of setting up a new level.
     */
    private static boolean resumeRequested;
    /**
     * Grows by every accepted frame delta outside the overlay. `drawScore` uses it only to pulse
     * the record score.
     */
    private static int elapsed;
    private static int prevScore;
    /**
     * Milliseconds spent in state 3. It is saved in record "g" and shown as hours, minutes and
     * seconds by `buildScoreScreen`.
     */
    private static int playTime;
    public static int bonusTime;
    private static boolean highScoreAchieved;
    public static int livesLeft;
    public static int scoreHolder;
    public static int levelHolder;
    public static boolean unlocked;
    /**
     * Shift register holding the low four bits of the last eight key presses. `checkUnlock`
     * compares it with a fixed value every frame.
     */
    private static int keyBuffer;
    private static boolean[] achievements;
    /**
     * Set by `setState(0)`. On the next frame, once `state` is non-zero, `updateFrame` calls
     * `checkRetry` and clears it.
     */
    private static boolean needsSave;
    /**
     * Time of the current `updateFrame` call. `lastTick` is the time of the last frame that passed
     * the 25 ms throttle.
     */
    public static long now;
    public static long lastTick;
    /**
     * When true, `drawLoading` uses the second colour scheme even on the first load, and
     * `updateFrame` holds off handling `needsSave`.
     */
    private static boolean inverted;
    
    static 
    {
        // The returned font is discarded; only the call is made.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        labelCodes = new int[] { 131099, 131151, 131141, 131103, 131130, 131132, 131115, 131085, 131121, 131166, 131127, 131119, 131125, 131107, 131138, 131140, 131087, 131164, 131083, 131129, 327741, 327741, 327739, 327747, 327737, 327743, 327745, 131103 };
        DCWall.stateData = new int[8];
        DCWall.continued = false;
        // -1 before a mode or difficulty is chosen. `getLevelBonus` returns -1 for any difficulty
        // outside 1 to 4.
        DCWall.gameMode = -1;
        DCWall.levelSet = 0;
        DCWall.firstTime = true;
        DCWall.difficulty = -1;
        DCWall.speed = 1;
        DCWall.countdown = 0;
        DCWall.selectedIndex = 0;
        levelIds = new int[] { 19, 21, -1, 66, 16, 23, 18, 27, 31, 29, 39, 33, 25, 45, 35, 57, 59, 61, 63, 73, 51, 53 };
        DCWall.highScoreAchieved = false;
        // A run starts with 5 lives; `resetGame`, `startGame` and commands 213 and 214 refill to
        // the same number.
        DCWall.livesLeft = 5;
        DCWall.levelHolder = 5;
        DCWall.unlocked = false;
        DCWall.achievements = null;
    }
    
    public final Menu createMenu() {
        return new Menu();
    }
    
    private static void initOverlay() {
        (DCWall.overlay = new Menu()).init(2, 1, 1);
        DCWall.overlay.alignment = 0;
    }
    
    /**
     * Puts up `s` as a one-label overlay with only soft key 1. Until that key or the centre key is
     * pressed, the rest of the game is frozen, because `updateFrame` updates only the overlay.
     */
    private static void showMessage(final String s) {
        DCWall.overlayActive = true;
        GameUtil.clearSoftKeys();
        DCWall.overlay.addLabel(0, 1, s, null, -1);
        layoutOverlay();
        DCWall.overlay.show();
        GameUtil.setSoftKey(1, 0);
    }

    /**
     * Centres a box of five sixths of the width and three fifths of the height. On a 240x320
     * screen: w = 200, h = 192, x = (240 - 200) >> 1 = 20 and y = (320 - 192) >> 1 = 64. The shift
     * binds more loosely than the minus, so the difference is halved as a whole.
     */
    private static final void layoutOverlay() {
        final int width = GameUtil.getWidth();
        final int height = GameUtil.getHeight();
        final int w = width * 5 / 6;
        final int h = height * 3 / 5;
        DCWall.overlayX = (width - w >> 1);
        DCWall.overlayY = (height - h >> 1);
        DCWall.overlay.setSize(w, h);
    }
    
    /**
     * Type 0 is a press and type 1 a release. Type 3 events are handled as soft-key ids, matching
     * the ids given to `GameUtil.setSoftKey`: 1 dismisses the overlay, and 9 and 14 are used
     * during play.
     */
    public final void keyPressed(final int key, final int type) {
        if (DCWall.overlayActive) {
            // Anything other than soft key 1 or a centre (5) press goes to the overlay. Those two
            // close it.
            if ((type != 3 || key != 1) && (type != 0 || GameUtil.getKeyAction(key) != Canvas.KEY_NUM5)) {
                DCWall.overlay.keyPressed(key, type);
            }
            else {
                DCWall.overlayActive = false;
                GameUtil.clearSoftKeys();
                // Puts back the play soft keys that `showMessage` cleared. Soft key 14 is offered
                // only with the tutorial on and outside mode 2.
                if (DCWall.state == 3) {
                    GameUtil.setSoftKey(9, 0);
                    if (GameData.tutorialEnabled) {
                        if (DCWall.gameMode != 2) {
                            GameUtil.setSoftKey(14, 0);
                        }
                    }
                }
                else if (DCWall.state == 1) {
                    DCWall.screens[DCWall.screenIndex].show();
                }
                // After a message, play restarts behind a 3-second countdown. `resetClock` stops
                // the time spent reading from arriving as one large frame delta.
                setTimer(3000);
                resetClock();
            }
        }
        else {
            switch (DCWall.state) {
                case 1: {
                    // The first key press on a menu screen moves the sound flag from 0 to 1.
                    // `applyScreenChange` then starts the menu sound when a later screen is shown.
                    if (DCWall.stateData[0] == 0) {
                        DCWall.stateData[0] = 1;
                    }
                    DCWall.screens[DCWall.screenIndex].keyPressed(key, type);
                    // On level select, 4 and 6 step backwards and forwards with wrap-around: with
                    // 22 entries, stepping back from 0 gives -1, which becomes 21. The loop keeps
                    // stepping until it reaches a named, unlocked entry, so at least one such
                    // entry must exist.
                    if (DCWall.screenIndex == 11 && type == 0) {
                        final int keyAction = GameUtil.getKeyAction(key);
                        // step to the next level that has a name and is unlocked
                        do {
                            switch (keyAction) {
                                case Canvas.KEY_NUM4: {
                                    --DCWall.selectedIndex;
                                    break;
                                }
                                case Canvas.KEY_NUM6: {
                                    ++DCWall.selectedIndex;
                                    break;
                                }
                            }
                            if (DCWall.selectedIndex < 0) {
                                DCWall.selectedIndex = DCWall.levelIds.length - 1;
                            }
                            if (DCWall.selectedIndex > DCWall.levelIds.length - 1) {
                                DCWall.selectedIndex = 0;
                            }
                        } while (GameUtil.getString(DCWall.levelIds[DCWall.selectedIndex]) == null || !GameData.unlockedLevels[DCWall.selectedIndex]);
                        // The label is rebuilt only when the selection can have moved.
                        if (keyAction == Canvas.KEY_NUM4 || keyAction == Canvas.KEY_NUM6) {
                            updateLevelLabel();
                        }
                    }
                    // On the language list, the left soft key shows the focused language's entry
                    // from column 1 of the language table.
                    if (DCWall.screenIndex == 0) {
                        final int focusIndex = DCWall.screens[DCWall.screenIndex].focusIndex;
                        GameUtil.setSoftKeyLabel(0, GameUtil.getLanguageTable()[focusIndex][1]);
                        break;
                    }
                    break;
                }
                case 2:
                case 10: {
                    // Any press ends the splash through `updateFlash`, which also runs here so the
                    // change happens without waiting for the next frame.
                    if (type == 0) {
                        DCWall.keyMask = 16;
                    }
                    updateFlash(DCWall.state);
                    break;
                }
                case 3: {
                    if (type == 0) {
                        int action = 0;
                        // The action is also passed to `GameData.setKeyState`, so the game sees
                        // each press besides the bits kept in `keyMask`.
                        switch (action = GameUtil.getKeyAction(key)) {
                            case Canvas.KEY_NUM2: {
                                DCWall.keyMask |= 0x4;
                                break;
                            }
                            case Canvas.KEY_NUM4: {
                                DCWall.keyMask |= 0x1;
                                break;
                            }
                            case Canvas.KEY_NUM5: {
                                // While the resume countdown runs, 5 skips it. The early return
                                // also means `GameData` never sees this press and it is not added
                                // to `keyBuffer`.
                                if (DCWall.countdown <= 0) {
                                    DCWall.keyMask |= 0x10;
                                    break;
                                }
                                DCWall.countdown = 0;
                                return;
                            }
                            case Canvas.KEY_NUM6: {
                                DCWall.keyMask |= 0x2;
                                break;
                            }
                            case Canvas.KEY_NUM8: {
                                DCWall.keyMask |= 0x8;
                                break;
                            }
                        }
                        GameData.setKeyState(type, action);
                    }
                    // A release clears the bit that the matching press set.
                    if (type == 1) {
                        int action = 0;
                        switch (action = GameUtil.getKeyAction(key)) {
                            case Canvas.KEY_NUM2: {
                                DCWall.keyMask &= ~0x4;
                                break;
                            }
                            case Canvas.KEY_NUM4: {
                                DCWall.keyMask &= ~0x1;
                                break;
                            }
                            case Canvas.KEY_NUM5: {
                                DCWall.keyMask &= ~0x10;
                                break;
                            }
                            case Canvas.KEY_NUM6: {
                                DCWall.keyMask &= ~0x2;
                                break;
                            }
                            case Canvas.KEY_NUM8: {
                                DCWall.keyMask &= ~0x8;
                                break;
                            }
                        }
                        GameData.setKeyState(type, action);
                    }
                    // Only presses and soft-key events go on to the pause and restart handling
                    // below.
                    if (type != 3 && type != 0) {
                        break;
                    }
                    // Soft key 9 opens screen 4, which holds the resume item (command 108) and the
                    // music slider.
                    if (key == 9) {
                        requestScreen(4);
                        break;
                    }
                    // Soft key 14 or a centre press both end up here. With the tutorial on, the
                    // restart is only flagged; `updateFrame` clears the flag once `GameData.phase`
                    // reaches 4. Either way, only soft key 9 stays.
                    if (key != 14 && (type != 0 || GameUtil.getKeyAction(key) != Canvas.KEY_NUM5)) {
                        break;
                    }
                    if (GameData.tutorialEnabled) {
                        GameData.pendingRestart = true;
                    }
                    GameUtil.clearSoftKeys();
                    GameUtil.setSoftKey(9, 0);
                    break;
                }
                case 4: {
                    // States 4 and 6 forward keys only when their app properties (6 and 5) are
                    // set, the same test used when painting and updating them.
                    if (GameUtil.getAppProperty(6) == null) {
                        break;
                    }
                    Controller.keyPressed(key, type);
                    break;
                }
                case 5: {
                    highScores.keyPressed(key, type);
                    break;
                }
                case 6: {
                    if (GameUtil.getAppProperty(5) == null) {
                        break;
                    }
                    LinkMenu.keyPressed(key, type);
                    break;
                }
                case 8: {
                    DCWall.menuManager.keyPressed(key, type);
                    break;
                }
            }
        }
        // keep the low nibbles of the last pressed keys for the unlock sequence
        if (type == 0) {
            DCWall.keyBuffer <<= 4;
            DCWall.keyBuffer |= (key & 0xF);
        }
        // This compares the raw key code, not the mapped action, and it does so for every event
        // type.
        if (DCWall.unlocked && key == Canvas.KEY_NUM0) {
            setState(0);
        }
    }
    
    /**
     * Runs every frame outside the overlay. A match happens only once, because `unlocked` then
     * stays set; after that, `saveGame`, `checkHighScore` and the stats update in `showHighScore`
     * all skip their work.
     */
    private static void checkUnlock() {
        if (DCWall.keyBuffer == 1952740964) {
            if (!DCWall.unlocked) {
                DCWall.keyBuffer = 0;
                DCWall.unlocked = true;
                showMessage(GameUtil.getString(303));
            }
        }
    }
    
    /**
     * Event 2 restarts the first full load, event 0 drops the session and flags `needsSave`, event
     * 1 only resets the frame clock, and event 5 enters the menu-manager state.
     */
    public final void setState(final int event) {
        if (event == 2) {
            resetClock();
            DCWall.subState = 0;
            setPendingState(0);
        }
        else if (event == 0) {
            // Scrolling is stopped when leaving the high-score list, the link menu, the menus or
            // an open message.
            if (DCWall.state == 5 || DCWall.state == 6) {
                Menu.scrollDirection = 0;
            }
            DCWall.stateData[0] = 0;
            if (DCWall.state == 1) {
                Menu.scrollDirection = 0;
            }
            if (DCWall.overlayActive) {
                Menu.scrollDirection = 0;
            }
            GameData.clearSession();
            DCWall.needsSave = true;
        }
        else if (event == 1) {
            resetClock();
        }
        else if (event == 5) {
            setPendingState(8);
        }
    }
    
    /**
     * While play is running with no message open, this moves to the pause screen 4. `updateFrame`
     * calls it once after `setState(0)`.
     */
    private static final void checkRetry() {
        if (DCWall.state == 3 && !DCWall.overlayActive) {
            requestScreen(4);
        }
    }
    
    /**
     * Two tables, each holding one string from the text table.
     */
    public final String[][] getScoreTables() {
        return new String[][] { { GameUtil.getString(282) }, { GameUtil.getString(283) } };
    }
    
    public final String getText(final int value) {
        return String.valueOf(value);
    }
    
    /**
     * Fills the game-over screens 23 and 25. Modes 1 and 2 show one of two messages, chosen by
     * whether `checkHighScore` found a record. In mode 2 a continue is spent here, so 4 left
     * becomes 3 in the item text, and score and lives reset for the next try. Item command 211
     * reopens a level and 210 saves and returns to the menus.
     */
    private static final void showHighScore() {
        if (!DCWall.unlocked) {
            updateStats();
        }
        if (DCWall.gameMode == 1 || DCWall.gameMode == 2) {
            String s;
            if (DCWall.highScoreAchieved) {
                s = GameUtil.getString(265);
            }
            else {
                s = GameUtil.getString(264);
            }
            DCWall.screens[23].setMessage(s, null);
            DCWall.screens[23].addLabel(0, 1, "", null, -1);
        }
        DCWall.screens[23].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[25].init(0, 2, 0);
        DCWall.screens[25].setMessage(GameUtil.getString(230), null);
        if (DCWall.gameMode == 2) {
            --DCWall.continues;
            DCWall.screens[25].addItem(0, 0, GameUtil.format(GameUtil.getString(231), new String[] { String.valueOf(DCWall.continues) }), fonts[1], 211);
        }
        else {
            DCWall.screens[25].addItem(0, 0, GameUtil.getString(233), fonts[1], 211);
        }
        DCWall.screens[25].addItem(1, 0, GameUtil.getString(234), fonts[6], 210);
        DCWall.screens[25].setSoftKey(0, 0);
        DCWall.screens[25].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        if (DCWall.gameMode == 2) {
            DCWall.scoreHolder = 0;
            DCWall.livesLeft = 5;
        }
    }
    
    public static void setTimer(final int countdown) {
        DCWall.countdown = countdown;
    }
    
    /**
     * Called once per frame in state 0. `stateData[1]` is both the step selector and the bar
     * value, so each frame does one chunk and moves the bar.
     */
    private static void updateTitle() {
        final int progress = DCWall.stateData[1];
        switch (DCWall.subState) {
            // The first load takes six frames, at 0, 20, 40, 60, 80 and 100. The order matters:
            // images, fonts and settings come first because `buildScreens` needs the title image
            // and `buildMenus` needs the fonts.
            case 0: {
                if (progress != 0) {
                    if (progress == 20) {
                        loadImages();
                        loadSettings();
                        loadFonts();
                        setCommands();
                        GameData.init();
                        GameData.checkUnlocks();
                    }
                    else if (progress == 40) {
                        initOverlay();
                        loadGame();
                    }
                    else if (progress == 60) {
                        Renderer.drawBackground(GameUtil.getWidth(), GameUtil.getHeight());
                    }
                    else if (progress == 80) {
                        buildScreens();
                        buildMenus();
                    }
                    else if (progress == 100) {
                        // Each `requestScreen` call overwrites `pendingScreen`, so a later call
                        // here replaces screen 2. The language list comes first when there is more
                        // than one language and no settings were found. Otherwise the menu manager
                        // may claim the start, and failing that the title screen 1 opens.
                        requestScreen(2);
                        if (GameUtil.getLanguageTable().length > 1 && DCWall.stateData[2] == 0) {
                            requestScreen(0);
                        }
                        else if (DCWall.menuManager.openMenu(2)) {
                            setPendingState(8);
                            DCWall.returnToMenu = true;
                        }
                        else {
                            requestScreen(1);
                        }
                        DCWall.keyMask = 0;
                    }
                }
                // The progress is capped at 100, so a frame that stays in state 0 repeats the 100
                // step.
                DCWall.stateData[1] = Math.min(100, DCWall.stateData[1] + 20);
                break;
            }
            // Level loading, in six frames: 0 frees the menus, 20 to 80 call `Renderer.loadStep`
            // with 0 to 3 (80 / 20 - 1 = 3), and 100 marks the game loaded and enters play.
            case 4:
            case 2: {
                if (progress == 0) {
                    releaseResources();
                }
                else if (progress > 0 && progress <= 80) {
                    Renderer.loadStep(progress / 20 - 1);
                }
                else if (progress == 100) {
                    DCWall.gameStarted = true;
                    setPendingState(3);
                }
                DCWall.stateData[1] = Math.min(100, DCWall.stateData[1] + 20);
                break;
            }
            // The menu rebuild steps by 50, in three frames. At the end, changed settings are
            // saved first through the wait state before screen 2 opens.
            case 3: {
                if (progress == 0) {
                    Renderer.setActive(true);
                }
                else if (progress == 50) {
                    buildScreens();
                    buildMenus();
                }
                else if (progress == 100) {
                    if (DCWall.stateData[3] == 1) {
                        setSubState(1, 2);
                    }
                    else {
                        requestScreen(2);
                    }
                }
                DCWall.stateData[1] = Math.min(100, DCWall.stateData[1] + 50);
                break;
            }
        }
    }
    
    /**
     * Frees the arrow fonts and every screen except 4, 23, 25, 26 and 27, which pause and game
     * over use while the menus are gone. The fonts must exist, so `buildMenus` has to have run
     * before this.
     */
    private static void releaseResources() {
        DCWall.timeFont.release();
        DCWall.timeFont = null;
        DCWall.scoreFont.release();
        DCWall.scoreFont = null;
        for (int i = 0; i < 36; ++i) {
            if (i != 4 && i != 23 && i != 25 && i != 26 && i != 27) {
                DCWall.screens[i] = null;
            }
        }
    }
    
    /**
     * The best entry of table 1 is read before the new score is submitted, so `highScoreAchieved`
     * shows whether this run beat it. An equal score does not count.
     */
    private static final void checkHighScore() {
        if (!DCWall.unlocked && DCWall.gameMode == 2) {
            final int best = DCWall.highScores.getScores(1, 1)[0];
            if (GameData.savedScore > best) {
                DCWall.highScoreAchieved = true;
            }
            else {
                DCWall.highScoreAchieved = false;
            }
            DCWall.highScores.setScores(1, new int[] { GameData.savedScore }, null);
        }
    }
    
    @Override
    public final void updateFrame(final int frame) {
        // This check sits above the throttle, so it runs on every call.
        if (DCWall.needsSave) {
            if (DCWall.state != 0 && !DCWall.inverted) {
                checkRetry();
                DCWall.needsSave = false;
            }
        }
        DCWall.now = System.currentTimeMillis();
        int delta;
        // Logic runs only when at least 25 ms have passed since the last accepted frame, which is
        // about 40 updates a second at most. The delta covers the whole gap, including calls that
        // returned early.
        if ((delta = (int)(DCWall.now - DCWall.lastTick)) < 25) {
            return;
        }
        DCWall.lastTick = DCWall.now;
        // An open message stops the countdown, the elapsed time, state changes and unlock checks
        // until it is dismissed.
        if (DCWall.overlayActive) {
            DCWall.overlay.update(delta);
        }
        else {
            DCWall.countdown -= delta;
            DCWall.elapsed += delta;
            // The pending state is applied before the pending screen. A screen request sets the
            // pending state to 1, so it becomes state 1 and shows its screen in the same frame.
            applyPendingState();
            applyScreenChange();
            checkUnlock();
            switch (DCWall.state) {
                case 0: {
                    updateTitle();
                    break;
                }
                case 1: {
                    updateScreen();
                    if (DCWall.screenIndex == 2) {
                        DCWall.titleFont.update(delta);
                        break;
                    }
                    break;
                }
                case 2:
                case 10: {
                    updateFlash(DCWall.state);
                    break;
                }
                case 3: {
                    // Play time keeps counting during the countdown, even though the game timer
                    // does not.
                    DCWall.playTime += delta;
                    if (DCWall.countdown <= 0) {
                        if (!DCWall.overlayActive) {
                            // A slow frame can move the game timer forward by 50 ms at most.
                            GameData.tickTimer(Math.min(delta, 50));
                            if (GameData.pendingRestart && GameData.phase == 4) {
                                GameData.pendingRestart = false;
                                GameUtil.clearSoftKeys();
                                GameUtil.setSoftKey(9, 0);
                            }
                        }
                    }
                    // Clearing a level adds 1000 to the time and loads the next one, up to
                    // `currentLevel` 60. Clearing level 60 makes it 61 and ends the game.
                    if (GameData.levelComplete) {
                        ++DCWall.currentLevel;
                        ++GameData.levelsCleared;
                        GameData.addTime(1000);
                        if (DCWall.currentLevel < 61) {
                            setPendingState(3);
                        }
                        else {
                            GameData.gameOver = true;
                        }
                    }
                    // `checkHighScore` must come before `showHighScore`, because the screen text
                    // depends on the flag it sets.
                    if (GameData.gameOver) {
                        checkHighScore();
                        showHighScore();
                        requestScreen(23);
                        break;
                    }
                    break;
                }
                case 4: {
                    // A non-zero result from `Controller`, the high-score table or the link menu
                    // goes back to main menu 2 without hiding it first.
                    if (GameUtil.getAppProperty(6) != null && Controller.handleInput(delta) != 0) {
                        switchScreen(2, false);
                        break;
                    }
                    break;
                }
                case 5: {
                    if (highScores.update(delta) == 1) {
                        switchScreen(2, false);
                        break;
                    }
                    break;
                }
                case 6: {
                    if (GameUtil.getAppProperty(5) != null && LinkMenu.handleInput(delta) != 0) {
                        switchScreen(2, false);
                        break;
                    }
                    break;
                }
                case 7: {
                    waitFrame();
                    break;
                }
                case 8:
                case 9: {
                    final int result;
                    // Result 4 switches on the `continued` handling. The menu manager returns to
                    // the title when it was opened at startup, and to the main menu otherwise.
                    if ((result = DCWall.menuManager.update(delta)) != 0) {
                        if (result == 4) {
                            DCWall.continued = true;
                        }
                        if (DCWall.returnToMenu) {
                            requestScreen(1);
                        }
                        else {
                            switchScreen(2, false);
                        }
                        DCWall.returnToMenu = false;
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Resets both the platform timing and `lastTick`, so the next accepted frame measures from now
     * rather than from before a load or a message.
     */
    public static final void resetClock() {
        GameMidlet.getInstance().resetTiming();
        DCWall.lastTick = System.currentTimeMillis();
    }
    
    private static final void setPendingState(final int pendingState) {
        DCWall.pendingState = pendingState;
    }
    
    /**
     * Unlike a plain `switchScreen`, this hides the target first so it opens fresh.
     */
    private static final void requestScreen(final int screen) {
        switchScreen(screen, true);
    }
    
    /**
     * The null checks cover calls made before `buildScreens` has allocated the array, and slots
     * that `releaseResources` has emptied.
     */
    private static final void switchScreen(final int pendingScreen, final boolean reset) {
        DCWall.pendingState = 1;
        DCWall.pendingScreen = pendingScreen;
        if (DCWall.pendingScreen != -1 && reset && DCWall.screens != null && DCWall.screens[DCWall.pendingScreen] != null) {
            DCWall.screens[DCWall.pendingScreen].hide();
        }
    }
    
    /**
     * Only acts in state 1. Screens 11, 15, 20 and 28 rebuild their content each time they open,
     * so it matches the current selection, stats, mode and continues.
     */
    private static final void applyScreenChange() {
        if (DCWall.pendingScreen != -1 && DCWall.state == 1) {
            DCWall.screenIndex = DCWall.pendingScreen;
            DCWall.screens[DCWall.screenIndex].show();
            DCWall.pendingScreen = -1;
            switch (DCWall.screenIndex) {
                case 11: {
                    updateLevelLabel();
                    break;
                }
                case 15: {
                    buildScoreScreen();
                    break;
                }
                case 20: {
                    buildOptionsMenu();
                    updateOptionToggles();
                    break;
                }
                case 28: {
                    showContinue();
                    break;
                }
            }
            // Screens 4, 5, 6, 18 and 35 release audio and set the sound flag to 1. The next other
            // screen, apart from 0 and 1, then starts sound 65538 once and sets the flag to 2.
            if (DCWall.screenIndex != 1 && DCWall.screenIndex != 0) {
                if (DCWall.screenIndex == 4 || DCWall.screenIndex == 5 || DCWall.screenIndex == 6 || DCWall.screenIndex == 18 || DCWall.screenIndex == 35) {
                    GameUtil.release();
                    DCWall.stateData[0] = 1;
                }
                else if (DCWall.stateData[0] == 1) {
                    GameUtil.playSound(65538, -1);
                    DCWall.stateData[0] = 2;
                }
            }
        }
    }

    /**
     * Several cases fall through. A play request made before the game is loaded turns into loading
     * (sub-state 2) and runs the state 2/10 and state 0 resets. States 2 and 10 also clear the
     * splash timer and keys. A value of -1 returns at once, so the garbage collection and clock
     * reset run only on a real change.
     */
    private static final void applyPendingState() {
        switch (DCWall.pendingState) {
            case -1: {
                return;
            }
            case 3: {
                // A resume restarts the 3-second countdown and the saved level's sound. A new
                // entry releases audio instead and, in mode 2, sets up `currentLevel` and copies
                // the saved lives and score into `livesLeft` and `scoreHolder`.
                if (DCWall.gameStarted) {
                    if (DCWall.resumeRequested) {
                        setTimer(3000);
                        GameData.clearSession();
                    }
                    GameUtil.clearSoftKeys();
                    DCWall.stateData[0] = 1;
                    if (DCWall.resumeRequested) {
                        GameUtil.playSound(GameData.savedLevel, -1);
                    }
                    else {
                        GameUtil.release();
                    }
                    if (DCWall.gameMode == 2) {
                        if (!DCWall.resumeRequested) {
                            GameData.setLevel(DCWall.currentLevel);
                            GameData.prepare(GameUtil.getWidth(), GameUtil.getHeight());
                            DCWall.livesLeft = GameData.savedLives;
                            DCWall.scoreHolder = GameData.savedScore;
                        }
                    }
                    GameUtil.setSoftKey(9, 0);
                    if (GameData.tutorialEnabled) {
                        if (DCWall.gameMode != 2) {
                            GameUtil.setSoftKey(14, 0);
                        }
                    }
                    DCWall.resumeRequested = false;
                    break;
                }
                // the game is not loaded yet: go through the loading screen first
                DCWall.subState = 2;
                DCWall.pendingState = 0;
            }
            case 2:
            case 10: {
                DCWall.frameCounter = 0;
                DCWall.keyMask = 0;
            }
            case 0: {
                DCWall.stateData[1] = 0;
                GameUtil.clearSoftKeys();
                GameUtil.release();
                DCWall.stateData[0] = 1;
                break;
            }
            // Going from play to the menus saves progress and submits the stats.
            case 1: {
                if (DCWall.state == 3) {
                    saveGame();
                    updateStats();
                }
                break;
            }
            case 4: {
                if (GameUtil.getAppProperty(6) != null) {
                    GameUtil.release();
                    DCWall.stateData[0] = 1;
                    GameUtil.clearSoftKeys();
                    Controller.setMessage(GameUtil.getString(275));
                }
                break;
            }
            case 5: {
                GameUtil.release();
                DCWall.stateData[0] = 1;
                GameUtil.clearSoftKeys();
                highScores.reset(0);
                break;
            }
            case 6: {
                if (GameUtil.getAppProperty(5) != null) {
                    GameUtil.release();
                    DCWall.stateData[0] = 1;
                    GameUtil.clearSoftKeys();
                    showMoreGames();
                }
                break;
            }
            default: {
                break;
            }
        }
        // Keeps the language list's soft key showing the current language.
        if (GameUtil.getLanguageTable().length > 1 && DCWall.state == 1 && DCWall.screenIndex == 0) {
            GameUtil.setSoftKeyLabel(0, GameUtil.getLanguageTable()[GameUtil.getLanguage()][1]);
        }
        DCWall.state = DCWall.pendingState;
        DCWall.pendingState = -1;
        System.gc();
        resetClock();
    }
    
    /**
     * Handles commands from menu items: 1 to 35 open that screen and larger values are actions.
     * Each test is a separate `if`, so several can fire on one value; 211, for example, only calls
     * `openLevel`.
     */
    private static final void handleScriptCommand(final int command) {
        if (command > 0 && command < 36) {
            requestScreen(command);
        }
        if (command == 103) {
            setPendingState(5);
        }
        if (GameUtil.getAppProperty(5) != null && command == 104) {
            setPendingState(6);
        }
        if (GameUtil.getAppProperty(6) != null && command == 105) {
            setPendingState(4);
        }
        if (command == 212) {
            DCWall.menuManager.openMenu(4);
            setPendingState(8);
        }
        if (command == 106) {
            // Reads the music level from slider item 4 and marks the settings as changed
            // (`stateData[3]`), so they are saved on the next wait or back action.
            GameUtil.setMusic(DCWall.screens[DCWall.screenIndex].getItemValue(4));
            GameUtil.playSound(65537, 1);
            DCWall.stateData[3] = 1;
            syncSound();
        }
        if (GameUtil.getLanguageTable().length > 1) {
            // Choosing a language at startup rebuilds everything and then goes to the title or the
            // menu manager. Command 101 changes it from the options, rebuilds only the menus and
            // returns to screen 5 through the settings wait.
            if (command == 100) {
                GameUtil.clearSoftKeys();
                GameUtil.setLanguage(DCWall.screens[0].focusIndex);
                setCommands();
                buildScreens();
                buildMenus();
                Renderer.start();
                if (DCWall.menuManager.openMenu(2)) {
                    setPendingState(8);
                    DCWall.returnToMenu = true;
                }
                else {
                    requestScreen(1);
                }
            }
            if (command == 101) {
                GameUtil.clearSoftKeys();
                GameUtil.setLanguage(DCWall.screens[6].focusIndex);
                setCommands();
                buildMenus();
                Renderer.start();
                setSubState(1, 5);
            }
        }
        // All four start commands prepare and reset `GameData`. Only 201 sets mode 2 and calls
        // `startGame`, which either offers the continue screen 28 or starts loading.
        if (command == 201 || command == 200 || command == 202 || command == 203) {
            if (command == 201) {
                DCWall.gameMode = 2;
                startGame(false);
            }
            GameData.prepare(GameUtil.getWidth(), GameUtil.getHeight());
            GameData.reset();
        }
        // Saves, then rebuilds the menus through the loader (sub-state 3).
        if (command == 210) {
            saveGame();
            DCWall.subState = 3;
            setPendingState(0);
        }
        if (command == 211) {
            openLevel();
        }
        // 213 starts a fresh run with 4 continues and 5 lives. 214 continues by copying the
        // current lives and score into `GameData`'s saved fields, which the play setup reads back.
        // Both load the level through sub-state 2.
        if (command == 213 || command == 214) {
            if (command == 213) {
                DCWall.currentLevel = 0;
                DCWall.continues = 4;
                DCWall.scoreHolder = 0;
                DCWall.livesLeft = 5;
                ++GameData.plays;
            }
            else {
                GameData.savedLives = DCWall.livesLeft;
                GameData.savedScore = DCWall.scoreHolder;
            }
            DCWall.subState = 2;
            setPendingState(0);
        }
        // Resume stops the renderer and, when the settings have changed, saves them through the
        // wait state before play continues.
        if (command == 108) {
            DCWall.resumeRequested = true;
            Renderer.stop();
            if (DCWall.stateData[3] == 1) {
                setSubState(3, -1);
            }
            else {
                setPendingState(3);
            }
        }
    }
    
    /**
     * Transition 5 goes back to the screen listed in `screenFlags`; screen 9, for example, returns
     * to 8. From screens 4 and 5, changed settings are saved first through the wait state.
     * Transition 13 rebuilds the menus.
     */
    private static final void handleTransition(final int action) {
        if (action == 5) {
            if (DCWall.screenIndex == 4 || DCWall.screenIndex == 5) {
                if (DCWall.stateData[3] == 1) {
                    setSubState(1, DCWall.screenFlags[DCWall.screenIndex]);
                }
                else {
                    switchScreen(DCWall.screenFlags[DCWall.screenIndex], false);
                }
            }
            else {
                switchScreen(DCWall.screenFlags[DCWall.screenIndex], false);
            }
        }
        if (action == 13) {
            toTitle();
        }
        switch (DCWall.screenIndex) {
            case 1: {
                // On the title screen, choice 2 switches music and effects to level 3 if they were
                // off, and any other choice mutes both. Either way, the settings are saved through
                // the wait before splash state 2.
                if (action == 2) {
                    if (GameUtil.getMusic() == 0) {
                        GameUtil.setMusic(3);
                    }
                    if (GameUtil.getSfx() == 0) {
                        GameUtil.setSfx(3);
                    }
                    setSubState(2, -1);
                }
                else {
                    if (GameUtil.getMusic() != 0 || GameUtil.getSfx() != 0) {
                        GameUtil.setMusic(0);
                        GameUtil.setSfx(0);
                    }
                    setSubState(2, -1);
                }
                syncSound();
                break;
            }
            case 3: {
                if (action != 2) {
                    requestScreen(2);
                    break;
                }
                // Choice 2 on screen 3 sets the platform's `exiting` flag; any other choice
                // returns to the main menu.
                GameMidlet.getInstance().exiting = true;
                break;
            }
            case 18: {
                // Choice 2 on screen 18 wipes progress and saves the empty record before returning
                // to screen 5.
                if (action == 2) {
                    resetGame();
                    saveGame();
                    requestScreen(5);
                }
                if (action == 7) {
                    requestScreen(5);
                    break;
                }
                break;
            }
            case 7: {
                if (action == 1) {
                    requestScreen(5);
                    break;
                }
                break;
            }
            case 2: {
                if (action == 6) {
                    requestScreen(3);
                    break;
                }
                break;
            }
            case 19: {
                DCWall.firstTime = false;
                break;
            }
            case 21: {
                break;
            }
            case 23:
            case 24:
            case 29:
            case 32: {
                // After a game-over screen, a run with continues left that has not passed level 60
                // goes to screen 25. Otherwise screen 26 (out of continues) or 27 (all levels
                // cleared) opens and the saved level and continues are cleared; with 0 continues
                // at level 12, for example, screen 26 opens.
                if (action == 1) {
                    if (DCWall.continues > 0 && DCWall.currentLevel < 61) {
                        requestScreen(25);
                    }
                    else {
                        if (DCWall.currentLevel < 61) {
                            requestScreen(26);
                        }
                        else {
                            requestScreen(27);
                        }
                        DCWall.currentLevel = 0;
                        DCWall.continues = 0;
                        saveGame();
                    }
                    break;
                }
                break;
            }
            case 26:
            case 27: {
                // Leaving those two end screens rebuilds the menus through the loader.
                if (action == 1) {
                    DCWall.subState = 3;
                    setPendingState(0);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * `Menu.update` returns null or a pair: kind 1 carries a command for `handleScriptCommand` and
     * kind 0 a transition for `handleTransition`.
     */
    private static final void updateScreen() {
        final int[] update;
        if ((update = DCWall.screens[DCWall.screenIndex].update(GameMidlet.getInstance().lastFrameTime())) != null) {
            if (update[0] == 1) {
                handleScriptCommand(update[1]);
            }
            if (update[0] == 0) {
                handleTransition(update[1]);
            }
        }
    }
    
    /**
     * Splash 2 lasts 3000 ms and splash 10 lasts 5000 ms, or ends at the first key. Each drops its
     * image once shown, and the draw methods then paint plain white. 2 leads to 10, and 10 leads
     * to main menu 2.
     */
    private static final void updateFlash(final int flashState) {
        DCWall.frameCounter += GameMidlet.getInstance().lastFrameTime();
        if (DCWall.frameCounter >= ((flashState == 2) ? 3000 : 5000) || DCWall.keyMask != 0) {
            if (flashState == 2) {
                DCWall.images[0] = null;
                setPendingState(10);
            }
            else {
                DCWall.images[1] = null;
                requestScreen(2);
            }
        }
    }
    
    /**
     * A target of 1 means go to `screen`; any other target is a state. Progress is reset so
     * `waitFrame` can tell its first frame from its second.
     */
    private static final void setSubState(final int target, final int screen) {
        DCWall.stateData[4] = target;
        DCWall.stateData[5] = screen;
        DCWall.stateData[1] = 0;
        setPendingState(7);
    }
    
    /**
     * Takes two frames: the first only marks progress, and the second moves on and writes the
     * settings. `paint` has no case for state 7, so only an open message is drawn meanwhile.
     */
    private static final void waitFrame() {
        if (DCWall.stateData[1] == 0) {
            DCWall.stateData[1] = 50;
        }
        else {
            if (DCWall.stateData[4] == 1) {
                requestScreen(DCWall.stateData[5]);
            }
            else {
                setPendingState(DCWall.stateData[4]);
            }
            saveSettings();
        }
    }
    
    /**
     * Screen 5 may have been freed by `releaseResources`, so it is checked. Screen 4 is kept and
     * is used directly.
     */
    private static final void syncSound() {
        final int music = GameUtil.getMusic();
        if (DCWall.screens[5] != null) {
            DCWall.screens[5].setMusicLevel(4, music);
        }
        DCWall.screens[4].setMusicLevel(4, music);
    }
    
    /**
     * Record "s" holds the music level, followed by the language only when there is more than one;
     * `loadSettings` reads the same layout. Afterwards saving is switched back on unless
     * `continued` is set.
     */
    private static final void saveSettings() {
        GameUtil.setSaving(true);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(out);
        try {
            dataOutputStream.writeInt(GameUtil.getMusic());
            if (GameUtil.getLanguageTable().length > 1) {
                dataOutputStream.writeInt(GameUtil.getLanguage());
            }
        }
        catch (Exception ex) {}
        GameUtil.saveRecord("s", out.toByteArray());
        DCWall.stateData[3] = 0;
        GameUtil.setSaving(!DCWall.continued);
    }
    
    /**
     * Music defaults to 3 before reading, so a missing or short record leaves 3. Any record found,
     * or app property 7, marks settings as present, which skips the startup language list.
     */
    private static final void loadSettings() {
        final byte[] loadRecord = GameUtil.loadRecord("s");
        GameUtil.setMusic(3);
        if (loadRecord != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(loadRecord));
                GameUtil.setMusic(dataInputStream.readInt());
                if (GameUtil.getLanguageTable().length > 1) {
                    GameUtil.setLanguage(dataInputStream.readInt());
                }
            }
            catch (Exception ex) {}
            DCWall.stateData[2] = 1;
        }
        if (GameUtil.getAppProperty(7) != null) {
            DCWall.stateData[2] = 1;
        }
    }
    
    /**
     * The scale is 256 plus, for a record, a fade value shifted down 6 bits. `elapsed >> 4 & 0x7F`
     * steps the index every 16 ms through 128 entries, so the pulse repeats about every 2 s; at
     * `elapsed` 1000, for example, the index is 62.
     */
    private static final void drawScore(final Graphics graphics) {
        if (DCWall.gameMode == 2 || DCWall.gameMode == 1) {
            graphics.setColor(0);
            int scale = 256;
            if (DCWall.highScoreAchieved) {
                scale += GameData.getFade(DCWall.elapsed >> 4 & 0x7F) >> 6;
            }
            Renderer.draw(graphics, Renderer.numberFont, GameUtil.getWidth() / 2, GameUtil.getHeight() / 2, GameData.savedScore, scale, false, true);
        }
    }

    public final void paint(final Graphics graphics) {
        final int width = GameUtil.getWidth();
        final int height = GameUtil.getHeight();
        switch (DCWall.state) {
            case 0: {
                drawLoading(graphics);
                break;
            }
            case 1: {
                // Screen 24 is not painted at all. Level select moves its menu right by one arrow
                // width and draws the two arrow sprites at mid-height on either side.
                if (DCWall.screenIndex != 24) {
                    if (DCWall.screenIndex == 11) {
                        DCWall.screens[DCWall.screenIndex].paint(graphics, DCWall.timeFont.getWidth(), 0);
                        final int arrowY = GameUtil.getHeight() >> 1;
                        DCWall.scoreFont.paint(graphics, DCWall.scoreFont.getOffset(), arrowY);
                        DCWall.timeFont.paint(graphics, GameUtil.getWidth() - DCWall.timeFont.getWidth() + DCWall.timeFont.getOffset(), arrowY);
                    }
                    else {
                        DCWall.screens[DCWall.screenIndex].paint(graphics, 0, 0);
                    }
                }
                if (DCWall.screenIndex == 23) {
                    drawScore(graphics);
                }
                break;
            }
            case 2: {
                drawImageOne(graphics);
                break;
            }
            case 3: {
                Renderer.drawGame(graphics, GameUtil.getWidth(), GameUtil.getHeight());
                // With 2500 ms left, 1 + 2500 / 1000 = 3 is shown at scale 256 + 500 = 756. Each
                // digit starts large (1255 at 2999) and shrinks to 256 as its second runs out.
                if (DCWall.countdown > 0) {
                    final int seconds = 1 + DCWall.countdown / 1000;
                    final int fraction = DCWall.countdown % 1000;
                    graphics.setColor(16777215);
                    Renderer.countdownFont.setNumber(seconds);
                    Renderer.draw(graphics, Renderer.countdownFont, width >> 1, height >> 1, seconds, 256 + fraction, false, true);
                }
                break;
            }
            case 4: {
                if (GameUtil.getAppProperty(6) != null) {
                    Controller.paint(graphics);
                }
                break;
            }
            case 5: {
                DCWall.highScores.paint(graphics);
                break;
            }
            case 6: {
                if (GameUtil.getAppProperty(5) != null) {
                    Menu.drawBackground(graphics);
                    LinkMenu.paint(graphics);
                }
                break;
            }
            case 8:
            case 9: {
                DCWall.menuManager.paint(graphics);
                break;
            }
            case 10: {
                drawImageTwo(graphics);
                break;
            }
            default: {
                break;
            }
        }
        // The message box is painted last, so it sits over any state.
        if (DCWall.overlayActive) {
            DCWall.overlay.paint(graphics, DCWall.overlayX, DCWall.overlayY);
        }
    }

    /**
     * The bar is half the width wide and one thirty-second of the height tall (at least 6 px),
     * centred, with a 1 px frame. On 240x320 it is 120x10 at (60, 155), and at 60% the fill is
     * (116 * 60) / 100 = 69 px. The first load uses black on white; other loads use white on the
     * second colour.
     */
    public static final void drawLoading(final Graphics graphics) {
        final int width = GameUtil.getWidth();
        final int height = GameUtil.getHeight();
        final int barWidth = width >> 1;
        final int barHeight = Math.max(height >> 5, 6);
        final int barX = width - barWidth >> 1;
        final int barY = height - barHeight >> 1;
        int background;
        int foreground;
        if (DCWall.subState == 0 && !DCWall.inverted) {
            background = 16777215;
            foreground = 0;
        }
        else {
            background = 47851;
            foreground = 16777215;
        }
        graphics.setColor(background);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(foreground);
        graphics.fillRect(barX, barY, barWidth, barHeight);
        graphics.setColor(background);
        graphics.fillRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2);
        graphics.setColor(foreground);
        graphics.fillRect(barX + 2, barY + 2, (barWidth - 4) * DCWall.stateData[1] / 100, barHeight - 4);
    }
    
    /**
     * White background with splash image 0 centred, or plain white once `updateFlash` has dropped
     * the image.
     */
    private static final void drawImageOne(final Graphics graphics) {
        final int width = GameUtil.getWidth();
        final int height = GameUtil.getHeight();
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, width, height);
        if (DCWall.images[0] != null) {
            graphics.drawImage(DCWall.images[0], width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    /**
     * The same for splash image 1, used in state 10.
     */
    private static final void drawImageTwo(final Graphics graphics) {
        final int width = GameUtil.getWidth();
        final int height = GameUtil.getHeight();
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, width, height);
        if (DCWall.images[1] != null) {
            graphics.drawImage(DCWall.images[1], width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    /**
     * Registers soft-key commands 0 to 14 with their text ids, which `setSoftKey` then refers to
     * by number. It runs again after a language change so the labels follow the new language.
     * Command 9 also gets an icon.
     */
    private static final void setCommands() {
        GameUtil.setItem(0, 328, null, 0);
        GameUtil.setItem(1, 327, null, 0);
        GameUtil.setItem(2, 329, null, 0);
        GameUtil.setItem(3, 330, null, 1);
        GameUtil.setItem(4, 331, null, 1);
        GameUtil.setItem(5, 332, null, 2);
        GameUtil.setItem(6, 333, null, 3);
        GameUtil.setItem(7, 334, null, 2);
        GameUtil.setItem(8, 335, null, 4);
        GameUtil.setItem(9, 336, GameUtil.loadImage(65546), 2);
        GameUtil.setItem(10, 337, null, 2);
        GameUtil.setItem(11, 338, null, 2);
        GameUtil.setItem(12, 340, null, 0);
        GameUtil.setItem(13, 318, null, 2);
        GameUtil.setItem(14, 341, null, 0);
    }
    
    /**
     * Index 0 is the image for splash state 2 and index 1 the image for state 10.
     */
    private static final void loadImages() {
        DCWall.images = new Image[] { GameUtil.loadImage(65543), GameUtil.loadImage(131072) };
    }
    
    /**
     * Errors from clearing the sprite cache are ignored so that loading goes on. Each label font
     * is built from its own code twice, followed by code entry 5.
     */
    private static final void loadFonts() {
        try {
            TextSprite.resetCache();
        }
        catch (Exception ex) {}
        DCWall.titleFont = new TextSprite(TextSprite.createSprite(new int[] { 196649 }), true);
        DCWall.titleImage = GameUtil.loadImage(65544);
        Menu.cursorLeft = new TextSprite(TextSprite.createSprite(new int[] { 196669 }), false);
        Menu.cursorRight = new TextSprite(TextSprite.createSprite(new int[] { 196668 }), false);
        Menu.cursorUp = new TextSprite(TextSprite.createSprite(new int[] { 196665 }), false);
        Menu.cursorDown = new TextSprite(TextSprite.createSprite(new int[] { 196667 }), false);
        Menu.selectSprite = new TextSprite(TextSprite.createSprite(new int[] { 327725 }), false);
        Menu.cancelSprite = new TextSprite(TextSprite.createSprite(new int[] { 327727 }), false);
        DCWall.fonts = new TextSprite[DCWall.labelCodes.length];
        for (int i = 0; i < DCWall.labelCodes.length; ++i) {
            DCWall.fonts[i] = new TextSprite(TextSprite.createSprite(new int[] { DCWall.labelCodes[i], DCWall.labelCodes[i], DCWall.labelCodes[5] }), false);
        }
    }

    /**
     * Item 214 continues and shows the number of continues; item 213 starts over.
     */
    private static final void showContinue() {
        DCWall.screens[28].addItem(0, 0, GameUtil.format(GameUtil.getString(231), new String[] { String.valueOf(DCWall.continues) }), fonts[11], 214);
        DCWall.screens[28].addItem(1, 0, GameUtil.getString(273), fonts[11], 213);
        DCWall.screens[28].setSize(GameUtil.getWidth(), GameUtil.getHeight());
    }

    /**
     * Rebuilt each time screen 20 opens. Item 0 appears only in mode 1 while `levelHolder` is
     * positive.
     */
    private static final void buildOptionsMenu() {
        DCWall.screens[20].init(0, 5, 0);
        DCWall.screens[20].setMessage(GameUtil.getString(219), null);
        if (DCWall.gameMode == 1) {
            if (DCWall.levelHolder > 0) {
                DCWall.screens[20].addItem(0, 0, GameUtil.getString(220), fonts[1], 204);
            }
        }
        DCWall.screens[20].addItem(1, 0, GameUtil.getString(221), fonts[11], 205);
        DCWall.screens[20].addItem(2, 0, GameUtil.getString(222), fonts[11], 206);
        DCWall.screens[20].addItem(3, 0, GameUtil.getString(223), fonts[11], 207);
        DCWall.screens[20].addItem(4, 0, GameUtil.getString(224), fonts[11], 208);
        DCWall.screens[20].setSoftKey(0, 0);
        DCWall.screens[20].setSoftKey(5, 1);
        DCWall.screens[20].setSize(GameUtil.getWidth(), GameUtil.getHeight());
    }

    /**
     * Must run after `buildScreens`, which allocates the arrays written here. The high-score
     * object is replaced unless the table is on screen or `continued` is set. Screen 2 is the main
     * menu, and each item's last argument is the command or screen that `updateScreen` receives
     * when the item is chosen.
     */
    private static final void buildMenus() {
        if (DCWall.state != 5 && !DCWall.continued) {
            DCWall.highScores = GameUtil.getHighScores();
        }
        DCWall.menuManager = GameUtil.getMenuManager();
        DCWall.scoreFont = new TextSprite(TextSprite.loadSprite(131109), true);
        DCWall.timeFont = new TextSprite(TextSprite.loadSprite(131097), true);
        (DCWall.screens[2] = new Menu()).init(0, 13, 0);
        DCWall.screens[2].setTitle(null, DCWall.titleFont, 1);
        DCWall.screens[2].setSoftKey(0, 0);
        DCWall.screens[2].setSoftKey(6, 1);
        final String title;
        if ((title = DCWall.menuManager.getTitle()) != null) {
            DCWall.screens[2].addItem(0, 0, title, fonts[2], 212);
        }
        DCWall.screens[2].addItem(2, 0, GameUtil.getString(213), fonts[22], 201);
        DCWall.screens[2].addItem(5, 0, GameUtil.getString(255), fonts[21], 15);
        if (!DCWall.continued) {
            if (GameUtil.getAppProperty(3) != null) {
                DCWall.screens[2].addItem(6, 0, GameUtil.getString(354), fonts[7], 103);
            }
            else {
                DCWall.screens[2].addItem(6, 0, GameUtil.getString(211), fonts[7], 103);
            }
        }
        DCWall.screens[2].addItem(7, 0, GameUtil.getString(237), fonts[14], 5);
        if (GameUtil.getAppProperty(5) != null) {
            DCWall.screens[2].addItem(8, 0, GameUtil.getString(346), fonts[2], 104);
        }
        if (GameUtil.getAppProperty(6) != null) {
            DCWall.screens[2].addItem(9, 0, GameUtil.getString(349), fonts[17], 105);
        }
        DCWall.screens[2].addItem(10, 0, GameUtil.getString(243), fonts[3], 8);
        DCWall.screens[2].addItem(11, 0, GameUtil.getString(258), fonts[0], 13);
        DCWall.screens[2].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[23] = new Menu();
        DCWall.screenFlags[23] = 2;
        DCWall.screens[23].init(1, 1, 0);
        DCWall.screens[23].addLabel(0, 1, "", null, -1);
        DCWall.screens[23].setSoftKey(1, 0);
        DCWall.screens[23].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[25] = new Menu();
        DCWall.screenFlags[25] = 2;
        DCWall.screens[25].init(1, 2, 1);
        DCWall.screens[15] = new Menu();
        DCWall.screenFlags[15] = 2;
        DCWall.screens[15].init(1, 15, 0);
        DCWall.screens[15].setMessage(GameUtil.getString(255), null);
        DCWall.screens[15].addLabel(0, 1, "", null, -1);
        DCWall.screens[15].setSoftKey(5, 1);
        DCWall.screens[15].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[8] = new Menu();
        DCWall.screenFlags[8] = 2;
        DCWall.screens[8].init(0, 5, 0);
        DCWall.screens[8].setMessage(GameUtil.getString(243), null);
        DCWall.screens[8].addItem(0, 0, GameUtil.getString(244), fonts[3], 9);
        DCWall.screens[8].addItem(1, 0, GameUtil.getString(248), fonts[3], 10);
        DCWall.screens[8].addItem(2, 0, GameUtil.getString(250), fonts[3], 11);
        DCWall.screens[8].addItem(3, 0, GameUtil.getString(252), fonts[3], 12);
        DCWall.screens[8].setSoftKey(0, 0);
        DCWall.screens[8].setSoftKey(5, 1);
        DCWall.screens[8].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[9] = new Menu();
        DCWall.screenFlags[9] = 8;
        DCWall.screens[9].init(1, 1, 0);
        DCWall.screens[9].setMessage(GameUtil.getString(244), null);
        DCWall.screens[9].addLabel(0, 1, GameUtil.getString(245), null, -1);
        DCWall.screens[9].setSoftKey(5, 1);
        DCWall.screens[9].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[10] = new Menu();
        DCWall.screenFlags[10] = 8;
        DCWall.screens[10].init(1, 1, 0);
        DCWall.screens[10].setMessage(GameUtil.getString(248), null);
        DCWall.screens[10].addLabel(0, 1, GameUtil.getString(249), null, -1);
        DCWall.screens[10].setSoftKey(5, 1);
        DCWall.screens[10].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[11] = new Menu();
        DCWall.screenFlags[11] = 8;
        DCWall.screens[11].init(1, 1, 0);
        DCWall.screens[11].setMessage(GameUtil.getString(250), null);
        DCWall.screens[11].setSoftKey(5, 1);
        // Moves the selection onto the first unlocked level at or after it, so an unlocked entry
        // must exist from there on.
        while (!GameData.unlockedLevels[DCWall.selectedIndex]) {
            ++DCWall.selectedIndex;
        }
        DCWall.screens[12] = new Menu();
        DCWall.screenFlags[12] = 8;
        DCWall.screens[12].init(1, 1, 0);
        DCWall.screens[12].setMessage(GameUtil.getString(252), null);
        DCWall.screens[12].addLabel(0, 1, GameUtil.getString(253), null, -1);
        DCWall.screens[12].setSoftKey(5, 1);
        DCWall.screens[12].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[13] = new Menu();
        DCWall.screenFlags[13] = 2;
        DCWall.screens[13].init(1, 4, 0);
        DCWall.screens[13].setMessage(GameUtil.getString(258), null);
        // App property 10 chooses which of two texts the about screen shows.
        if (GameUtil.getAppProperty(10) == null) {
            DCWall.screens[13].addLabel(0, 1, GameUtil.getString(259), null, -1);
        }
        else {
            DCWall.screens[13].addLabel(0, 1, GameUtil.getString(260), null, -1);
        }
        final Image aboutImage = GameUtil.loadImage(65545);
        DCWall.screens[13].addLabel(2, 1, null, new Image[] { aboutImage, aboutImage, aboutImage }, -1);
        DCWall.screens[13].addLabel(3, 1, GameUtil.getString(261), null, -1);
        DCWall.screens[13].spacing = 150;
        DCWall.screens[13].setSoftKey(5, 1);
        DCWall.screens[13].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        (DCWall.screens[3] = new Menu()).init(1, 1, 0);
        DCWall.screens[3].setSoftKey(2, 0);
        DCWall.screens[3].setSoftKey(7, 1);
        DCWall.screens[3].addLabel(0, 1, GameUtil.getString(263), null, -1);
        DCWall.screens[3].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[4] = new Menu();
        DCWall.screenFlags[4] = 2;
        DCWall.screens[4].init(0, 9, 0);
        DCWall.screens[4].setMessage(GameUtil.getString(235), null);
        DCWall.screens[4].setSoftKey(0, 0);
        DCWall.screens[4].setSoftKey(13, 1);
        DCWall.screens[4].addItem(0, 0, GameUtil.getString(236), fonts[11], 108);
        addMusicSlider(DCWall.screens[4]);
        DCWall.screens[4].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[5] = new Menu();
        DCWall.screenFlags[5] = 2;
        DCWall.screens[5].init(0, 10, 0);
        DCWall.screens[5].setMessage(GameUtil.getString(237), null);
        DCWall.screens[5].setSoftKey(0, 0);
        DCWall.screens[5].setSoftKey(5, 1);
        addMusicSlider(DCWall.screens[5]);
        DCWall.screens[5].addItem(8, 0, GameUtil.getString(238), fonts[12], 18);
        if (GameUtil.getLanguageTable().length > 1) {
            DCWall.screens[5].addItem(9, 0, GameUtil.getString(242), fonts[4], 6);
        }
        DCWall.screens[5].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        (DCWall.screens[18] = new Menu()).init(1, 1, 0);
        DCWall.screens[18].setMessage(GameUtil.getString(238), null);
        DCWall.screens[18].setSoftKey(2, 0);
        DCWall.screens[18].setSoftKey(7, 1);
        DCWall.screens[18].addLabel(0, 1, GameUtil.getString(239), null, -1);
        DCWall.screens[18].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        // The language list (6) and its confirmation screen (7) exist only when there is more than
        // one language.
        if (GameUtil.getLanguageTable().length > 1) {
            final String[][] menuTable = GameUtil.getLanguageTable();
            DCWall.screens[6] = new Menu();
            DCWall.screenFlags[6] = 5;
            DCWall.screens[6].init(0, menuTable.length, 0);
            DCWall.screens[6].setMessage(GameUtil.getString(242), null);
            DCWall.screens[6].setSoftKey(0, 0);
            DCWall.screens[6].setSoftKey(5, 1);
            for (int i = 0; i < menuTable.length; ++i) {
                DCWall.screens[6].addItem(i, 0, menuTable[i][0], fonts[4], 101);
            }
            DCWall.screens[6].setSize(GameUtil.getWidth(), GameUtil.getHeight());
            (DCWall.screens[7] = new Menu()).init(1, menuTable.length, 0);
            DCWall.screens[7].setSoftKey(1, 0);
            DCWall.screens[7].addLabel(0, 1, GameUtil.getString(262), null, -1);
            DCWall.screens[7].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        }
        (DCWall.screens[26] = new Menu()).init(1, 1, 3);
        DCWall.screens[26].setMessage(GameUtil.getString(269), null);
        DCWall.screens[26].addLabel(0, 1, GameUtil.getString(270), null, -1);
        DCWall.screens[26].setSoftKey(1, 0);
        DCWall.screens[26].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        (DCWall.screens[27] = new Menu()).init(1, 1, 3);
        DCWall.screens[27].setMessage(GameUtil.getString(271), null);
        DCWall.screens[27].addLabel(0, 1, GameUtil.getString(272), null, -1);
        DCWall.screens[27].setSoftKey(1, 0);
        DCWall.screens[27].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        DCWall.screens[28] = new Menu();
        DCWall.screenFlags[28] = 2;
        DCWall.screens[28].init(0, 2, 0);
        DCWall.screens[28].setMessage(GameUtil.getString(213), null);
        DCWall.screens[28].setSoftKey(0, 0);
        DCWall.screens[28].setSoftKey(5, 1);
        GameUtil.clearSoftKeys();
    }

    /**
     * Four entries; the fourth has no icon. The icons are loaded on first use and kept afterwards.
     */
    private static final void showMoreGames() {
        final String[] labels = { GameUtil.getString(276), GameUtil.getString(277), GameUtil.getString(278), GameUtil.getString(346) };
        final String[] blurbs = { GameUtil.getString(279), GameUtil.getString(280), GameUtil.getString(281), GameUtil.getString(344) };
        if (DCWall.moreGamesIcons == null) {
            DCWall.moreGamesIcons = new Image[] { GameUtil.loadImage(65552), GameUtil.loadImage(65553), GameUtil.loadImage(65554),
                    null };
        }
        LinkMenu.initItems(labels, null, blurbs, DCWall.moreGamesIcons);
    }

    /**
     * Clears all progress kept in memory; `saveGame` has to be called to clear the saved copy too.
     */
    public static final void resetGame() {
        GameData.resetProgress();
        DCWall.playTime = 0;
        DCWall.firstTime = true;
        DCWall.difficulty = -1;
        DCWall.speed = 1;
        DCWall.currentLevel = 0;
        DCWall.continues = 0;
        DCWall.scoreHolder = 0;
        DCWall.livesLeft = 5;
        DCWall.bonusTime = 0;
        DCWall.prevScore = 0;
    }

    /**
     * Record "g" layout: eleven `GameData` ints, then play time, bonus time, a `firstTime` byte,
     * speed, level, continues, score and lives. `loadGame` reads back in exactly this order.
     * Nothing is written once unlocked, and the settings are saved with it.
     */
    public static final void saveGame() {
        if (!DCWall.unlocked) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(out);
            try {
                dataOutputStream.writeInt(GameData.coins);
                dataOutputStream.writeInt(GameData.keys);
                dataOutputStream.writeInt(GameData.shots);
                dataOutputStream.writeInt(GameData.hits);
                dataOutputStream.writeInt(GameData.misses);
                dataOutputStream.writeInt(GameData.combos);
                dataOutputStream.writeInt(GameData.power);
                dataOutputStream.writeInt(GameData.shield);
                dataOutputStream.writeInt(GameData.bombs);
                dataOutputStream.writeInt(GameData.levelsCleared);
                dataOutputStream.writeInt(GameData.plays);
                dataOutputStream.writeInt(DCWall.playTime);
                dataOutputStream.writeInt(DCWall.bonusTime);
                dataOutputStream.writeByte(DCWall.firstTime ? 1 : 0);
                dataOutputStream.writeInt(DCWall.speed);
                dataOutputStream.writeInt(DCWall.currentLevel);
                dataOutputStream.writeInt(DCWall.continues);
                dataOutputStream.writeInt(DCWall.scoreHolder);
                dataOutputStream.writeInt(DCWall.livesLeft);
            }
            catch (IOException ex) {}
            GameUtil.saveRecord("g", out.toByteArray());
            saveSettings();
        }
    }

    /**
     * A short record stops reading at the first missing field, keeping the fields read so far.
     * With app property 3, the current time becomes the baseline so `updateStats` submits only
     * time added after loading.
     */
    public static final void loadGame() {
        final byte[] loadRecord;
        if ((loadRecord = GameUtil.loadRecord("g")) != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(loadRecord));
                GameData.coins = dataInputStream.readInt();
                GameData.keys = dataInputStream.readInt();
                GameData.shots = dataInputStream.readInt();
                GameData.hits = dataInputStream.readInt();
                GameData.misses = dataInputStream.readInt();
                GameData.combos = dataInputStream.readInt();
                GameData.power = dataInputStream.readInt();
                GameData.shield = dataInputStream.readInt();
                GameData.bombs = dataInputStream.readInt();
                GameData.levelsCleared = dataInputStream.readInt();
                GameData.plays = dataInputStream.readInt();
                DCWall.playTime = dataInputStream.readInt();
                DCWall.bonusTime = dataInputStream.readInt();
                DCWall.firstTime = (dataInputStream.readByte() == 1);
                DCWall.speed = dataInputStream.readInt();
                DCWall.currentLevel = dataInputStream.readInt();
                DCWall.continues = dataInputStream.readInt();
                DCWall.scoreHolder = dataInputStream.readInt();
                DCWall.livesLeft = dataInputStream.readInt();
                if (GameUtil.getAppProperty(3) != null) {
                    DCWall.prevScore = GameData.getTime();
                }
            }
            catch (IOException ex) {}
        }
    }

    /**
     * 3,725,000 ms gives 3725 s: 1 hour, then 125 s left, which is 2 minutes and 5 seconds.
     */
    private static final void buildScoreScreen() {
        final int totalSeconds = DCWall.playTime / 1000;
        final int hours = totalSeconds / 3600;
        final int rest = totalSeconds - hours * 3600;
        final int minutes = rest / 60;
        final int seconds = rest - minutes * 60;
        DCWall.screens[15].addLabel(0, 1, GameUtil.format(GameUtil.getString(288), new String[] { String.valueOf(hours), String.valueOf(minutes), String.valueOf(seconds) }), null, -1);
        DCWall.screens[15].addLabel(1, 1, GameUtil.format(GameUtil.getString(287), new String[] { String.valueOf(GameData.coins) }), null, -1);
        DCWall.screens[15].addLabel(3, 1, GameUtil.format(GameUtil.getString(290), new String[] { String.valueOf(highScores.getScores(1, 1)[0]) }), null, -1);
        DCWall.screens[15].addLabel(9, 1, GameUtil.format(GameUtil.getString(299), new String[] { String.valueOf(GameData.levelsCleared) }), null, -1);
        DCWall.screens[15].addLabel(10, 1, GameUtil.format(GameUtil.getString(293), new String[] { String.valueOf(GameData.keys), String.valueOf(GameData.shots), String.valueOf(GameData.hits), String.valueOf(GameData.misses) }), null, -1);
        DCWall.screens[15].addLabel(11, 1, GameUtil.format(GameUtil.getString(294), new String[] { String.valueOf(GameData.combos) }), null, -1);
        DCWall.screens[15].addLabel(12, 1, GameUtil.format(GameUtil.getString(295), new String[] { String.valueOf(GameData.power) }), null, -1);
        DCWall.screens[15].addLabel(13, 1, GameUtil.format(GameUtil.getString(296), new String[] { String.valueOf(GameData.shield) }), null, -1);
        DCWall.screens[15].spacing = 150;
        DCWall.screens[15].setSize(GameUtil.getWidth(), GameUtil.getHeight());
    }

    private static final void addMusicSlider(final Menu menu) {
        // The slider sits at item 4 with command 106, so `handleScriptCommand` can read the chosen
        // level back with `getItemValue(4)`.
        menu.addSlider(4, GameUtil.getString(323), fonts[9], GameUtil.getMusic(), 5, 106);
    }

    /**
     * Allocating new arrays drops every screen built before, so `buildMenus` must follow. Screen 0
     * lists the languages (command 100) and screen 1 is the title with image and prompt.
     */
    private static final void buildScreens() {
        DCWall.screens = new Menu[36];
        DCWall.screenFlags = new int[36];
        if (GameUtil.getLanguageTable().length > 1) {
            final String[][] menuTable = GameUtil.getLanguageTable();
            (DCWall.screens[0] = new Menu()).init(0, menuTable.length, 3);
            DCWall.screens[0].setSoftKey(0, 0);
            DCWall.screens[0].style = Menu.defaultStyle;
            for (int i = 0; i < menuTable.length; ++i) {
                DCWall.screens[0].addItem(i, 0, menuTable[i][0], null, 100);
            }
            DCWall.screens[0].setSize(GameUtil.getWidth(), GameUtil.getHeight());
        }
        (DCWall.screens[1] = new Menu()).init(1, 2, 3);
        DCWall.screens[1].setSoftKey(2, 0);
        DCWall.screens[1].setSoftKey(7, 1);
        DCWall.screens[1].addLabel(0, 1, null, new Image[] { DCWall.titleImage }, -1);
        DCWall.screens[1].addLabel(1, 1, GameUtil.getString(326), null, -1);
        DCWall.screens[1].style = Menu.defaultStyle;
        DCWall.screens[1].alignment = 0;
        DCWall.screens[1].setSize(GameUtil.getWidth(), GameUtil.getHeight());
    }

    /**
     * With no lives left, a continue is spent and lives refill to 5. If continues remain and
     * neither a fresh start is forced nor `continued` is set, screen 28 offers to continue.
     * Otherwise a fresh run with 4 continues is loaded.
     */
    private static final void startGame(final boolean forceNew) {
        GameData.phaseSub = 0;
        GameData.phase = 1;
        if (DCWall.livesLeft == 0) {
            --DCWall.continues;
            DCWall.livesLeft = 5;
        }
        if (DCWall.continues > 0 && !forceNew && !DCWall.continued) {
            requestScreen(28);
        }
        else {
            DCWall.currentLevel = 0;
            DCWall.continues = 4;
            DCWall.scoreHolder = 0;
            DCWall.livesLeft = 5;
            ++GameData.plays;
            DCWall.subState = 2;
            setPendingState(0);
        }
    }

    /**
     * Every difficulty from 1 to 4 gives 5; anything else gives -1.
     */
    public static final int getLevelBonus() {
        int n = -1;
        switch (DCWall.difficulty) {
        case 2:
            n = 5;
            break;
        case 3:
            n = 5;
            break;
        case 1:
            n = 5;
            break;
        case 4:
            n = 5;
            break;
        default:
            n = -1;
            break;
        }
        return n;
    }
    
    /**
     * Sets up `GameData` for the screen size and enters play. Before the game is loaded,
     * `applyPendingState` turns that into a load first.
     */
    private static final void openLevel() {
        GameData.prepare(GameUtil.getWidth(), GameUtil.getHeight());
        GameData.reset();
        setPendingState(3);
    }
    
    /**
     * Rebuilds the menus through the loader (sub-state 3), which ends on main menu 2.
     */
    private static final void toTitle() {
        DCWall.subState = 3;
        setPendingState(0);
    }
    
    /**
     * The label pairs the selected level's name with its image. Its width is reduced by two arrow
     * widths to match the space `paint` leaves on screen 11.
     */
    private static final void updateLevelLabel() {
        DCWall.screens[11].addLabel(0, 1, GameUtil.getString(DCWall.levelIds[DCWall.selectedIndex]), Renderer.levelImages[DCWall.selectedIndex], -1);
        DCWall.screens[11].setSize(GameUtil.getWidth() - (DCWall.timeFont.getWidth() << 1), GameUtil.getHeight());
    }
    
    /**
     * Each toggle is 0 when its flag is set and 1 otherwise; three are on screen 20 and two on
     * main menu 2.
     */
    private static final void updateOptionToggles() {
        DCWall.screens[20].setToggle(2, DCWall.achievements[0] ? 0 : 1);
        DCWall.screens[20].setToggle(3, DCWall.achievements[1] ? 0 : 1);
        DCWall.screens[20].setToggle(4, DCWall.achievements[3] ? 0 : 1);
        DCWall.screens[2].setToggle(3, DCWall.achievements[2] ? 0 : 1);
        DCWall.screens[2].setToggle(4, DCWall.achievements[4] ? 0 : 1);
    }
    
    /**
     * With app property 3, only the time gained since the last submission goes to table -1, and
     * the baseline then moves forward. Table 0 always receives the total, and mode 1 also submits
     * the saved score to table 2.
     */
    private static final void updateStats() {
        if (GameUtil.getAppProperty(3) != null) {
            final int gained = (GameData.getTime() - DCWall.prevScore) * 100 / 100;
            highScores.setScores(-1, new int[] { gained }, null);
            DCWall.prevScore = GameData.getTime();
        }
        highScores.setScores(0, new int[] { GameData.getTime() }, null);
        if (DCWall.gameMode == 1) {
            highScores.setScores(2, new int[] { GameData.savedScore }, null);
        }
    }
}
