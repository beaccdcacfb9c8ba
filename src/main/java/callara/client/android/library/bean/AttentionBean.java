/*
 * Pairs a user with the text shown for the recommendation; there is no logic.
 */
package callara.client.android.library.bean;

/**
 * A recommended user with the reason shown under the name.
 */
public class AttentionBean {
    public String content;
    public UserBean user;
}
