/*
 * The no-argument constructor leaves unReadCount at 0, so 0 can mean either nothing unread or no
 * count given.
 */
package callara.client.android.library.events.message;

/**
 * The chat list changed.
 */
public class ChatRecordChangeEvent {
    public int unReadCount;

    public ChatRecordChangeEvent() {
    }

    public ChatRecordChangeEvent(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
