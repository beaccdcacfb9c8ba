/*
 * Event reporting a reply on a review of a post, carrying the ids that locate it, a result id, a
 * type code, a message and the reply bean.
 */
package callara.client.android.library.events;

import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;

public class MomentsPostReviewReplyEvent {
    public long momentsPostId;
    public long reviewId;
    public long resultId;
    public String msg;
    public int type;
    public MomentsPostReviewReplyBean reviewReplyBean;

    /**
     * The parameter order puts type before msg, the reverse of the field order, so check argument
     * order when calling.
     */
    public MomentsPostReviewReplyEvent(long momentsPostId, long reviewId, long resultId, int type, String msg, MomentsPostReviewReplyBean reviewReplyBean) {
        this.momentsPostId = momentsPostId;
        this.reviewId = reviewId;
        this.resultId = resultId;
        this.type = type;
        this.msg = msg;
        this.reviewReplyBean = reviewReplyBean;
    }
}
