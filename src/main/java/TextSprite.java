/*
 * Loads images by numeric id through one shared cache and builds frame arrays from them, either
 * from a list of ids or by slicing one horizontal strip into square frames. A TextSprite instance
 * steps through such an array in 100 ms ticks, wrapping or holding on the last frame, and paints
 * the current frame left-aligned and vertically centred.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextSprite {
    /**
     * Keys are the id as a decimal string; entries stay until resetCache clears them.
     */
    private static final Hashtable cache = new Hashtable();

    Image[] frames;
    private final boolean loop;
    private int frame;
    private int time;

    public TextSprite(final Image[] frames, final boolean loop) {
        this.frames = frames;
        this.loop = loop;
    }

    private static Image image(final int id) {
        final String key = String.valueOf(id);
        Image image = (Image) cache.get(key);
        if (image == null) {
            image = GameUtil.loadImage(id);
            cache.put(key, image);
        }
        return image;
    }

    public static Image[] createSprite(final int[] ids) {
        final Image[] frames = new Image[ids.length];
        for (int i = 0; i < ids.length; i++) {
            frames[i] = image(ids[i]);
        }
        return frames;
    }

    public static Image[] loadSprite(final int id) {
        final Image strip = image(id);
        final int size = strip.getHeight();
        // Frames are squares as wide as the strip is high, so a 64x16 strip yields four 16x16
        // frames, while a strip under two squares wide is returned whole.
        final int count = strip.getWidth() / size;
        if (count < 2) {
            return new Image[] { strip };
        }
        final Image[] frames = new Image[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Image.createImage(strip, i * size, 0, size, size, 0);
        }
        return frames;
    }

    public static void resetCache() {
        cache.clear();
    }

    public void update(final int ms) {
        time += ms;
        // A large step advances several frames at once: 250 ms moves two frames and keeps 50 ms
        // for the next call.
        while (time >= 100) {
            time -= 100;
            if (frame < frames.length - 1) {
                frame++;
            } else if (loop) {
                frame = 0;
            }
        }
    }

    public void paint(final Graphics g, final int x, final int y) {
        g.drawImage(frames[frame], x, y, Graphics.LEFT | Graphics.VCENTER);
    }

    public int getWidth() {
        return frames[0].getWidth();
    }

    public int getOffset() {
        // Ignores the sprite's own state and cycles 0 to 3 from the clock, changing every 100 ms.
        return (int) (System.currentTimeMillis() / 100 % 4);
    }

    public void setNumber(final int n) {
        // Wraps the index, so 5 on a three-frame sprite selects frame 2.
        frame = n % frames.length;
    }

    public void release() {
        frames = null;
    }
}
