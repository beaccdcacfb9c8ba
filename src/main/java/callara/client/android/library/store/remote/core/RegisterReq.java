/*
 * Mutable holder of the seven register values, copied by the constructor in field order without
 * checks.
 */
package callara.client.android.library.store.remote.core;

/**
 * Holds the register request fields sent in REGISTR_REQ.
 */
public class RegisterReq {

    public int registerType;
    public String userName;
    /**
     * Already signed, never plain text.
     */
    public String passWord;
    public String token;
    public long expireTime;
    public String verifyCode;
    public String countryCode;

    /**
     * userName, passWord and token are adjacent Strings, as are verifyCode and countryCode, so a
     * swap among them is not caught by the compiler.
     */
    public RegisterReq(int registerType, String userName, String passWord, String token, long expireTime, String verifyCode, String countryCode) {
        this.registerType = registerType;
        this.userName = userName;
        this.passWord = passWord;
        this.token = token;
        this.expireTime = expireTime;
        this.verifyCode = verifyCode;
        this.countryCode = countryCode;
    }
}
