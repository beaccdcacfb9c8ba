/*
 * Mutable holder of the four values of an SMS code request; the constructor copies them in field
 * order and does no checking.
 */
package callara.client.android.library.store.remote.core;

/**
 * Holds the fields of GETSMSCODE_REQ.
 */
public class GetSmsReq {

    public String countryCode;
    public String mobile;
    public int type;
    public long accountId;

    public GetSmsReq(String countryCode, String mobile, int type, long accountId) {
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.type = type;
        this.accountId = accountId;
    }
}
