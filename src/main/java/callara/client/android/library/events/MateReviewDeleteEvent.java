/*
 * Carries only the review id, not the mating post it belonged to.
 */
package callara.client.android.library.events;

/**
 * A review of a mating post was deleted.
 */
public class MateReviewDeleteEvent {
    public long reviewId;

    public MateReviewDeleteEvent(long reviewId) {
        this.reviewId = reviewId;
    }
}
