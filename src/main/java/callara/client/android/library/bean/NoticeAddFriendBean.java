package callara.client.android.library.bean;

/**
 * TODO
 */
public class NoticeAddFriendBean {
    public String content;
}
