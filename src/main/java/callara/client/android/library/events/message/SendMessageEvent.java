/*
 * Both constructors fill the message field, but only the second one also fills error. Readers tell
 * a failed send from any other state change by checking whether error is null.
 */
package callara.client.android.library.events.message;

import callara.client.android.exception.ClientException;
import callara.client.android.library.db.dao.MessageModel;

/**
 * A chat message changed its send state; error is set when the send failed.
 */
public class SendMessageEvent {
    public MessageModel messageModel;
    public ClientException error;

    /**
     * Leaves error null, which marks a state change that is not a failure.
     */
    public SendMessageEvent(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    /**
     * Used for a failed send; error carries the failure to the readers.
     */
    public SendMessageEvent(MessageModel messageModel, ClientException error) {
        this.messageModel = messageModel;
        this.error = error;
    }
}
