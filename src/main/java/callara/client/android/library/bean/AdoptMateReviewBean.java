/*
 * Holds the review's author, the user it addresses, its text, its time and ids; toReviewId holds
 * another review's id.
 */
package callara.client.android.library.bean;

/**
 * A review of an adoption or mating post.
 */
public class AdoptMateReviewBean {
    public UserBean atUser;
    public String content;
    public long reviewId;
    public long reviewTime;
    public long toReviewId;
    public UserBean user;
}
