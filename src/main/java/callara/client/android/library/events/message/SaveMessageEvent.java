/*
 * Holds the locally saved outgoing message in one public field. The constructor fills it with no
 * copy or check.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * A chat message the user sends was saved locally.
 */
public class SaveMessageEvent {
    public MessageModel messageModel;

    public SaveMessageEvent(MessageModel messageModel) {
        this.messageModel = messageModel;
    }
}
