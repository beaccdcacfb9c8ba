/*
 * Carries only the id of the deleted post, set in the constructor.
 */
package callara.client.android.library.events;

/**
 * An adoption post was deleted.
 */
public class AdoptDeleteEvent {
    public long adoptId;

    public AdoptDeleteEvent(long adoptId) {
        this.adoptId = adoptId;
    }
}
