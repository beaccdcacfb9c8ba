package callara.client.android.library.bean;

/**
 * TODO
 */
public class GiftSendBean {
    public int charmValue;
    public long giftId;
    public int hadSendCount;
}
