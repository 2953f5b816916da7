package eu.elnerex.mapi.core.virtual_socket;

/**
 * A message channel to the terminal: whole OPI messages as bytes, framing done elsewhere.
 */
public interface OpiCommunicationDelegate {

    void write(byte[] data);

    /**
     * Replaces the callback that receives each incoming message.
     */
    void newMessage(MessageCallback callback);

    interface MessageCallback {
        void message(byte[] data);
    }
}
