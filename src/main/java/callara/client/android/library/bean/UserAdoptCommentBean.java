package callara.client.android.library.bean;

/**
 * TODO
 */
public class UserAdoptCommentBean {
    public long adoptId;
    public long reviewId;
}
