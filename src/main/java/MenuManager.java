/*
 * Builds a one-page message menu and passes on its results. openMenu fills the Menu with a title,
 * one label and two soft keys, and the next update shows it before polling it. A result whose
 * command is 4 also turns saving off.
 */
import javax.microedition.lcdui.Graphics;

public class MenuManager {
    private final Menu menu = new Menu();
    private boolean opened;

    public String getTitle() {
        return GameUtil.getString(342);
    }

    public boolean openMenu(final int mode) {
        // With mode 2, an existing "g" record means no page is opened and false is returned.
        if (mode == 2 && GameUtil.loadRecord("g") != null) {
            return false;
        }
        menu.init(1, 1, 0);
        menu.setMessage(getTitle(), null);
        menu.addLabel(0, 1, GameUtil.getString(343), null, -1);
        menu.setSoftKey(3, 0);
        menu.setSoftKey(4, 1);
        menu.setSize(GameUtil.getWidth(), GameUtil.getHeight());
        opened = true;
        return true;
    }

    public int update(final int ms) {
        if (opened) {
            opened = false;
            menu.show();
        }
        final int[] result = menu.update(ms);
        if (result == null) {
            return 0;
        }
        if (result[1] == 4) {
            GameUtil.setSaving(false);
        }
        return result[1];
    }

    public void keyPressed(final int key, final int type) {
        menu.keyPressed(key, type);
    }

    public void paint(final Graphics g) {
        menu.paint(g, 0, 0);
    }
}
