/*
 * Platform layer for the game. A full-screen canvas paints the game through the midlet, draws a
 * bottom bar holding up to two soft-key labels with icons, and forwards key events to the midlet
 * tagged 0 for press, 1 for release, 2 for auto-repeat and 3 for a soft-key item. Static helpers
 * around it load images and per-language key=value string files, map device keys to number-key
 * actions, play one sound at a time through a single Player, and read and write single-record
 * stores. flush limits drawing to one frame per 40 ms.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameUtil {
    private static final String[] LANGUAGES = { "en", "fr" };
    private static GameMidlet midlet;
    private static Screen canvas;
    private static boolean busy;
    /**
     * String id and icon per soft-key item, registered by setItem; item ids index these arrays, so
     * they must stay below 25.
     */
    private static final int[] itemStrings = new int[25];
    private static final Image[] itemImages = new Image[25];
    /**
     * Item shown on the left (0) and right (1) of the bar, or -1 for an empty side; labels holds
     * the matching resolved text.
     */
    private static final int[] sideItems = { -1, -1 };
    private static final String[] labels = new String[2];
    private static Hashtable strings = new Hashtable();
    private static String[][] languageTable;
    private static int language;
    private static int music;
    private static int sfx;
    private static Player player;
    /**
     * When false, saveRecord skips every write; loads are unaffected.
     */
    private static boolean saving = true;
    private static long lastFlush;

    /**
     * Canvas that hands painting and keys to the midlet and produces key auto-repeat from the
     * frame times fed to setFrameTime.
     */
    static final class Screen extends Canvas {
        private int heldKey;
        private boolean held;
        private int heldTime;

        Screen() {
            setFullScreenMode(true);
        }

        protected void paint(final Graphics g) {
            // Nothing is drawn until setBusy(true).
            if (!busy) {
                return;
            }
            midlet.paint(g);
            final Font font = Font.getDefaultFont();
            final int bar = getBarHeight();
            // The bar sits at the bottom, getBarHeight tall, drawn over the game image.
            final int y = getHeight() - bar;
            g.setFont(font);
            g.setColor(0x202040);
            g.fillRect(0, y, getWidth(), bar);
            g.setColor(0xFFFFFF);
            for (int side = 0; side < 2; side++) {
                if (labels[side] == null) {
                    continue;
                }
                final int anchor = Graphics.TOP | (side == 0 ? Graphics.LEFT : Graphics.RIGHT);
                int x = side == 0 ? 2 : getWidth() - 2;
                final Image image = sideItems[side] >= 0 ? itemImages[sideItems[side]] : null;
                if (image != null) {
                    g.drawImage(image, x, y + 1, anchor);
                    // The text moves past the icon with a 2 px gap: rightward on the left side,
                    // leftward on the right side.
                    x += side == 0 ? image.getWidth() + 2 : -image.getWidth() - 2;
                }
                g.drawString(labels[side], x, y + 1, anchor);
            }
        }

        protected void keyPressed(final int code) {
            // Codes -6 and -7 are treated as the left and right bar keys. They send the item shown
            // on that side, or nothing for an empty side, and never start auto-repeat.
            final int side = code == -6 ? 0 : code == -7 ? 1 : -1;
            if (side >= 0) {
                if (sideItems[side] >= 0) {
                    midlet.keyPressed(sideItems[side], 3);
                }
                return;
            }
            heldKey = code;
            held = true;
            heldTime = 0;
            midlet.keyPressed(code, 0);
        }

        protected void keyReleased(final int code) {
            // Releasing any non-bar key stops auto-repeat.
            if (code != -6 && code != -7) {
                held = false;
                midlet.keyPressed(code, 1);
            }
        }

        public void setFrameTime(final int ms) {
            // The first repeat fires once the key has been held for more than 400 ms. Subtracting
            // 100 brings the next repeat about 100 ms later: with 50 ms frames, repeats come at
            // 450, 550 and 650 ms.
            if (held) {
                heldTime += ms;
                if (heldTime > 400) {
                    heldTime -= 100;
                    midlet.keyPressed(heldKey, 2);
                }
            }
        }
    }

    private GameUtil() {
    }

    /*---------- Display ----------*/

    public static void init(final GameMidlet m) {
        midlet = m;
        canvas = new Screen();
    }

    public static void setBusy(final boolean b) {
        busy = b;
        // The canvas is shown only when busy is switched on; switching it off just stops painting.
        if (b) {
            GameMidlet.show(canvas);
        }
    }

    public static void beginFrame() {
        // Reloads the string table of the current language from its resource at every frame start.
        setLanguage(language);
    }

    public static void flush() {
        canvas.repaint();
        canvas.serviceRepaints();
        // Sleeps for whatever remains of 40 ms since the previous flush, so fast frames are held
        // to about 25 per second and slow ones get no extra delay.
        final long wait = lastFlush + 40 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
        }
        lastFlush = System.currentTimeMillis();
    }

    /**
     * The canvas also serves as the frame-time source for key repeat, through setFrameTime.
     */
    public static Screen getTimer() {
        return canvas;
    }

    public static void onPause() {
        // Forgets the held key so no repeats fire after a pause.
        canvas.held = false;
    }

    public static int getWidth() {
        return canvas.getWidth();
    }

    public static int getHeight() {
        return canvas.getHeight();
    }

    public static int getScreenWidth() {
        return getWidth();
    }

    public static int getScreenHeight() {
        return getHeight();
    }

    static int getBarHeight() {
        // GameData and Menu use this same height to keep their layouts clear of the bar.
        return Font.getDefaultFont().getHeight() + 2;
    }

    public static Image loadImage(final int id) {
        try {
            // Images are resources named by id, so id 7 loads "/7.png"; the result is null when
            // the resource cannot be read.
            return Image.createImage("/" + id + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /*---------- Keys ----------*/

    public static int getKeyAction(final int code) {
        // Game actions become number-key codes, so callers only compare against KEY_NUM2/4/5/6/8.
        // A code with no game action, or one that getGameAction rejects, comes back unchanged.
        int action = 0;
        try {
            action = canvas.getGameAction(code);
        } catch (Exception e) {
        }
        switch (action) {
            case Canvas.UP: return Canvas.KEY_NUM2;
            case Canvas.LEFT: return Canvas.KEY_NUM4;
            case Canvas.FIRE: return Canvas.KEY_NUM5;
            case Canvas.RIGHT: return Canvas.KEY_NUM6;
            case Canvas.DOWN: return Canvas.KEY_NUM8;
            default: return code;
        }
    }

    public static int getAction(final int code) {
        return getKeyAction(code);
    }

    /*---------- Soft keys ----------*/

    public static void setItem(final int item, final int stringId, final Image image, final int type) {
        itemStrings[item] = stringId;
        itemImages[item] = image;
    }

    public static void setHeader(final int item, final int stringId, final Image image, final int type) {
        setItem(item, stringId, image, type);
    }

    public static void setSoftKey(final int item, final int side) {
        sideItems[side] = item;
        // The label is looked up in the current string table at this moment, so setItem must have
        // registered the item first, and a later language change does not update it.
        labels[side] = getString(itemStrings[item]);
    }

    public static void clearSoftKeys() {
        sideItems[0] = sideItems[1] = -1;
        labels[0] = labels[1] = null;
    }

    public static void setSoftKeyLabel(final int side, final String text) {
        labels[side] = text;
    }

    /*---------- Strings ----------*/

    private static Hashtable loadStrings(final int lang) {
        // Parses UTF-8 lines of the form id=text from /en.txt or /fr.txt. The key is everything
        // before the first '=' and the value is the rest, trimmed, so "12=Play\r" gives "12" and
        // "Play". Lines with no '=', or starting with '=', are skipped; the eq < end test rejects
        // an '=' found on a later line. A read failure returns an empty table.
        final Hashtable table = new Hashtable();
        try {
            final InputStream in = GameUtil.class.getResourceAsStream("/" + LANGUAGES[lang] + ".txt");
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            final String text = new String(out.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                final int eq = text.indexOf('=', start);
                if (eq > start && eq < end) {
                    table.put(text.substring(start, eq), text.substring(eq + 1, end).trim());
                }
                start = end + 1;
            }
        } catch (IOException e) {
        }
        return table;
    }

    public static String getString(final int id) {
        // Returns null when the id is absent from the current language.
        return (String) strings.get(String.valueOf(id));
    }

    public static String format(final String pattern, final String[] args) {
        // Replaces the first occurrence of each {i}, in index order: "Level {0} of {1}" with "3"
        // and "60" yields "Level 3 of 60". Placeholders with no matching argument are left as
        // written.
        final StringBuffer sb = new StringBuffer(pattern);
        for (int i = 0; i < args.length; i++) {
            final String key = "{" + i + "}";
            final int at = sb.toString().indexOf(key);
            if (at >= 0) {
                sb.delete(at, at + key.length());
                sb.insert(at, args[i]);
            }
        }
        return sb.toString();
    }

    public static String[][] getLanguageTable() {
        // Built once and cached: every language file is parsed, and two fixed string ids are kept
        // for each language.
        if (languageTable == null) {
            languageTable = new String[LANGUAGES.length][];
            for (int i = 0; i < LANGUAGES.length; i++) {
                final Hashtable table = loadStrings(i);
                languageTable[i] = new String[] { (String) table.get("388"), (String) table.get("328") };
            }
        }
        return languageTable;
    }

    public static int getLanguage() {
        return language;
    }

    public static void setLanguage(final int lang) {
        language = lang;
        strings = loadStrings(lang);
    }

    /*---------- Application properties ----------*/

    public static String getAppProperty(final int n) {
        // Descriptor properties carry a prefix, so n = 2 reads "DCWall-2".
        return midlet.getAppProperty("DCWall-" + n);
    }

    /*---------- Sound ----------*/

    public static int getMusic() {
        return music;
    }

    public static void setMusic(final int volume) {
        music = volume;
        applyVolume();
    }

    public static int getSfx() {
        return sfx;
    }

    public static void setSfx(final int volume) {
        sfx = volume;
    }

    private static void applyVolume() {
        // Music level n becomes VolumeControl level n*20, so 5 gives the maximum of 100. Any
        // failure, including having no player, is ignored.
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(music * 20);
        } catch (Exception e) {
        }
    }

    public static void playSound(final int id, final int loops) {
        // Closing the previous player first keeps at most one sound alive. When music is 0 nothing
        // is created, so every sound played here is skipped.
        release();
        if (music == 0) {
            return;
        }
        try {
            player = Manager.createPlayer(GameUtil.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
            player.realize();
            // A loop count of -1 repeats until stopped, which is how GameData plays stage music.
            player.setLoopCount(loops);
            applyVolume();
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                // stop keeps the player for a later start, while release closes it.
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public static void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /*---------- Records ----------*/

    public static void setSaving(final boolean on) {
        saving = on;
    }

    public static void saveRecord(final String name, final byte[] data) {
        if (!saving) {
            return;
        }
        try {
            // Each store holds its data in one record: the first save adds it, and later saves
            // overwrite record 1, the id RMS gives to the first record. Errors are ignored.
            final RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static byte[] loadRecord(final String name) {
        try {
            // Opening without create fails for a missing store, which then returns null just like
            // an empty one.
            final RecordStore store = RecordStore.openRecordStore(name, false);
            final byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static HighScores getHighScores() {
        // A new instance reloads the scores from the record store on every call.
        return new HighScores();
    }

    public static MenuManager getMenuManager() {
        return new MenuManager();
    }
}
