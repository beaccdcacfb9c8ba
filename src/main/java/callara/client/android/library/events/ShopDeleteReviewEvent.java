/*
 * Event naming a deleted review by its id alone.
 */
package callara.client.android.library.events;

public class ShopDeleteReviewEvent {

    public long reviewId;

    public ShopDeleteReviewEvent(long reviewId) {
        this.reviewId = reviewId;
    }
}
