/*
 * Event naming a deleted reply by three ids: the post, the review under it and the reply itself,
 * which together locate the reply.
 */
package callara.client.android.library.events;

/**
 * Description:删除回复的评论通知
 */

public class MomentsPostReviewReplyDeleteEvent {
    public long momentsPostId;
    public long momentsPostReviewId;
    public long momentsPostReviewReplyId;

    public MomentsPostReviewReplyDeleteEvent(long momentsPostId, long momentsPostReviewId, long momentsPostReviewReplyId) {
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
        this.momentsPostReviewReplyId = momentsPostReviewReplyId;
    }
}
