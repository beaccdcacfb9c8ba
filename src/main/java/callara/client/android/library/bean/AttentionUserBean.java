/*
 * Pairs a followed user with a mutual-follow flag; the fields are public and unchecked.
 */
package callara.client.android.library.bean;

/**
 * A followed user; isCommon marks one both users follow.
 */
public class AttentionUserBean {
    public boolean isCommon;
    public UserBean user;
}
