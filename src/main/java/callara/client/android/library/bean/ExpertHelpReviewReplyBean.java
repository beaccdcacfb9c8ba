/*
 * Serializable with a fixed version id; holds the reply's author, the user it addresses, its text,
 * its id and its time.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A reply under a review of an expert help question.
 */
public class ExpertHelpReviewReplyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public UserBean atUser;
    public String content;
    public long id;
    public long replyTime;
    public UserBean user;
}
