/*
 * Keeps the five best scores for each score table, taking the table count from the midlet, and
 * saves them all as big-endian ints in the record "h". One table at a time is shown in a
 * scroll-only Menu. Left and right cycle through the tables, and update reports 1 once the menu
 * returns soft-key item 5.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class HighScores {
    private static final int COUNT = 5;
    private final int[][] scores;
    private final Menu menu = new Menu();
    private int table;

    public HighScores() {
        scores = new int[GameMidlet.getInstance().getScoreTables().length][COUNT];
        final byte[] data = GameUtil.loadRecord("h");
        // A short or missing record leaves the unread entries at 0, because reading stops at the
        // first failure.
        if (data != null) {
            try {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int t = 0; t < scores.length; t++) {
                    for (int i = 0; i < COUNT; i++) {
                        scores[t][i] = in.readInt();
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * count must not exceed 5.
     */
    public int[] getScores(final int table, final int count) {
        final int[] best = new int[count];
        System.arraycopy(scores[table], 0, best, 0, count);
        return best;
    }

    public void setScores(final int table, final int[] values, final String[] names) {
        final int[] best = scores[table];
        // Each value goes into the descending list before the first strictly smaller entry,
        // pushing the rest down and dropping the lowest: inserting 35 into 50,40,30,20,10 gives
        // 50,40,35,30,20. A value above no entry is discarded. Every table is then rewritten to
        // the record.
        for (int v = 0; v < values.length; v++) {
            for (int i = 0; i < COUNT; i++) {
                if (values[v] > best[i]) {
                    System.arraycopy(best, i, best, i + 1, COUNT - 1 - i);
                    best[i] = values[v];
                    break;
                }
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(out);
        try {
            for (int t = 0; t < scores.length; t++) {
                for (int i = 0; i < COUNT; i++) {
                    data.writeInt(scores[t][i]);
                }
            }
        } catch (IOException e) {
        }
        GameUtil.saveRecord("h", out.toByteArray());
    }

    public void reset(final int table) {
        this.table = table;
        final GameMidlet midlet = GameMidlet.getInstance();
        // Rebuilds the menu for the chosen table, one label per rank, with item 5 on the right
        // soft key.
        menu.init(1, COUNT, 0);
        menu.setMessage(midlet.getScoreTables()[table][0], null);
        for (int i = 0; i < COUNT; i++) {
            menu.addLabel(i, 1, (i + 1) + ". " + midlet.getText(scores[table][i]), null, -1);
        }
        menu.setSoftKey(5, 1);
        menu.setSize(GameUtil.getWidth(), GameUtil.getHeight());
        menu.show();
    }

    public void keyPressed(final int key, final int type) {
        // Only presses are checked for table switching; other event types pass to the menu with
        // their raw key.
        final int action = type == 0 ? GameUtil.getKeyAction(key) : 0;
        if (action == Canvas.KEY_NUM4 || action == Canvas.KEY_NUM6) {
            // Adding length - 1 steps back without going negative: with 3 tables, left from table
            // 0 gives table 2.
            reset((table + (action == Canvas.KEY_NUM6 ? 1 : scores.length - 1)) % scores.length);
        } else {
            menu.keyPressed(key, type);
        }
    }

    public int update(final int ms) {
        final int[] result = menu.update(ms);
        return result != null && result[1] == 5 ? 1 : 0;
    }

    public void paint(final Graphics g) {
        menu.paint(g, 0, 0);
    }
}
