package callara.client.android.library.bean;

/**
 * TODO
 */
public class AttentionUserBean {
    public boolean isCommon;
    public UserBean user;
}
