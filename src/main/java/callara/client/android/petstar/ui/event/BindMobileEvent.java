/*
 * Event that carries the mobile number just bound and the id of the account it was bound to, in
 * public fields.
 */
package callara.client.android.petstar.ui.event;

/**
 * A mobile number was bound to the account.
 */
public class BindMobileEvent {
    public String mobile;
    public long accountId;

    public BindMobileEvent(String mobile, long accountId) {
        this.mobile = mobile;
        this.accountId = accountId;
    }
}
