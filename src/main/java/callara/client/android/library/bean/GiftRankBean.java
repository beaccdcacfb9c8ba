/*
 * Pairs a user with two int values; the class does no ranking itself.
 */
package callara.client.android.library.bean;

/**
 * A user in the gift charts, with charm (received) and pride (given) values.
 */
public class GiftRankBean {
    public int charmValue;
    public int prideValue;
    public UserBean user;
}
