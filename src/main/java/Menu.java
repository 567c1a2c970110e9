/*
 * Lays out, scrolls and draws a vertical list of rows under an optional title sprite and a wrapped
 * bold header, and turns key events into results that update hands out. Rows are built with
 * addItem, addLabel and addSlider; setSize then wraps their text to the width and measures them,
 * and paint relies on that measurement, so setSize must run after rows change and before painting.
 * Type 0 is a focus list in which up and down move between items and sliders, fire chooses, and
 * left and right adjust sliders. Any other type only scrolls, and type 2 also drops the bottom bar
 * and draws a bordered box with short content centred.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
    private static final int MARGIN = 4;
    /**
     * Only ITEM and SLIDER rows can take focus; EMPTY rows take no space.
     */
    private static final int EMPTY = 0, ITEM = 1, LABEL = 2, SLIDER = 3;

    /**
     * Static fields shared by every menu: a style equal to defaultStyle paints plain white, other
     * styles use drawBackground, and scrollDirection drives continuous scrolling.
     */
    public static int defaultStyle = 1;
    public static int scrollDirection;
    public static TextSprite cursorLeft;
    public static TextSprite cursorRight;
    public static TextSprite cursorUp;
    public static TextSprite cursorDown;
    public static TextSprite selectSprite;
    public static TextSprite cancelSprite;

    public int focusIndex;
    public int style;
    /**
     * spacing is the line height in percent (100 for single spacing); an alignment of 0 centres
     * lines and any other value left-aligns them.
     */
    public int spacing = 100;
    public int alignment = 1;

    private int type;
    private String header;
    private Image headerImage;
    private TextSprite title;
    private int[] kinds;
    private String[] texts;
    private TextSprite[] sprites;
    private Image[][] images;
    private int[] commands;
    private int[] values;
    private int[] maxes;
    private String[][] lines;
    private String[] headerLines;
    private int width;
    private int height;
    private int headerHeight;
    private int view;
    private int total;
    private int scroll;
    /**
     * Soft-key item ids for the left and right sides, -1 for none.
     */
    private final int[] keys = new int[2];
    /**
     * Pending event {kind, value}: kind 1 carries the command of a chosen item or a changed
     * slider, and kind 0 a soft-key item id. update hands it out once.
     */
    private int[] result;

    /*---------- Building ----------*/

    public void init(final int type, final int rows, final int flags) {
        this.type = type;
        // Discards all rows; rows are indexed from 0, and any row left unfilled stays EMPTY.
        kinds = new int[rows];
        texts = new String[rows];
        sprites = new TextSprite[rows];
        images = new Image[rows][];
        commands = new int[rows];
        values = new int[rows];
        maxes = new int[rows];
        lines = new String[rows][];
        header = null;
        headerImage = null;
        title = null;
        keys[0] = keys[1] = -1;
        result = null;
        hide();
    }

    public void setLayout(final int type, final int rows, final int flags) {
        init(type, rows, flags);
    }

    public void setMessage(final String text, final Image image) {
        header = text;
        headerImage = image;
    }

    public void setHeader(final String text, final Image image) {
        setMessage(text, image);
    }

    public void setTitle(final String text, final TextSprite sprite, final int n) {
        // A title replaces the header text and also sets the sprite drawn above it.
        header = text;
        title = sprite;
    }

    public void addItem(final int row, final int col, final String text, final TextSprite sprite, final int command) {
        kinds[row] = ITEM;
        texts[row] = text;
        sprites[row] = sprite;
        commands[row] = command;
    }

    public void addLabel(final int row, final int col, final String text, final Image[] rowImages, final int command) {
        kinds[row] = LABEL;
        texts[row] = text;
        images[row] = rowImages;
        commands[row] = command;
    }

    public void addRow(final int row, final int col, final String text, final Image[] rowImages, final int command) {
        addLabel(row, col, text, rowImages, command);
    }

    /**
     * A slider reports its command each time its value changes.
     */
    public void addSlider(final int row, final String text, final TextSprite sprite, final int value, final int max, final int command) {
        addItem(row, 0, text, sprite, command);
        kinds[row] = SLIDER;
        values[row] = value;
        maxes[row] = max;
    }

    public void setMusicLevel(final int row, final int value) {
        values[row] = value;
    }

    public void setToggle(final int row, final int value) {
        setMusicLevel(row, value);
    }

    public int getItemValue(final int row) {
        return values[row];
    }

    public void setSoftKey(final int item, final int side) {
        keys[side] = item;
    }

    public void setKey(final int item, final int side) {
        setSoftKey(item, side);
    }

    public void setSize(final int w, final int h) {
        width = w;
        height = h;
        final Font font = Font.getDefaultFont();
        // Header lines use the bold font and the width left after the margins and the header
        // image.
        headerLines = wrap(header, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), w - 2 * MARGIN - imageWidth(headerImage));
        headerHeight = Math.max(headerLines.length * lineHeight(), headerImage == null ? 0 : headerImage.getHeight());
        if (title != null) {
            headerHeight += title.frames[0].getHeight() + MARGIN;
        }
        // The rows get whatever height remains below the header, minus the bottom bar except in
        // type 2 dialogs.
        view = h - headerHeight - (type == 2 ? 0 : GameUtil.getBarHeight());
        total = 0;
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] != EMPTY) {
                lines[i] = wrap(texts[i], font, w - 2 * MARGIN - iconWidth(i));
                total += rowHeight(i);
            }
        }
        // Any layout change resets the focus to the first selectable row and scrolls back to the
        // top.
        hide();
    }

    /*---------- Showing ----------*/

    public void show() {
        // Both bar slots are cleared first, so a side this menu leaves at -1 shows nothing.
        GameUtil.clearSoftKeys();
        for (int side = 0; side < 2; side++) {
            if (keys[side] >= 0) {
                GameUtil.setSoftKey(keys[side], side);
            }
        }
    }

    public void activate() {
        show();
    }

    public void hide() {
        focusIndex = -1;
        // Searching forward from -1 lands on the first ITEM or SLIDER, or on -1 when there is
        // none.
        focusIndex = next(1);
        scroll = 0;
    }

    /*---------- Input ----------*/

    public void keyPressed(final int key, final int keyType) {
        // Soft-key events: in a focus list the left soft key chooses the focused row like fire;
        // every other soft key becomes the result {0, item}.
        if (keyType == 3) {
            if (type == 0 && key == keys[0]) {
                choose();
            } else {
                result = new int[] { 0, key };
            }
            return;
        }
        // A release stops the continuous scrolling started by a press.
        if (keyType == 1) {
            scrollDirection = 0;
            return;
        }
        final int action = GameUtil.getKeyAction(key);
        if (type != 0) {
            // Scroll views move one line per press, then keep moving in update until the key is
            // released.
            if (keyType == 0 && (action == Canvas.KEY_NUM2 || action == Canvas.KEY_NUM8)) {
                scrollDirection = action == Canvas.KEY_NUM2 ? -1 : 1;
                scrollBy(scrollDirection * lineHeight());
            }
        } else if (action == Canvas.KEY_NUM5 && keyType == 0) {
            choose();
        } else if (action == Canvas.KEY_NUM2 || action == Canvas.KEY_NUM8) {
            final int n = next(action == Canvas.KEY_NUM2 ? -1 : 1);
            if (n >= 0) {
                focusIndex = n;
                showFocus();
            }
        } else if ((action == Canvas.KEY_NUM4 || action == Canvas.KEY_NUM6) && focusIndex >= 0 && kinds[focusIndex] == SLIDER) {
            // The slider value is clamped to 0..max and reported only when it changes, so pressing
            // left at 0 does nothing.
            final int value = Math.max(0, Math.min(maxes[focusIndex], values[focusIndex] + (action == Canvas.KEY_NUM4 ? -1 : 1)));
            if (value != values[focusIndex]) {
                values[focusIndex] = value;
                result = new int[] { 1, commands[focusIndex] };
            }
        }
    }

    private void choose() {
        // Labels and sliders cannot be chosen.
        if (focusIndex >= 0 && kinds[focusIndex] == ITEM) {
            result = new int[] { 1, commands[focusIndex] };
        }
    }

    public int[] update(final int ms) {
        if (focusIndex >= 0 && sprites[focusIndex] != null) {
            sprites[focusIndex].update(ms);
        }
        if (type != 0 && scrollDirection != 0) {
            // Continuous scrolling moves ms/4 px per frame, so 10 px for a 40 ms frame.
            scrollBy(scrollDirection * ms / 4);
        }
        final int[] r = result;
        result = null;
        return r;
    }

    private int next(final int dir) {
        for (int step = 1; step <= kinds.length; step++) {
            // Adding twice the row count keeps the index non-negative, since focusIndex is at
            // least -1: with 5 rows, stepping up from row 0 gives (0 - 1 + 10) % 5 = 4. When no
            // other row qualifies, the last step comes back to the current row.
            final int i = (focusIndex + dir * step + kinds.length * 2) % kinds.length;
            if (kinds[i] == ITEM || kinds[i] == SLIDER) {
                return i;
            }
        }
        return -1;
    }

    private void scrollBy(final int dy) {
        // When the content is shorter than the viewport the upper bound goes negative, and max
        // pins scroll at 0.
        scroll = Math.max(0, Math.min(total - view, scroll + dy));
    }

    private void showFocus() {
        // Scrolls only as far as needed to bring the focused row fully into view, using the summed
        // heights of the rows above it.
        int top = 0;
        for (int i = 0; i < focusIndex; i++) {
            top += rowHeight(i);
        }
        if (top < scroll) {
            scroll = top;
        } else if (top + rowHeight(focusIndex) > scroll + view) {
            scroll = top + rowHeight(focusIndex) - view;
        }
    }

    /*---------- Layout ----------*/

    private static int lineHeight() {
        return Font.getDefaultFont().getHeight();
    }

    private static int imageWidth(final Image image) {
        return image == null ? 0 : image.getWidth() + MARGIN;
    }

    private int iconWidth(final int row) {
        return sprites[row] == null ? 0 : sprites[row].getWidth() + MARGIN;
    }

    private int rowHeight(final int row) {
        if (kinds[row] == EMPTY) {
            return 0;
        }
        // Height is the wrapped line count times the line height scaled by spacing, at least the
        // sprite height, plus the image strip, plus one bar line for sliders, plus 2. Two 14 px
        // lines in a slider row give 28 + 14 + 2 = 44.
        int h = lines[row].length * lineHeight() * spacing / 100;
        if (sprites[row] != null) {
            h = Math.max(h, sprites[row].frames[0].getHeight());
        }
        if (images[row] != null) {
            h += imagesHeight(row) + MARGIN;
        }
        if (kinds[row] == SLIDER) {
            h += lineHeight();
        }
        return h + 2;
    }

    private int imagesHeight(final int row) {
        int h = 0;
        for (int i = 0; i < images[row].length; i++) {
            h = Math.max(h, images[row][i].getHeight());
        }
        return h;
    }

    /**
     * Greedy wrap: each line extends while the characters from start to end fit in w, remembering
     * the last space, and breaks there if text remains. A character wider than w still gets a
     * one-character line, so the loop always advances. With room for four characters, "ab cd"
     * becomes "ab" and "cd". A null text gives an empty array.
     */
    static String[] wrap(final String text, final Font font, final int w) {
        final Vector out = new Vector();
        int start = 0;
        while (text != null && start < text.length()) {
            int end = start;
            int space = -1;
            while (end < text.length() && font.substringWidth(text, start, end - start + 1) <= w) {
                if (text.charAt(end) == ' ') {
                    space = end;
                }
                end++;
            }
            if (end < text.length() && space > start) {
                end = space;
            }
            if (end == start) {
                end++;
            }
            out.addElement(text.substring(start, end).trim());
            start = end;
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
        final String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    /*---------- Drawing ----------*/

    public static void drawBackground(final Graphics g) {
        // Uses Renderer.background when it is set, otherwise a light blue fill.
        if (Renderer.background != null) {
            g.drawImage(Renderer.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0xC8DCF0);
            g.fillRect(0, 0, GameUtil.getWidth(), GameUtil.getHeight());
        }
    }

    public void paint(final Graphics g, final int x, final int y) {
        if (type == 2) {
            g.setColor(0xFFFFFF);
            g.fillRect(x, y, width, height);
            g.setColor(0);
            g.drawRect(x, y, width - 1, height - 1);
        } else if (style == defaultStyle) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameUtil.getWidth(), GameUtil.getHeight());
        } else {
            drawBackground(g);
        }
        final Font font = Font.getDefaultFont();
        int top = y;
        if (title != null) {
            // The title and row sprites are given their vertical middle as y.
            title.paint(g, x + (width - title.getWidth()) / 2, top + title.frames[0].getHeight() / 2);
            top += title.frames[0].getHeight() + MARGIN;
        }
        if (headerImage != null) {
            g.drawImage(headerImage, x + MARGIN, top, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        for (int i = 0; i < headerLines.length; i++) {
            g.drawString(headerLines[i], x + MARGIN + imageWidth(headerImage), top + i * lineHeight(), Graphics.TOP | Graphics.LEFT);
        }
        // Rows start below the full header height measured by setSize.
        top = y + headerHeight;
        g.setFont(font);
        // Rows are clipped to the viewport and shifted up by scroll; the clip goes back to the
        // whole screen before the arrows are drawn.
        g.setClip(x, top, width, view);
        int rowY = top - scroll;
        // Dialogs centre short content vertically.
        if (type == 2 && total < view) {
            rowY += (view - total) / 2;
        }
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] != EMPTY) {
                paintRow(g, i, x, rowY);
                rowY += rowHeight(i);
            }
        }
        g.setClip(0, 0, GameUtil.getWidth(), GameUtil.getHeight());
        // The arrows appear only when more content lies above or below.
        if (scroll > 0 && cursorUp != null) {
            cursorUp.paint(g, x + width - cursorUp.getWidth(), top + MARGIN);
        }
        if (scroll < total - view && cursorDown != null) {
            cursorDown.paint(g, x + width - cursorDown.getWidth(), top + view - MARGIN);
        }
    }

    public void draw(final Graphics g, final int x, final int y) {
        paint(g, x, y);
    }

    private void paintRow(final Graphics g, final int row, final int x, final int y) {
        final int h = rowHeight(row);
        final boolean focused = row == focusIndex;
        if (focused) {
            g.setColor(0xFFCC00);
            g.fillRect(x + 1, y, width - 2, h);
            if (selectSprite != null) {
                selectSprite.paint(g, x + 1, y + h / 2);
            }
        }
        g.setColor(0);
        int left = x + MARGIN;
        if (sprites[row] != null) {
            sprites[row].paint(g, left, y + h / 2);
            left += iconWidth(row);
        }
        int lineY = y + 1;
        if (images[row] != null) {
            // Starting at the centre and subtracting half of each width centres the whole strip of
            // images.
            int imageX = x + width / 2;
            for (int i = 0; i < images[row].length; i++) {
                imageX -= images[row][i].getWidth() / 2;
            }
            for (int i = 0; i < images[row].length; i++) {
                g.drawImage(images[row][i], imageX, lineY, Graphics.TOP | Graphics.LEFT);
                imageX += images[row][i].getWidth();
            }
            lineY += imagesHeight(row) + MARGIN;
        }
        final int step = lineHeight() * spacing / 100;
        for (int i = 0; i < lines[row].length; i++) {
            if (alignment == 0) {
                // The line is centred between the text start and the right margin.
                g.drawString(lines[row][i], left + (x + width - MARGIN - left) / 2, lineY, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(lines[row][i], left, lineY, Graphics.TOP | Graphics.LEFT);
            }
            lineY += step;
        }
        if (kinds[row] == SLIDER) {
            // The bar spans the row between the optional left and right arrows, and its fill is
            // proportional: a width of 100 with value 3 of max 5 fills 60 px.
            final int barX = left + (cursorLeft == null ? 0 : cursorLeft.getWidth() + MARGIN);
            final int barW = x + width - MARGIN - barX - (cursorRight == null ? 0 : cursorRight.getWidth() + MARGIN);
            g.drawRect(barX, lineY + 2, barW, lineHeight() - 6);
            g.fillRect(barX, lineY + 2, barW * values[row] / maxes[row], lineHeight() - 6);
            // The arrows are drawn only on the focused slider, and only when both are set.
            if (focused && cursorLeft != null && cursorRight != null) {
                cursorLeft.paint(g, left, lineY + lineHeight() / 2);
                cursorRight.paint(g, barX + barW + MARGIN, lineY + lineHeight() / 2);
            }
        }
    }
}
