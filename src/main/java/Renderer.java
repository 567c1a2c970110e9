/*
 * Draws the game's visuals with static helpers: digit strips cached from system fonts, vertical
 * gradients, brick walls with item markers, a patterned background with small stage previews, and
 * the in-play scene from shared GameData state. start and stop create and drop the background.
 * loadStep builds the field image a quarter at a time and must begin with step 0, which creates
 * it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer {
    /**
     * drawWall picks a colour by wall row, so a wall may have at most eight rows.
     */
    private static final int[] ROW_COLORS = { 0xE04040, 0xE08040, 0xE0E040, 0x40E040, 0x40E0E0, 0x4080E0, 0x8040E0, 0xE040E0 };
    /**
     * Marker colours for cell values 2 to 6, looked up at value minus 2.
     */
    private static final int[] ITEM_COLORS = { 0xFFD700, 0x00FFFF, 0x00C000, 0x2060FF, 0x000000 };

    public static final TextSprite numberFont = digits(Font.SIZE_MEDIUM);
    public static final TextSprite countdownFont = digits(Font.SIZE_LARGE);
    public static Image[][] levelImages;
    static Image background;
    private static Image field;

    private Renderer() {
    }

    /**
     * Each frame is as wide as '8', so every digit gets the same fixed width.
     */
    private static TextSprite digits(final int size) {
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
        final Image[] frames = new Image[10];
        for (int i = 0; i < 10; i++) {
            frames[i] = Image.createImage(font.charWidth('8'), font.getHeight());
            final Graphics g = frames[i].getGraphics();
            g.setFont(font);
            g.setColor(0);
            g.drawChar((char) ('0' + i), 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        return new TextSprite(frames, false);
    }

    /**
     * Colours rows from to to-1, but interpolates over the full height h, so a partial band still
     * matches the whole gradient; e.g. top 0x000020, bottom 0x202060, h 200 gives row 100 the
     * colour 0x101040.
     */
    private static void gradient(final Graphics g, final int w, final int h, final int from, final int to, final int top, final int bottom) {
        for (int y = from; y < to; y++) {
            int color = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                final int a = top >> shift & 0xFF;
                final int b = bottom >> shift & 0xFF;
                color |= (a + (b - a) * y / h) << shift;
            }
            g.setColor(color);
            g.drawLine(0, y, w, y);
        }
    }

    /**
     * Cells are row-major; each block is drawn one pixel short in both directions to leave a grid
     * line, and values above 1 add a centred square of side bh/2.
     */
    private static void drawWall(final Graphics g, final int[] wall, final int x, final int y, final int bw, final int bh) {
        for (int i = 0; i < wall.length; i++) {
            if (wall[i] == 0) {
                continue;
            }
            final int bx = x + i % GameData.COLS * bw;
            final int by = y + i / GameData.COLS * bh;
            g.setColor(ROW_COLORS[i / GameData.COLS]);
            g.fillRect(bx, by, bw - 1, bh - 1);
            if (wall[i] > 1) {
                final int s = bh / 2;
                g.setColor(ITEM_COLORS[wall[i] - 2]);
                g.fillRect(bx + (bw - s) / 2, by + (bh - 1 - s) / 2, s, s);
            }
        }
    }

    public static void drawBackground(final int w, final int h) {
        background = Image.createImage(w, h);
        final Graphics g = background.getGraphics();
        gradient(g, w, h, 0, h, 0xF0F8FF, 0x98C0E8);
        g.setColor(0xD0E0F0);
        for (int y = 0; y < h; y += 8) {
            g.drawLine(0, y, w, y);
            // Vertical joints start at x 0 or 16, depending on bit 8 of y, and repeat every 32
            // pixels, so the joints on alternate rows are staggered.
            for (int x = (y & 8) * 2; x < w; x += 32) {
                g.drawLine(x, y, x, y + 8);
            }
        }
        // The previews are built only once; each of the 22 stages samples a level at 8 by 4 pixels
        // per cell.
        if (levelImages == null) {
            levelImages = new Image[22][];
            for (int stage = 0; stage < 22; stage++) {
                final Image picture = Image.createImage(GameData.COLS * 8, GameData.ROWS * 4);
                final Graphics p = picture.getGraphics();
                p.setColor(0x000020);
                p.fillRect(0, 0, GameData.COLS * 8, GameData.ROWS * 4);
                // For example, stage 0 gives level 0 and stage 21 gives (1281+21)/22 = 59.
                drawWall(p, GameData.buildWall((stage * 61 + 21) / 22), 0, 0, 8, 4);
                levelImages[stage] = new Image[] { picture };
            }
        }
    }

    public static void start() {
        drawBackground(GameUtil.getWidth(), GameUtil.getHeight());
    }

    public static void stop() {
        background = null;
    }

    public static void setActive(final boolean active) {
        if (active) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Steps 0 to 3 each fill one quarter of the height; with h 208, step 1 fills rows 52 to 103.
     */
    public static void loadStep(final int step) {
        final int w = GameUtil.getWidth();
        final int h = GameUtil.getHeight();
        if (step == 0) {
            stop();
            field = Image.createImage(w, h);
        }
        gradient(field.getGraphics(), w, h, step * h / 4, (step + 1) * h / 4, 0x000020, 0x202060);
    }

    public static void drawGame(final Graphics g, final int w, final int h) {
        g.drawImage(field, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawWall(g, GameData.bricks, 0, GameData.top, GameData.brickW, GameData.brickH);
        final int half = GameData.paddleWidth() / 2;
        g.setColor(GameData.shieldOn ? 0x40A0FF : 0xE0E0E0);
        g.fillRect(GameData.paddleX - half, GameData.paddleY, half * 2, 4);
        g.setColor(0xFFFFFF);
        // Ball coordinates carry 8 fraction bits, hence the shift to pixels.
        g.fillArc((GameData.ballX >> 8) - GameData.BALL, (GameData.ballY >> 8) - GameData.BALL, GameData.BALL * 2, GameData.BALL * 2, 0, 360);
        final Font font = Font.getDefaultFont();
        g.setFont(font);
        g.drawString(GameUtil.format(GameUtil.getString(297), new String[] { String.valueOf(GameData.savedScore),
                String.valueOf(GameData.savedLives), String.valueOf(GameData.getTime() / 1000) }), w / 2, 1, Graphics.TOP | Graphics.HCENTER);
        if (GameData.phase < 4) {
            final String[] lines = Menu.wrap(GameUtil.getString(283 + GameData.phase), font, w - 16);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], w / 2, h / 2 + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Scales each glyph by scale/256 and anchors the text at its right edge, its centre or its
     * left edge. Pixels whose low byte is under 128 take the current colour, and the rest are
     * transparent. value must not be negative, because each character indexes a digit frame.
     */
    public static void draw(final Graphics g, final TextSprite font, final int x, final int y, final int value, final int scale,
            final boolean right, final boolean centred) {
        final String text = String.valueOf(value);
        final int sw = font.frames[0].getWidth();
        final int sh = font.frames[0].getHeight();
        // A floor of one pixel; e.g. a 9x14 glyph at scale 128 becomes 4x7.
        final int w = Math.max(1, sw * scale >> 8);
        final int h = Math.max(1, sh * scale >> 8);
        final int color = g.getColor() | 0xFF000000;
        int left = right ? x - text.length() * w : centred ? x - text.length() * w / 2 : x;
        final int top = centred ? y - h / 2 : y;
        final int[] src = new int[sw * sh];
        final int[] dst = new int[w * h];
        for (int k = 0; k < text.length(); k++) {
            font.frames[text.charAt(k) - '0'].getRGB(src, 0, sw, 0, 0, sw, sh);
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    // Nearest-pixel sampling, from source row j*sh/h and column i*sw/w.
                    dst[j * w + i] = (src[j * sh / h * sw + i * sw / w] & 0xFF) < 128 ? color : 0;
                }
            }
            g.drawImage(Image.createRGBImage(dst, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
            left += w;
        }
    }
}
