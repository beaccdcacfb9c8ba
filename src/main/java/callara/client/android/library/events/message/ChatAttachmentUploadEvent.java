/*
 * Identifies the message by target type, target id and messageFlag together, so progress from
 * several uploads can be told apart; progress is a float fraction.
 */
package callara.client.android.library.events.message;

/**
 * Upload progress (0..1) of the attachment of a chat message.
 */
public class ChatAttachmentUploadEvent {
    public int targetType;
    public long targetId;
    public long messageFlag;
    public float progress;

    public ChatAttachmentUploadEvent(int targetType, long targetId, long messageFlag, float progress) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.messageFlag = messageFlag;
        this.progress = progress;
    }
}
