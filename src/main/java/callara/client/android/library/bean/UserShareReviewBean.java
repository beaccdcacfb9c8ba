/*
 * Holds a comment made on a shared post: the review and share ids and types, both texts, a link
 * and an attachment.
 */
package callara.client.android.library.bean;

/**
 *
 * <p>用户分享的评论</p>
 */
public class UserShareReviewBean {

    /**
     * 评论类型
     */
    public int reviewType;

    /**
     * 评论的id
     */
    public long reviewId;

    /**
     * 分享Id号
     */
    public long shareId;

    /**
     * 分享类型
     */
    public int shareType;

    /**
     * 评论的描述
     */
    public String content;

    /**
     * Time the review was created.
     */
    public long createTime;

    /**
     * 分享的描述
     */
    public String shareContent;

    /**
     * url
     */
    public String url;

    /**
     * 附属
     */
    public String attachment;
}
