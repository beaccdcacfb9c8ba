package callara.client.android.library.bean;

/**
 * TODO
 */
public class BindAccount {
    public long accountId;
    public int isRegAccount;
    public String thridName;
    public int type;
}
