/*
 * Same shape as NewsLikeChangeEvent; isLike true means liked, and false means the like was
 * removed.
 */
package callara.client.android.library.events;

/**
 * An activity review was liked or unliked.
 */
public class PartyReviewLikeChangeEvent {
    public long reviewId;
    public boolean isLike;

    public PartyReviewLikeChangeEvent(long reviewId, boolean isLike) {
        this.reviewId = reviewId;
        this.isLike = isLike;
    }
}
