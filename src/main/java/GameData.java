/*
 * Holds the whole breakout game state in static fields and steps it in real time. setLevel picks
 * the stage, prepare lays out the playfield and generates a seeded, mirrored brick wall, and
 * tickTimer runs the intro phases, paddle input, launch and ball physics in one-millisecond steps.
 * Input arrives through setKeyState as a held-direction bitmask plus a one-shot fire flag that the
 * next tickTimer consumes. Ball position and velocity are fixed point with 8 fractional bits, and
 * unlocked stages are saved as one byte per stage in the record "u".
 */
import javax.microedition.lcdui.Canvas;

public final class GameData {
    static final int COLS = 8;
    static final int ROWS = 8;
    static final int BALL = 3;
    private static final int[] MUSIC = { 65539, 65540, 65541, 65542 };
    private static final int COIN = 2, KEY = 3, POWER = 4, SHIELD = 5, BOMB = 6;

    /**
     * Running totals: shots grows in tickTimer, misses in moveBall and the rest in breakBrick;
     * resetProgress zeroes them together with the unlocks.
     */
    public static int coins, keys, shots, hits, misses, combos, power, shield, bombs;
    public static int levelsCleared, plays;
    public static int savedScore, savedLives, savedLevel;
    public static boolean gameOver, levelComplete, tutorialEnabled, pendingRestart;
    /**
     * Values below 4 are timed intro steps of 3000 ms each and 4 is live play; phaseSub counts
     * milliseconds within the current step.
     */
    public static int phase, phaseSub;
    public static boolean[] unlockedLevels = new boolean[22];

    static int[] bricks;
    static int width, height, top, brickW, brickH;
    /**
     * Paddle values are pixels, with paddleX at the paddle centre; ball values are pixels shifted
     * left by 8.
     */
    static int paddleX, paddleY, ballX, ballY;
    static boolean shieldOn;
    /**
     * Velocities are in 1/256 px per millisecond; bit 1 of held means left and bit 2 right; volley
     * counts bricks broken since the ball last touched the paddle or was lost.
     */
    private static int level, speed, ballVX, ballVY, held, time, volley;
    private static boolean launched, fire, wide, musicOn;
    private static int[] fade;

    private GameData() {
    }

    public static void init() {
        fade = new int[128];
        for (int i = 0; i < 128; i++) {
            // One full sine period over 128 entries, scaled by 4096, so fade[32] is 4096 and
            // fade[96] is -4096.
            fade[i] = (int) (Math.sin(i * Math.PI / 64) * 4096);
        }
        unlockedLevels[0] = true;
    }

    public static void checkUnlocks() {
        final byte[] data = GameUtil.loadRecord("u");
        // Without a saved record every stage after 0 reads as locked, and stage 0 is forced back
        // on afterwards.
        for (int i = 1; i < unlockedLevels.length; i++) {
            unlockedLevels[i] = data != null && data[i] != 0;
        }
        unlockedLevels[0] = true;
    }

    private static void saveUnlocks() {
        final byte[] data = new byte[unlockedLevels.length];
        for (int i = 0; i < data.length; i++) {
            // One byte per stage, 1 for unlocked, in the same order that checkUnlocks reads them.
            data[i] = (byte) (unlockedLevels[i] ? 1 : 0);
        }
        GameUtil.saveRecord("u", data);
    }

    public static void setLevel(final int n) {
        level = n;
        // Maps level numbers onto the 22 stages: level 30 gives 660/61 = 10 and level 60 gives
        // 1320/61 = 21. Reaching a stage for the first time unlocks it and saves the list.
        final int stage = n * 22 / 61;
        if (!unlockedLevels[stage]) {
            unlockedLevels[stage] = true;
            saveUnlocks();
        }
        // savedLevel receives a sound id that cycles through MUSIC by stage (stage 5 takes entry
        // 1); tickTimer plays it looping once play starts.
        savedLevel = MUSIC[stage % MUSIC.length];
    }

    /**
     * Deterministic for a given n: a linear congruential step decides each left-half cell, which
     * is mirrored into the right half. The row count 3 + n*5/60 grows from 3 at n=0 to 8 at n=60.
     * A cell is filled when the gap draw reaches 25 - n/3 (about 75% of cells at n=0, 85% at
     * n=30). A filled cell becomes a coin on item draws 0-4, a key on 5-7, power on 8-9, shield on
     * 10-11, bomb on 12-13, and otherwise a plain brick of type 1.
     */
    static int[] buildWall(final int n) {
        final int[] wall = new int[COLS * ROWS];
        final int rows = 3 + n * (ROWS - 3) / 60;
        int seed = n * 7919 + 17;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < COLS / 2; c++) {
                seed = seed * 1103515245 + 12345;
                // The unsigned shift keeps both draws non-negative even after the seed wraps
                // negative.
                final int gap = (seed >>> 16) % 100;
                final int item = (seed >>> 8) % 100;
                int type = 0;
                if (gap >= 25 - n / 3) {
                    type = item < 5 ? COIN : item < 8 ? KEY : item < 10 ? POWER : item < 12 ? SHIELD : item < 14 ? BOMB : 1;
                }
                wall[r * COLS + c] = type;
                wall[r * COLS + COLS - 1 - c] = type;
            }
        }
        return wall;
    }

    /**
     * Uses the current level, so setLevel must come first. speed is the launch speed in 1/256 px
     * per ms: width 240 at level 0 gives 61440/1500 = 40, so the ball travels about 240 px in 1.5
     * s.
     */
    public static void prepare(final int w, final int h) {
        width = w;
        height = h;
        top = GameUtil.getBarHeight() + 2;
        brickW = w / COLS;
        brickH = Math.max(6, h / 24);
        paddleY = h - GameUtil.getBarHeight() - 8;
        paddleX = w / 2;
        speed = (w << 8) / (1500 - level * 12);
        bricks = buildWall(level);
        levelComplete = false;
        launched = false;
        wide = false;
        musicOn = false;
        volley = 0;
        DCWall.setTimer(3000);
    }

    public static void reset() {
        savedScore = 0;
        savedLives = 5;
        time = 0;
        gameOver = false;
        levelComplete = false;
        pendingRestart = false;
        shieldOn = false;
        // The tutorial phases run only before any level has been cleared; otherwise play starts
        // directly in phase 4.
        tutorialEnabled = levelsCleared == 0;
        phase = tutorialEnabled ? 1 : 4;
        phaseSub = 0;
    }

    public static void resetProgress() {
        coins = keys = shots = hits = misses = combos = power = shield = bombs = 0;
        levelsCleared = plays = 0;
        for (int i = 1; i < unlockedLevels.length; i++) {
            unlockedLevels[i] = false;
        }
        saveUnlocks();
    }

    public static void clearSession() {
        held = 0;
        fire = false;
    }

    /**
     * Type 0 is a press and anything else a release. The number-4 and number-6 actions set or
     * clear their own bit, so both can be held at once. Fire is latched only on a press during
     * live play.
     */
    public static void setKeyState(final int type, final int action) {
        if (action == Canvas.KEY_NUM4 || action == Canvas.KEY_NUM6) {
            final int bit = action == Canvas.KEY_NUM4 ? 1 : 2;
            held = type == 0 ? held | bit : held & ~bit;
        }
        if (action == Canvas.KEY_NUM5 && type == 0 && phase == 4) {
            fire = true;
        }
    }

    static int paddleWidth() {
        return wide ? width * 3 / 10 : width / 5;
    }

    public static void tickTimer(final int ms) {
        time += ms;
        // During the intro only phaseSub advances: every 3000 ms moves to the next phase, and
        // pendingRestart jumps straight to play.
        if (phase < 4) {
            phaseSub += ms;
            if (pendingRestart) {
                phase = 4;
            } else if (phaseSub >= 3000) {
                phase++;
                phaseSub = 0;
            }
            return;
        }
        // Music starts once per prepare, on the first live frame.
        if (!musicOn) {
            musicOn = true;
            GameUtil.playSound(savedLevel, -1);
        }
        // The paddle crosses the full width in 800 ms: a 40 ms frame on a 240 px screen moves it
        // 12 px. The clamp keeps the whole paddle on screen.
        final int move = ms * width / 800;
        if ((held & 1) != 0) {
            paddleX -= move;
        }
        if ((held & 2) != 0) {
            paddleX += move;
        }
        paddleX = Math.max(paddleWidth() / 2, Math.min(width - paddleWidth() / 2, paddleX));
        // Until launch the ball rides just above the paddle centre. Launching with only left or
        // only right held adds half the speed sideways; holding both or neither sends it straight
        // up.
        if (!launched) {
            ballX = paddleX << 8;
            ballY = (paddleY - BALL) << 8;
            if (fire) {
                launched = true;
                shots++;
                ballVX = held == 1 ? -speed / 2 : held == 2 ? speed / 2 : 0;
                ballVY = -speed;
            }
        }
        fire = false;
        // Physics runs one step per elapsed millisecond, so collisions are tested at sub-pixel
        // spacing. The loop stops as soon as the ball is lost or the last brick breaks.
        for (int i = 0; i < ms && launched && !levelComplete; i++) {
            moveBall();
        }
    }

    private static void moveBall() {
        ballX += ballVX;
        ballY += ballVY;
        final int x = ballX >> 8;
        final int y = ballY >> 8;
        // Walls reflect only a ball moving toward them, so a ball slightly past an edge does not
        // flip back and forth.
        if (x < BALL && ballVX < 0 || x > width - BALL && ballVX > 0) {
            ballVX = -ballVX;
        }
        if (y < top + BALL && ballVY < 0) {
            ballVY = -ballVY;
        }
        final int c = x / brickW;
        final int r = (y - top) / brickH;
        // The y >= top test is needed because integer division would round a small negative offset
        // to row 0. Only the cell under the ball centre is tested, and a hit always reverses the
        // vertical direction.
        if (y >= top && r < ROWS && c >= 0 && c < COLS && bricks[r * COLS + c] != 0) {
            ballVY = -ballVY;
            breakBrick(r, c);
        }
        final int half = paddleWidth() / 2;
        if (ballVY > 0 && y + BALL >= paddleY && y + BALL <= paddleY + 4 && x >= paddleX - half - BALL && x <= paddleX + half + BALL) {
            ballVY = -ballVY;
            // The bounce angle depends on where the ball lands: with half 24 and BALL 3, landing
            // 27 px right of centre gives ballVX = speed, and the centre gives 0.
            ballVX = (x - paddleX) * speed / (half + BALL);
            volley = 0;
        }
        // Falling below the screen costs a life unless a shield absorbs it. In either case the
        // ball goes back onto the paddle.
        if (y > height) {
            misses++;
            launched = false;
            volley = 0;
            if (shieldOn) {
                shieldOn = false;
            } else if (--savedLives <= 0) {
                gameOver = true;
            }
        }
    }

    private static void breakBrick(final int r, final int c) {
        // Each broken brick scores 10 + level, and a combo counts once, when the third brick of a
        // volley breaks. A bomb recursively breaks the 3x3 block around it, so neighbouring bombs
        // chain. This guard ends the recursion, including the call back onto the centre cell,
        // which is cleared before the switch.
        if (r < 0 || r >= ROWS || c < 0 || c >= COLS || bricks[r * COLS + c] == 0) {
            return;
        }
        final int type = bricks[r * COLS + c];
        bricks[r * COLS + c] = 0;
        hits++;
        savedScore += 10 + level;
        if (++volley == 3) {
            combos++;
        }
        switch (type) {
            case COIN: coins++; savedScore += 50; break;
            case KEY: keys++; savedScore += 100; break;
            case POWER: power++; wide = true; break;
            case SHIELD: shield++; shieldOn = true; break;
            case BOMB:
                bombs++;
                for (int dr = -1; dr <= 1; dr++) {
                    for (int dc = -1; dc <= 1; dc++) {
                        breakBrick(r + dr, c + dc);
                    }
                }
                break;
            default: break;
        }
        // The level completes when no nonzero cell remains. The scan runs after every brick,
        // including those broken inside bomb recursion.
        for (int i = 0; i < bricks.length; i++) {
            if (bricks[i] != 0) {
                return;
            }
        }
        levelComplete = true;
    }

    public static int getTime() {
        return time;
    }

    public static void addTime(final int ms) {
        time += ms;
    }

    public static int getFade(final int i) {
        // The index must be 0 to 127.
        return fade[i];
    }
}
