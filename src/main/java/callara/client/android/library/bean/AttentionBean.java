package callara.client.android.library.bean;

/**
 * TODO
 */
public class AttentionBean {
    public String content;
    public UserBean user;
}
