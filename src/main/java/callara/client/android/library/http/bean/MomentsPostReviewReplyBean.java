/*
 * Serializable with a fixed version, and both user fields use UserBean. The reply time is a long,
 * and id starts at 0 until the answer sets it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

/**
 * A reply under a circle post review.
 */
public class MomentsPostReviewReplyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public UserBean atUser;
    public String content;
    public long id;
    public long replyTime;
    public UserBean user;
}
