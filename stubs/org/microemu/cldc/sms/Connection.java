// Stand-in for the phone's SMS service: what Connector opens for sms://; send() prints the message.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return new Connection();
    }

    /**
     * Always returns a text message whatever type is asked for, unlike the MessageConnection
     * interface, which gives a binary message for the binary type.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        final Text text = (Text) message;
        final String number = text.address.substring(text.address.indexOf("://") + 3);
        if (number.length() == 0) {
            throw new IOException("no number");
        }
        System.out.println("SMS to " + number + ": " + text.payload);
    }

    public void close() {
        closed = true;
    }

    private static final class Text implements TextMessage {
        private String address;
        private String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
