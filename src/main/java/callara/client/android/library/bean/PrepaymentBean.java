package callara.client.android.library.bean;

/**
 * TODO
 */
public class PrepaymentBean {
    public String tokenId;
    public String type;
}
