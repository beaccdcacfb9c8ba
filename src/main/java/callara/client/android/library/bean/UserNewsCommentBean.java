/*
 * Three public fields: text, time and reply; no logic.
 */
package callara.client.android.library.bean;

/**
 * A comment of the user on a news item.
 */
public class UserNewsCommentBean {
    public String content;
    public long createTime;
    public String reply;
}
