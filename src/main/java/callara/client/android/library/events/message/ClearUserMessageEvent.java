/*
 * Names the cleared chat by targetType and targetId, the same pair ChatAttachmentUploadEvent uses.
 */
package callara.client.android.library.events.message;

/**
 * All messages with one chat target were cleared.
 */
public class ClearUserMessageEvent {
    public int targetType;
    public long targetId;

    public ClearUserMessageEvent(int targetType, long targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }
}
