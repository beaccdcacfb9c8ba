/*
 * Plain data with no methods; every field is public and set by whoever parses the comment, and
 * both ids are longs.
 */
package callara.client.android.library.bean;

/**
 * A comment of the user on a mating post.
 */
public class UserMateCommentBean {
    public long mateId;
    public long reviewId;
    /** 1 a comment on the post, 2 a reply to a comment. */
    public int reviewType;
    /** When the comment was written. */
    public long createTime;
    /** The words of the comment. */
    public String content;
    /** The post's first picture, empty for none. */
    public String url;
}
