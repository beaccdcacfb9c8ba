package callara.client.android.library.bean;

/**
 * TODO
 */
public class GiftReceiveBean {
    public GiftBean gift;
    public long sendTime;
    public UserBean user;
}
