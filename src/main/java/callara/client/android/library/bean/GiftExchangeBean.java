/*
 * Holds the charm and coin values of an exchange as plain ints.
 */
package callara.client.android.library.bean;

/**
 * Result of exchanging charm for coins.
 */
public class GiftExchangeBean {
    public int charmValue;
    public int coin;
}
