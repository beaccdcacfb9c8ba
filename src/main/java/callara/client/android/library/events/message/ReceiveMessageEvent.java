/*
 * Holds one saved message model in a public field, filled by the constructor with no copy and no
 * null check.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * One chat message arrived and was saved.
 */
public class ReceiveMessageEvent {
    public MessageModel messageModel;

    public ReceiveMessageEvent(MessageModel messageModel) {
        this.messageModel = messageModel;
    }
}
