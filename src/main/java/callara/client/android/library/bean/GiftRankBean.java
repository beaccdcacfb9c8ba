package callara.client.android.library.bean;

/**
 * TODO
 */
public class GiftRankBean {
    public int charmValue;
    public int prideValue;
    public UserBean user;
}
