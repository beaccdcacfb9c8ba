package callara.client.android.library.bean;

/**
 * TODO
 */
public class UserNewsCommentBean {
    public String content;
    public long createTime;
    public String reply;
}
