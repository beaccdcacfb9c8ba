/*
 * Identifies the removed favourite by the pair of an int type and a target id.
 */
package callara.client.android.library.events;

/**
 * A favourite of the given type and target was removed.
 */
public class CollectDeleteEvent {
    public int type;
    public long targetId;

    public CollectDeleteEvent(int type, long targetId) {
        this.type = type;
        this.targetId = targetId;
    }
}
