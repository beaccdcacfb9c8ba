/*
 * Carries both the share and the deleted review, so a receiver knows which share the review
 * belonged to. Both are kept by reference.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;

/**
 * A review of a share was deleted.
 */
public class ShareDelReviewEvent {
    public ShareBean share;
    public ShareReviewBean review;

    public ShareDelReviewEvent(ShareBean share, ShareReviewBean review) {
        this.share = share;
        this.review = review;
    }
}
