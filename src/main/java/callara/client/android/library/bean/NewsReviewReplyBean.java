/*
 * Serializable like NewsReviewBean, whose replyList holds these replies; plain public fields, no
 * logic.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A reply to a news review.
 */
public class NewsReviewReplyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public UserBean atUser;
    public String content;
    public long reviewId;
    public long reviewTime;
    public UserBean user;
}
