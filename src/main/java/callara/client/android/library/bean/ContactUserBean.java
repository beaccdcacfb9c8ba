package callara.client.android.library.bean;

/**
 * A phone or Weibo contact; user is set when the contact is a registered user.
 */
public class ContactUserBean {
    public String account;
    public String icon;
    public String name;
    public UserBean user;
}
