/*
 * Pairs the received gift and its sender with the send time stored as a long.
 */
package callara.client.android.library.bean;

/**
 * A gift the user received.
 */
public class GiftReceiveBean {
    public GiftBean gift;
    public long sendTime;
    public UserBean user;
}
