package callara.client.android.library.bean;

/**
 * TODO
 */
public class GiftFansRankBean {
    public int charmValue;
    public UserBean user;
}
