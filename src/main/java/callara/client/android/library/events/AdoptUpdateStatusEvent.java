/*
 * Pairs the post id with the new status as a plain int, both set by the constructor.
 */
package callara.client.android.library.events;

/**
 * The status of an adoption post changed (type is the new status).
 */
public class AdoptUpdateStatusEvent {
    public long adoptId;
    public int type;

    public AdoptUpdateStatusEvent(long adoptId, int type) {
        this.adoptId = adoptId;
        this.type = type;
    }
}
