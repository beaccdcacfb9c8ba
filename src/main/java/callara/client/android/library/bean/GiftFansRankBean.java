/*
 * Pairs a fan with a charm value; there is no ordering logic here.
 */
package callara.client.android.library.bean;

/**
 * A fan in a user's gift ranking.
 */
public class GiftFansRankBean {
    public int charmValue;
    public UserBean user;
}
