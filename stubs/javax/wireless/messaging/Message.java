// Stand-in for the phone's SMS service (JSR 120): a message with its address.
package javax.wireless.messaging;

/**
 * JSR 120 also has getAddress.
 */
public interface Message {

    void setAddress(String address);
}
