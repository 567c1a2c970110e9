/*
 * Runs a step-by-step flow for texting a message to a phone number. Repeated handleInput calls
 * with a key code drive it, and the static state field tracks where it is: 0 shows an intro menu,
 * 1 a phone-number Form and 2 a progress menu before the SMS is sent. State 3 follows a send, 4 an
 * exception, 5 an empty number and -1 a cancelled Form. Each menus entry is the screen for the
 * state of the same index, and commandAction moves the state when the Form's commands fire. All
 * state is static, and reset clears it when the flow ends.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class Controller implements CommandListener, Runnable {
    private static Menu[] menus; private static Menu current;
    private static String phoneNumber; private static String message; private static String title;
    private static int state = 0;
    private static Form form; private static TextField phoneField;
    private static Command okCommand; private static Command cancelCommand;
    /**
     * Exists only so the Form has a CommandListener object; handleInput creates it lazily and
     * reset drops it.
     */
    private static Controller instance;

    /**
     * The text is appended to the Form and sent as the SMS body; reset nulls it, so it has to be
     * set again before each run of the flow.
     */
    public static void setMessage(String text) {
        message = text;
    }

    // Returns 0 while the screen stays open, 1 after sending or failing, 2 when backed out
    public static int handleInput(int key) {
        // Keeps the time spent in this call, such as the SMS send, out of the game timer's frame
        // time.
        GameMidlet.skipNextFrame();
        int result = 0;
        // commandAction sets -1 when a Form command other than OK fires; the flow ends without
        // showing anything more.
        if(state == -1) { reset(); return 2; }
        if(menus == null) buildMenus();
        // Input is only handled once the menu for the current state was activated on an earlier
        // call; otherwise the final else activates it and returns 0, so every screen change costs
        // one extra call.
        if(current != null && current == menus[state]) {
            // The progress menu was shown on the previous call, so the send runs now and the key
            // is ignored; the next call activates the menu for 3, 4 or 5.
            if(state == 2) {
                try {
                    phoneNumber = phoneField.getString();
                    if(phoneNumber != null && !phoneNumber.equals("")) {
                        GameUtil.flush();
                        MessageConnection mc = (MessageConnection) Connector.open("sms://" + phoneNumber);
                        TextMessage tm = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
                        tm.setAddress("sms://" + phoneNumber);
                        tm.setPayloadText(message);
                        mc.send(tm);
                        mc.close();
                        state = 3;
                    } else {
                        // Invalid number
                        state = 5;
                    }
                } catch(Exception e) { state = 4; };
            } else {
                int[] selection = current.update(key);
                if(selection != null) {
                    if(state == 0) {
                        // 5 is the value registered with setKey(5, 1) on menu 0, so that key ends
                        // the flow with 2; any other selection moves on to the Form.
                        if(selection[1] == 5) result = 2;
                        else state = 1;
                    }
                    // Menus 3 and 4 end the flow with 1 on a selection, while menu 5 returns to
                    // state 1, whose branch rebuilds the Form because current is still set.
                    if(state == 3 || state == 4) result = 1;
                    if(state == 5) { state = 1; } // Invalid Number
                }
            }
            if(result != 0) reset();
            return result;
        } else if(state == 1) {
            // current is non-null only on the first call in state 1; clearing it makes later calls
            // return 0 until commandAction changes the state.
            if(current != null) {
                current = null;
                GameUtil.clearSoftKeys();
                GameUtil.setBusy(false);
                // Player is typing in the phone number
                phoneField = new TextField(GameUtil.getString(348), "", 15, TextField.PHONENUMBER);
                form = new Form(GameUtil.getString(349));
                form.append(phoneField);
                form.append(message);
                okCommand = new Command(GameUtil.getString(339), Command.SCREEN, 0);
                form.addCommand(okCommand);
                cancelCommand = new Command(GameUtil.getString(338), Command.BACK, 0);
                form.addCommand(cancelCommand);
                if(instance == null) instance = new Controller();
                form.setCommandListener(instance);
                GameMidlet.show(form);
            }
        } else {
            // Covers the first call in states 0, 2, 3, 4 and 5: the matching menu becomes current
            // and is activated.
            current = menus[state];
            current.activate();
        }
        return 0;
    }

    private static void buildMenus() {
        // Title
        if(title == null) title = GameUtil.getString(347);

        // Menus
        menus = new Menu[6];
        // All six menus share one header; menu 0 gets keys 1 and 5, menus 3 to 5 get key 1, and
        // menu 2 gets no key.
        for(int i=0; i < menus.length; i++) {
            String label = null; int key1 = -1; int key2 = -1;

            if(i == 0) { label = title; key1 = 1; key2 = 5; }
            if(i == 2) {
                label = GameUtil.getString(350);
            }
            if(i == 3) {
                label = GameUtil.getString(351);
                key1 = 1;
            }
            if(i == 4) {
                label = GameUtil.getString(353);
                key1 = 1;
            }
            if(i == 5) {
                label = GameUtil.getString(352);
                key1 = 1;
            }
            menus[i] = GameMidlet.getInstance().createMenu();
            menus[i].setLayout(1, 1, 0);
            menus[i].setHeader(GameUtil.getString(349), null);
            menus[i].addRow(0, 1, label, null, 0);
            menus[i].setSize(GameUtil.getScreenWidth(), GameUtil.getScreenHeight());
            if(key1 != -1) menus[i].setKey(key1, 0);
            if(key2 != -1) menus[i].setKey(key2, 1);
        }
    }

    public static void paint(Graphics g) {
        if(current != null) current.draw(g, 0, 0);
    }

    public static void keyPressed(int code, int type) {
        if(current != null) current.keyPressed(code, type);
    }

    /**
     * After this the next handleInput call rebuilds the title and menus from scratch.
     */
    private static void reset() {
        GameUtil.clearSoftKeys();
        state = 0; menus = null; current = null;
        message = null; title = null;
        okCommand = null; cancelCommand = null;
        form = null; phoneField = null; instance = null;
    }

    public final void run() {
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands only count while the Form is up; the next handleInput call acts on the new
        // state.
        if(state == 1) {
            if(command == okCommand) state = 2;
            else state = -1;
            GameUtil.setBusy(true);
        }
    }


}
