/*
 * Plain data for a bound account; isRegAccount and type are int codes that the class itself does
 * not interpret.
 */
package callara.client.android.library.bean;

/**
 * An account bound to the user (type 1 mobile, others third party), with its display name.
 */
public class BindAccount {
    public long accountId;
    public int isRegAccount;
    public String thridName;
    public int type;
}
