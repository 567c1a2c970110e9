import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SmsTest {

    private static String shown() {
        // Text of Controller's private static current menu.
        return Phone.text((Menu) Phone.field(Controller.class, null, "current"));
    }

    private static Form openForm() {
        Phone.choose(9);
        Phone.waitFor(() -> DCWall.state == 4 && Phone.field(Controller.class, null, "current") != null, "send to a friend");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Display.getDisplay(GameMidlet.getInstance()).getCurrent() instanceof Form, "number form");
        return (Form) Display.getDisplay(GameMidlet.getInstance()).getCurrent();
    }

    /**
     * Calls Controller's commandAction with its own private Command, as if that command were
     * chosen on the form.
     */
    private static void command(final String name, final Form form) {
        ((Controller) Phone.field(Controller.class, null, "instance")).commandAction((Command) Phone.field(Controller.class, null, name), form);
    }

    @Test
    public void invitationIsSentToTheNumberAnEmptyNumberIsRefusedAndCancelGoesBack() {
        Phone.boot();
        Phone.toMainMenu();
        Form form = openForm();
        ((TextField) form.get(0)).setString("5551234");
        // Output is captured because the send is checked by its printed "SMS to" line; finally
        // restores System.out even when the wait times out.
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            command("okCommand", form);
            Phone.waitFor(() -> shown().contains(GameUtil.getString(351)), "message sent");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("SMS to 5551234: " + GameUtil.getString(275)));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");

        form = openForm();
        // A newly opened form has an empty number, which must bring up string 352 instead of
        // sending.
        command("okCommand", form);
        Phone.waitFor(() -> shown().contains(GameUtil.getString(352)), "invalid number");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Display.getDisplay(GameMidlet.getInstance()).getCurrent() instanceof Form, "number form again");
        command("cancelCommand", (Form) Display.getDisplay(GameMidlet.getInstance()).getCurrent());
        Phone.waitFor(() -> Phone.onScreen(2), "main menu");
    }
}
