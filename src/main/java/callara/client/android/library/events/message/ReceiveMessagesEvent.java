/*
 * Keeps the list passed to the constructor as the same reference. Anything that later adds to or
 * clears that list changes what the event's readers see.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

import java.util.List;

/**
 * A batch of chat messages arrived and was saved.
 */
public class ReceiveMessagesEvent {
    public List<MessageModel> messageModels;

    public ReceiveMessagesEvent(List<MessageModel> messageModels) {
        this.messageModels = messageModels;
    }
}
