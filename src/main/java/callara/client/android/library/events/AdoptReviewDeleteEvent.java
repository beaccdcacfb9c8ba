/*
 * Carries only the review id, not the id of the adoption post it belonged to.
 */
package callara.client.android.library.events;

/**
 * A review of an adoption post was deleted.
 */
public class AdoptReviewDeleteEvent {
    public long reviewId;

    public AdoptReviewDeleteEvent(long reviewId) {
        this.reviewId = reviewId;
    }
}
