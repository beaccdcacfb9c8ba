package callara.client.android.library.bean;

/**
 * TODO
 */
public class ContactUserBean {
    public String account;
    public String icon;
    public String name;
    public UserBean user;
}
