package callara.client.android.library.bean;

/**
 * A comment of the user on an adoption post.
 */
public class UserAdoptCommentBean {
    public long adoptId;
    public long reviewId;
}
