/*
 * Carries the share together with its new review, both stored by reference. It has the same two
 * fields as the delete-review event.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;

/**
 * A review was added to a share.
 */
public class ShareReviewEvent {
    public ShareBean share;
    public ShareReviewBean review;

    public ShareReviewEvent(ShareBean share, ShareReviewBean review) {
        this.share = share;
        this.review = review;
    }
}
