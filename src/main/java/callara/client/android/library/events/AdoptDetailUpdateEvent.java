/*
 * Carries only the edited post's id, not its new contents.
 */
package callara.client.android.library.events;

/**
 * An adoption post was edited.
 */
public class AdoptDetailUpdateEvent {
    public long adoptId;

    public AdoptDetailUpdateEvent(long adoptId) {
        this.adoptId = adoptId;
    }
}
