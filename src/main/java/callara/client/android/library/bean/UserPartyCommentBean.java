package callara.client.android.library.bean;

/**
 * TODO
 */
public class UserPartyCommentBean {
    public long activityId;
    public int activityType;
    public long createTime;
    public String reply;
    public String title;
}
