/*
 * Event for a like or unlike of a post, keyed by target id and dynamic type; isLike true means a
 * like.
 */
package callara.client.android.library.events;

/**
 * 通知帖子点赞、取消点赞
 */

public class DynamicLikeChangeEvent {
    public long targetId;
    public int dynamicType;
    public boolean isLike;

    public DynamicLikeChangeEvent(long targetId, int dynamicType, boolean isLike) {
        this.isLike = isLike;
        this.targetId = targetId;
        this.dynamicType =dynamicType;
    }
}
