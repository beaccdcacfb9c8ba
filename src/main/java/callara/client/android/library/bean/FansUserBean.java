package callara.client.android.library.bean;

/**
 * TODO
 */
public class FansUserBean {
    public UserBean user;
}
