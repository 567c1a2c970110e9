import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Swaps the emulator for a dynamic proxy that forwards each call to the real one. platformRequest
 * either throws ConnectionNotFoundException or records its argument, and one app property can be
 * replaced by a placeholder. The test browses the entries, checks the no-link message and the
 * error after a failed request, and checks that the screen is skipped when no entry has a link. It
 * ends with a successful request, which closes the game.
 */
public class MoreGamesTest {
    /**
     * A one-slot array lets the lambda store the requested address.
     */
    private final String[] requested = new String[1];
    /**
     * Starts true, so every request fails until the last part of the test.
     */
    private boolean browserMissing = true;
    private boolean placeholdersOnly;

    private static String shown() {
        return Phone.text((Menu) Phone.field(LinkMenu.class, null, "current"));
    }

    @Test
    public void linksAreBrowsedAndOpenedAnEntryWithoutLinkSaysSoAndAFailureShowsAnError() {
        Phone.boot();
        Phone.toMainMenu();
        final MicroEmulator phone = MIDletBridge.getMicroEmulator();
        // The lambda reads both flags on every call, so changing them later changes its behaviour
        // without installing it again.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        if (browserMissing) {
                            throw new ConnectionNotFoundException("no browser");
                        }
                        // After it is recorded, the call still reaches the real emulator below.
                        requested[0] = (String) args[0];
                    }
                    if (placeholdersOnly && method.getName().equals("getAppProperty") && "DCWall-5".equals(args[0])) {
                        return "none!.!none";
                    }
                    return method.invoke(phone, args);
                }));
        Phone.choose(8);
        Phone.waitFor(() -> DCWall.state == 6 && Phone.field(LinkMenu.class, null, "current") != null, "more games");
        assertTrue(shown().startsWith("DCWall Deluxe"));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertTrue(shown().startsWith("Paddle Party"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> shown().contains(GameUtil.getString(390)), "no link");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> shown().startsWith("Paddle Party"), "back to the entry");

        // Going back two entries reaches the first one, whose request fails because no browser is
        // available.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> shown().contains(GameUtil.getString(345)), "error");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");

        placeholdersOnly = true;
        Phone.choose(8);
        // With only placeholders, the links array is empty and the main menu stays on screen.
        Phone.waitFor(() -> Phone.onScreen(2) && ((String[]) Phone.field(LinkMenu.class, null, "links")).length == 0,
                "main menu again, as no entry has a link");
        placeholdersOnly = false;

        browserMissing = false;
        Phone.choose(8);
        Phone.waitFor(() -> DCWall.state == 6 && Phone.field(LinkMenu.class, null, "current") != null, "more games");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> GameMidlet.getInstance().exiting, "the game closes for the browser");
        assertEquals("http://localhost/games/deluxe&aid=1030&clk=0&car=000&lng=en", requested[0]);
    }
}
