/*
 * Holds the int results of a send: the charm value, the gift id and the count already sent.
 */
package callara.client.android.library.bean;

/**
 * Result of sending a gift.
 */
public class GiftSendBean {
    public int charmValue;
    public int giftId;
    public int hadSendCount;
}
