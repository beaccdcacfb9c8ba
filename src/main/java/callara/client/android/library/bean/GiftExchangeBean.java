package callara.client.android.library.bean;

/**
 * TODO
 */
public class GiftExchangeBean {
    public int charmValue;
    public int coin;
}
