/*
 * Notice data; common is an untyped Object, so readers must cast or convert it themselves.
 */
package callara.client.android.library.bean;

/**
 * A user notice pushed on the socket (81013).
 */
public class UserNoticeBean {
    public Object common;
    public String content;
    public long createTime;
    public long id;
    public int type;
    public UserBean user;
}
