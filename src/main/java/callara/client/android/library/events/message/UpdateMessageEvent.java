/*
 * Holds the changed message model as given, with no copy, so readers see the same instance.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * A saved chat message changed.
 */
public class UpdateMessageEvent {
    public MessageModel messageModel;

    public UpdateMessageEvent(MessageModel messageModel) {
        this.messageModel = messageModel;
    }
}
