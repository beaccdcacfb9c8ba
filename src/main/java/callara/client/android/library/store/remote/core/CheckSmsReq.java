/*
 * Mutable holder of the five values of an SMS code check; the constructor copies its arguments and
 * does no checking.
 */
package callara.client.android.library.store.remote.core;

/**
 * Holds the fields of CHECKSMSCODE_REQ. The verify code comes second, before the mobile.
 */
public class CheckSmsReq {

    public String countryCode;
    public String verifyCode;
    public String mobile;
    public int type;
    public long accountId;

    /**
     * verifyCode and mobile are adjacent Strings, so swapping them at a call site compiles without
     * warning.
     */
    public CheckSmsReq(String countryCode, String verifyCode, String mobile, int type, long accountId) {
        this.countryCode = countryCode;
        this.verifyCode = verifyCode;
        this.mobile = mobile;
        this.type = type;
        this.accountId = accountId;
    }
}
