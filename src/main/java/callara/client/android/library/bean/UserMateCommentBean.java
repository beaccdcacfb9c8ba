package callara.client.android.library.bean;

/**
 * TODO
 */
public class UserMateCommentBean {
    public long mateId;
    public long reviewId;
}
