// Stand-in for the phone's SMS service (JSR 120): the connection that makes and sends messages.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    /**
     * JSR 120 also has receive.
     */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
