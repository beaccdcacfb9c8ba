/*
 * Event naming a deleted review by its post id and review id.
 */
package callara.client.android.library.events;

/**
 * Description: 删除评论事件通知
 */

public class MomentsPostReviewDeleteEvent {
    public long momentsPostId;
    public long momentsPostReviewId;
    public int count ; //回复数加上评论本身


    public MomentsPostReviewDeleteEvent(long momentsPostId, long momentsPostReviewId, int count) {
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
        // Adds one for the review itself, so a review with 3 replies yields count 4.
        this.count = count + 1;
    }
}
