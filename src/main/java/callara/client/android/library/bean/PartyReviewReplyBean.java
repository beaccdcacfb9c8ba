/*
 * Reply data without logic; its time is in replyTime, not reviewTime.
 */
package callara.client.android.library.bean;

/**
 * A reply to an activity review.
 */
public class PartyReviewReplyBean {
    public UserBean atUser;
    public String content;
    public long id;
    public long replyTime;
    public UserBean user;
}
