/*
 * Five int counters with no logic; nothing here checks them against each other.
 */
package callara.client.android.library.bean;

/**
 * The user's coins, diamonds and charm.
 */
public class UserWalletInfo {
    public int canExchangeCoin;
    public int charmValue;
    public int coin;
    public int diamond;
    public int exchangeCharm;
}
