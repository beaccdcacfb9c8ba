package callara.client.android.library.bean;

/**
 * A comment of the user on a mating post.
 */
public class UserMateCommentBean {
    public long mateId;
    public long reviewId;
}
