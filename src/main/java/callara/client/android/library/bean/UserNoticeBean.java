package callara.client.android.library.bean;

/**
 * TODO
 */
public class UserNoticeBean {
    public Object common;
    public String content;
    public long createTime;
    public long id;
    public int type;
    public UserBean user;
}
