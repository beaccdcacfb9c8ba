/*
 * Carries only the deleted post's id, set by the constructor.
 */
package callara.client.android.library.events;

/**
 * A mating post was deleted.
 */
public class MateDeleteEvent {
    public long mateId;

    public MateDeleteEvent(long mateId) {
        this.mateId = mateId;
    }
}
