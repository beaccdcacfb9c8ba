package callara.client.android.library.bean;

/**
 * TODO
 */
public class AdoptMateReviewBean {
    public UserBean atUser;
    public String content;
    public long reviewId;
    public long reviewTime;
    public long toReviewId;
    public UserBean user;
}
