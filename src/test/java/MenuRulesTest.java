/*
 * Tests Menu on its own. list builds a label at row 0, a command item at row 1, nothing at row 2,
 * a slider at row 3 starting at 4 with a maximum of 5, and two soft keys. update returns an array
 * whose second entry is the command, or null when nothing happened.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuRulesTest {

    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    private static Menu list() {
        final Menu menu = new Menu();
        menu.init(0, 5, 0);
        menu.addLabel(0, 1, "title", null, -1);
        menu.addItem(1, 0, "first", null, 101);
        menu.addSlider(3, "volume", null, 4, 5, 106);
        menu.setSoftKey(0, 0);
        menu.setSoftKey(5, 1);
        menu.setSize(176, 208);
        return menu;
    }

    @Test
    public void theFocusSkipsLabelsAndEmptyRowsAndChoosingReturnsTheCommandOnce() {
        final Menu menu = list();
        assertEquals(1, menu.focusIndex);
        menu.keyPressed(Phone.DOWN, 0);
        assertEquals(3, menu.focusIndex);
        menu.keyPressed(Phone.DOWN, 0);
        assertEquals("wraps to the top", 1, menu.focusIndex);
        menu.keyPressed(Phone.FIRE, 0);
        // A result is handed out once: the next update returns null.
        assertArrayEquals(new int[] { 1, 101 }, menu.update(40));
        assertNull(menu.update(40));
        // With type 3, key 0 reports the focused item's command, while key 5 reports command 5.
        menu.keyPressed(0, 3);
        assertArrayEquals("the left soft item chooses too", new int[] { 1, 101 }, menu.update(40));
        menu.keyPressed(5, 3);
        assertArrayEquals(new int[] { 0, 5 }, menu.update(40));
    }

    @Test
    public void aSliderMovesWithinZeroAndItsMaxAndReportsEachChange() {
        final Menu menu = list();
        // UP from row 1 wraps to the slider at row 3.
        menu.keyPressed(Phone.UP, 0);
        menu.keyPressed(Phone.RIGHT, 0);
        assertArrayEquals(new int[] { 1, 106 }, menu.update(40));
        menu.keyPressed(Phone.RIGHT, 0);
        assertNull("already at the max", menu.update(40));
        assertEquals(5, menu.getItemValue(3));
        // Eight LEFT presses from 5 would go below zero, but the value stops at 0.
        for (int i = 0; i < 8; i++) {
            menu.keyPressed(Phone.LEFT, 0);
        }
        assertEquals(0, menu.getItemValue(3));
    }

    @Test
    public void aTextPageWrapsLongTextAndScrollsWithinIt() {
        final Menu menu = new Menu();
        menu.init(1, 1, 0);
        // Joining two long strings in one label forces wrapping on a 176x120 page.
        menu.addLabel(0, 1, GameUtil.getString(245) + " " + GameUtil.getString(253), null, -1);
        menu.setSoftKey(1, 0);
        menu.setSize(176, 120);
        final String[][] lines = (String[][]) Phone.field(Menu.class, menu, "lines");
        assertTrue(lines[0].length > 10);
        for (final String line : lines[0]) {
            // Each line leaves 8 pixels of margin.
            assertTrue(line, javax.microedition.lcdui.Font.getDefaultFont().stringWidth(line) <= 176 - 8);
        }
        menu.keyPressed(Phone.DOWN, 0);
        final int step = (Integer) Phone.field(Menu.class, menu, "scroll");
        assertTrue(step > 0);
        // A long update lets the scroll run further, up to the end that the check below relies on.
        menu.update(100000);
        final int end = (Integer) Phone.field(Menu.class, menu, "scroll");
        assertTrue(end > step);
        menu.keyPressed(Phone.DOWN, 1);
        menu.keyPressed(Phone.DOWN, 0);
        assertEquals("stops at the end", end, Phone.field(Menu.class, menu, "scroll"));
        menu.keyPressed(0, 3);
        assertArrayEquals("soft keys of a page are reported", new int[] { 0, 0 }, menu.update(40));
        menu.hide();
        assertEquals(0, Phone.field(Menu.class, menu, "scroll"));
    }
}
