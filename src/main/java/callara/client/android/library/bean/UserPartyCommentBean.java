/*
 * Data without logic; activityType is stored as sent and not interpreted.
 */
package callara.client.android.library.bean;

/**
 * A comment of the user on an activity.
 */
public class UserPartyCommentBean {
    public long activityId;
    public int activityType;
    public long createTime;
    public String reply;
    public String title;
}
