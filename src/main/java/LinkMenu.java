/*
 * Shows a carousel of link pages built from an application property, letting the player step
 * between them and open a link through the platform. initItems must run first: it parses the
 * property, builds one page per real entry plus a no-link and an error menu, and loads the arrow
 * images. handleInput then acts on selections, with index choosing the page or -1 for error and -2
 * for no link. keyPressed moves index, and paint draws the page between animated arrows. A result
 * of 1 or 2 clears items, so initItems is needed again before the next use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkMenu implements Runnable {
	
	private static Menu current;
	private static Menu[] items;
    private static String url;
	
	private static int index = 0;
	private static int savedIndex = 0;
    public static int tick = 0;
    
	private static String[] links = null;
	private static String[] labels = null;
	private static Menu errorMenu = null;
	private static Menu noLinkMenu = null;
	private static Image leftArrow = null;
	private static Image rightArrow = null;

	public static int handleInput(int key) {
		GameMidlet.skipNextFrame();
		int result = 0;
		
        // Accumulates the argument; paint turns it into the arrow offset.
        tick+=key;
		// With no real links, including an absent property, the menu leaves at once with 2.
		if(links.length == 0) return 2;
		Menu next = null;
		if(index >= 0) {
			next = items[index];
		} else if(index == -1) {
			next = errorMenu;
		} else if(index == -2) {
			next = noLinkMenu;
		}
		// A changed index, from keyPressed or below, is only activated here on a later call.
		if(current != null && current == next) {
			int[] selection = current.update(key);
			if(selection != null) {
				// Selecting on the no-link menu returns to the saved page; on the error menu it
				// ends with 2.
				if(index < 0) {
					if(index == -2) {
						index = savedIndex;
					} else {
						result = 2;
					}
				} else if(selection[1] == 5) {
					result = 2;
				} else { 
					url = links[index];
					// An empty entry in the property gives a null link, which shows the no-link
					// menu and remembers the page to return to.
					if(url == null) {
						savedIndex = index;
						index = -2;
					} else {
						// On success openUrl has also started the app's exit.
						if(GameMidlet.openUrl(url)) result = 1;
						else index = -1;
					}
				}
			}
		} else {
            current = next;
			current.activate();
		}
		if(result != 0) {
			// Declare this menu "dirty" and needing to be reloaded
			index = 0; GameUtil.clearSoftKeys(); current = null; items = null;
		}
		return result;
	}

	public static void paint(Graphics g) {
		if(index < 0) {
			if(index == -1) errorMenu.draw(g, 0, 0);
			if(index == -2) noLinkMenu.draw(g, 0, 0);
			return;
		}
		if(current != null) {
			// The page is shifted right by the arrow width plus a 5 pixel margin.
			current.draw(g, rightArrow.getWidth()+5, 0);
			if(index == -1) return;
			if(links.length > 1) {
                // The offset cycles 0 to 4; tick 130 gives 130 / 40 = 3, then 3 % 5 = 3, so each
                // arrow sits 3 pixels further out.
                int speed = tick / 40;
                speed = speed % 5;
				g.drawImage(leftArrow, 5 - speed, GameUtil.getScreenHeight() / 2, Graphics.LEFT|Graphics.VCENTER);
				g.drawImage(rightArrow, GameUtil.getScreenWidth() - 5 + speed, GameUtil.getScreenHeight() / 2, Graphics.RIGHT|Graphics.VCENTER);
			}
		}
	}

	public static void keyPressed(int code, int type) {
		if(current != null) {
			if(items != null) {
				int action = 0;
				// Only key type 0 is mapped to an action; KEY_NUM4 and KEY_NUM6 step back and
				// forward, wrapping at both ends.
				if(type == 0) action = GameUtil.getAction(code);
				if(index >= 0) {
					if(action == Canvas.KEY_NUM4) {
						index--;
						if(index < 0) index = items.length - 1;
					} else
						if(action == Canvas.KEY_NUM6) {
							index++;
							if(index > items.length - 1) index = 0;
						}
				}
			}
			current.keyPressed(code, type);
		}
	}

	public final void run() {
		// Opens the last selected url and switches to the error menu if the request fails.
		if(!GameMidlet.openUrl(url)) {
			index = -1;
		}
	}

	private static String[] loadLinks() {
		// Entries are separated by "!.!"; a "none" entry gets no page and an empty entry becomes a
		// page without a link.
		String s = GameUtil.getAppProperty(5);
		if(s == null) s = "none";
		
		int count = 0, total = 0, start = 0, end = 0;
		
		// First pass counts all entries in total and non-"none" ones in count, stopping at the
		// last entry, which has no separator; "a!.!none!.!b" gives total 3, count 2.
		while(start < s.length()) {
			total++;
			if(s.startsWith("none!.!",start) || s.substring(start).equals("none")) {
				start += "none".length() + "!.!".length();
			} else {
				count++;
				end = s.indexOf("!.!",start);
				if(end != -1) {
					start = end + "!.!".length();
				} else {
					break;
				}
			}
		}
		
		if(count == 0) { 
			labels = links = new String[] {};
			return links;
		}
		labels = new String[total];
		// Second pass copies each entry into labels, writing "nolink" for an empty one; the
		// example gives "a", "none", "b".
		for(int k = start = 0; k < labels.length; k++) {
			end = s.indexOf("!.!", start);
			if(end == -1) end = s.length();
			if(start < end) {
				labels[k] = s.substring(start, end);
			} else {
				labels[k] = "nolink";
			}
			start = end + "!.!".length();
		}
		links = new String[count];
		// nonstringcount shifts later links down past each "none" label, so "a" and "b" land at 0
		// and 1.
		for(int k = 0, nonstringcount = 0; k < labels.length; k++) {
			if(!"none".equals(labels[k])) {
				if("nolink".equals(labels[k])) {
					links[k-nonstringcount] = null;
				} else {
					// Real links get fixed query parameters plus app property 2 and the string
					// with id 389.
					links[k-nonstringcount] = labels[k] + "&aid=" + "1030" + "&clk=" + "0" + "&car=" + GameUtil.getAppProperty(2) + "&lng=" + GameUtil.getString(389);
				}
			} else {
				//don't process non existing links
				nonstringcount++;
			}
		}
		return links;
	}

	// NOTE: The number of labels MUST be equal to the number of items in linkData
	public static void initItems(String[] labelsStrings, Image[] icons, String[] blurbs, Image[] subIcons) {
		//init images and image members
		LinkMenu.leftArrow = GameUtil.loadImage(65550);
		LinkMenu.rightArrow = GameUtil.loadImage(65551);

		GameUtil.setHeader(24, 391, null, 0);
		// Both arrow widths plus 5 pixels of margin on each side come off each page's width.
		int widthShaved = leftArrow.getWidth() + rightArrow.getWidth() + 10;
		
		String[] links = loadLinks();
		items = new Menu[links.length];
		int count = 0;
		// Caller arrays are indexed by position in the property, "none" entries included, while
		// items is packed by count.
		for(int i = 0; i < labels.length; i++) {
			if("none".equals(labels[i])) continue;
            int subIconsFlag=0;
			Image icon = null; if(icons != null && icons[i] != null) icon = icons[i];
			String label = null; if(labelsStrings != null && labelsStrings[i] != null) label = labelsStrings[i];
			Image subIcon = null; if(subIcons != null && subIcons[i] != null) {
                subIcon = subIcons[i];
                subIconsFlag=1;
            }
			String blurb = null; if(blurbs != null && blurbs[i] != null) blurb = blurbs[i];
			Menu item = GameMidlet.getInstance().createMenu();
		    item.setLayout(1, 2, subIconsFlag);
			item.setHeader(label, icon);
			// With a sub-icon the image takes row 0 and the blurb row 1; otherwise the blurb takes
			// row 0.
			if(subIcon != null) {
                item.addRow(0, 1, null, new Image[] { subIcon }, 0);
                item.addRow(1, 1, blurb, null, 0);
			} else {
				item.addRow(0, 1, blurb, null, 0);
			}
			item.setKey(24, 0);
			item.setKey(5, 1);
			item.setSize(GameUtil.getScreenWidth() - widthShaved, GameUtil.getScreenHeight());
			items[count++] = item;
		}

		// Full-screen with key 1, sharing its header with the error menu.
		noLinkMenu = GameMidlet.getInstance().createMenu();
		noLinkMenu.setLayout(1, 1, 0);
		noLinkMenu.setHeader(GameUtil.getString(346), null);
		noLinkMenu.addRow(0, 1, GameUtil.getString(390), null, 0);
		noLinkMenu.setKey(1, 0);
		noLinkMenu.setSize(GameUtil.getScreenWidth(), GameUtil.getScreenHeight());
		
		errorMenu = GameMidlet.getInstance().createMenu();
		errorMenu.setLayout(1, 1, 0);
		errorMenu.setHeader(GameUtil.getString(346), null);
		errorMenu.addRow(0, 1, GameUtil.getString(345), null, 0);
		errorMenu.setKey(1, 0);
		errorMenu.setSize(GameUtil.getScreenWidth(), GameUtil.getScreenHeight());
	}
}
