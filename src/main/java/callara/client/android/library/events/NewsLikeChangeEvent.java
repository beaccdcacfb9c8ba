/*
 * isLike gives the new state of reviewId: true after a like, false after an unlike.
 */
package callara.client.android.library.events;

/**
 * A news review was liked or unliked.
 */
public class NewsLikeChangeEvent {
    public long reviewId;
    public boolean isLike;

    public NewsLikeChangeEvent(long reviewId, boolean isLike) {
        this.reviewId = reviewId;
        this.isLike = isLike;
    }
}
