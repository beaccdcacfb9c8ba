/*
 * Event that carries a chat target's type and id in public fields. The no-argument constructor
 * leaves both at zero.
 */
package callara.client.android.petstar.ui.event;

/**
 * The chat background of one chat target, or of all chats, changed.
 */
public class ChangeChatBackgroundEvent {
    public int targetType;
    public long targetId;

    public ChangeChatBackgroundEvent() {
    }

    public ChangeChatBackgroundEvent(int targetType, long targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }
}
