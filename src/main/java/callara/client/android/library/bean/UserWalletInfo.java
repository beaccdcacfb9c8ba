package callara.client.android.library.bean;

/**
 * TODO
 */
public class UserWalletInfo {
    public int canExchangeCoin;
    public int charmValue;
    public int coin;
    public int diamond;
    public int exchangeCharm;
}
