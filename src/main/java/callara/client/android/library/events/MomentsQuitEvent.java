/*
 * Carries only the id of the circle that was left.
 */
package callara.client.android.library.events;

/**
 * The user left a circle.
 */
public class MomentsQuitEvent {
    public long momentsId;

    public MomentsQuitEvent(long momentsId) {
        this.momentsId = momentsId;
    }
}
