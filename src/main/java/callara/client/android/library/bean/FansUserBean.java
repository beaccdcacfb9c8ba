/*
 * Wraps a single user; the field stays null until it is assigned.
 */
package callara.client.android.library.bean;

/**
 * A follower.
 */
public class FansUserBean {
    public UserBean user;
}
