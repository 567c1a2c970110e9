// Stand-in for the phone's SMS service (JSR 120): a message that carries text.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    /**
     * JSR 120 also has getPayloadText.
     */
    void setPayloadText(String text);
}
