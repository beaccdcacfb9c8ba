/*
 * Event pairing a MomentPostReviewBean with the id of the post it refers to, both stored as given.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentPostReviewBean;

public class MomentsPostReviewEvent {
    public long momentsPostId;
    public MomentPostReviewBean bean;

    public MomentsPostReviewEvent(long momentsPostId, MomentPostReviewBean bean) {
        this.momentsPostId = momentsPostId;
        this.bean = bean;
    }
}
