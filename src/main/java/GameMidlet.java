/*
 * Base MIDlet that runs the game on one background thread. startApp starts it on first launch, and
 * run loops, passing an eight-frame average to updateFrame and the last raw frame time to the game
 * timer. The lifecycle callbacks set flags the loop checks; pauseApp calls setState(0) and a
 * forced destroyApp calls setState(3), while the loop calls setState with 2 at first start, 1 on
 * resume and 3 on a normal exit. Subclasses supply drawing, updates, key handling, scores and
 * text. The static instance gives other classes the display, the menu factory and platform
 * requests.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMidlet extends MIDlet implements Runnable {

    private long lastTime; private int frameIndex; private int[] frameTimes;
    private int avgFrameTime;
    private boolean initialized, forced, paused, resumed;
    public boolean exiting;

    private static GameMidlet instance;
    private static Thread thread;
    /**
     * Set by skipNextFrame; run leaves the timer's frame time unchanged for one iteration, then
     * clears it.
     */
    private static boolean skipNextTiming;

    public GameMidlet() {
        instance = this;
        GameUtil.init(this);
        GameUtil.setBusy(true);
    }

    public static GameMidlet getInstance() {
        return instance;
    }

    /*---------- Life Cycle ----------*/

    public void run() {
        while(true) {
            try {
                if(!initialized) {
                    // Allocated on the loop thread before resetTiming fills it.
                    frameTimes = new int[8];
                    resetTiming();
                    GameUtil.beginFrame();
                    setState(2);
                    initialized = true;
                } else if(resumed) {
                    // resumed is set by startApp after a pause; clearing paused here restarts
                    // frame updates.
                    setState(1);
                    paused = false; resumed = false;
                    GameUtil.flush();
                }
                if(!paused && !exiting) {
                    int avgFrame = averageFrameTime();
                    if(!skipNextTiming) {
                        GameUtil.getTimer().setFrameTime(lastFrameTime());
                    }
                    skipNextTiming = false;
                    updateFrame(avgFrame);
                    GameUtil.flush();
                }
                Thread.yield();
            } catch(Exception e) {
                //TODO add handling for loop errors
            }
            if(exiting) {
                // On a non-forced exit the loop releases resources and notifies the platform
                // itself; on a forced exit destroyApp has done so and waits in join.
                if(exiting && !forced) {
                    GameUtil.stop();
                    GameUtil.release();
                    setState(3);
                    notifyDestroyed();
                }
                break;
            }
        }
    }

    public void destroyApp(boolean forced) throws MIDletStateChangeException {
        GameUtil.stop();
        GameUtil.release();
        this.forced = forced;
        exiting = true;
        // Only a forced destroy blocks until the loop thread ends; otherwise the flag alone lets
        // the loop finish.
        if(forced) {
            setState(3);
            try {
                if(thread != null) {
                    thread.join();
                    thread = null;
                }
            } catch(Exception e) {
                // do nothing
            }
        }
    }

    public void pauseApp() {
        if(!paused) {
            GameUtil.onPause();
            GameUtil.stop();
            setState(0);
            paused = true;
        }
    }

    public void startApp() throws MIDletStateChangeException {
        if(initialized) {
            // Restarting the clock keeps the paused time from being measured as one long frame.
            lastTime = System.currentTimeMillis();
            resumed = true;
        } else {
            // Initialization happens later on the new thread, not here.
            if(thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    /*---------- Game Methods ----------*/

    public abstract void paint(Graphics g);

    public abstract void updateFrame(int frameTime);

    public abstract void keyPressed(int code, int type);

    public abstract void setState(int newstate);

    public abstract String[][] getScoreTables();

    public abstract String getText(int id);

    /**
     * Subclasses can override this to supply their own Menu type.
     */
    public Menu createMenu() {
        return new Menu();
    }

    /*---------- Timer Methods ----------*/

    public final void resetTiming() {
        lastTime = System.currentTimeMillis();
        frameIndex = 0;
        for(int i = 0; i < 8; i++) {
            // Eight slots of 40 ms give the sum 8 × 40 = 320, so the first average is 40.
            frameTimes[i] = 40;
        }
        avgFrameTime = 320;
    }

    // Running sum over the last 8 frames, each capped at 500 ms; returns the average
    public final int averageFrameTime() {
        long now = System.currentTimeMillis();
        int totalTime = (int) (now - lastTime);
        lastTime = now;
        // Removed and added values are both capped at 500, so the sum matches the capped buffer
        // although raw times are stored; sum 320, slot 40 and a 900 ms frame give 320 - 40 + 500 =
        // 780, and 780 >> 3 = 97.
        avgFrameTime -= Math.min(frameTimes[frameIndex], 500);
        avgFrameTime += Math.min(totalTime, 500);
        frameTimes[frameIndex] = totalTime;
        // Masking with 7 wraps the index over the eight slots.
        frameIndex = (frameIndex + 1) & 7;
        return (avgFrameTime >> 3);
    }

    public final int lastFrameTime() {
        // Reads the slot just written, wrapping from 0 to 7; the value is uncapped.
        int lastFrame = frameIndex - 1;
        if(lastFrame < 0) lastFrame = 7;
        return frameTimes[lastFrame];
    }

    public static void show(Displayable d) {
        Display.getDisplay(instance).setCurrent(d);
    }

    public static boolean openUrl(String url) {
        boolean successful = true;
        try {
            instance.platformRequest(url);
            // A successful request ends the app through the normal exit path; a failure in either
            // call returns false.
            instance.destroyApp(false);
        } catch(Exception e) {
            successful = false;
        }
        return successful;
    }

    public static void skipNextFrame() {
        skipNextTiming = true;
    }

}
