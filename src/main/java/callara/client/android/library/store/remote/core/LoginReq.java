/*
 * Carries the values of one login request as public fields, set through either constructor.
 */
package callara.client.android.library.store.remote.core;

public class LoginReq {

    /**
     * login类型
     */
    public int loginType;
    /**
     * 用户名
     */
    public String userName;
    /**
     * 密码
     */
    public String passWord;
    public String token;
    /**
     * 过期时间
     */
    public long expireTime;
    /**
     * 区号
     */
    public String countryCode;

    /**
     * Copies all six values exactly as given, with no checks.
     */
    public LoginReq(int loginType, String userName, String passWord, String token, long expireTime, String countryCode) {
        this.loginType = loginType;
        this.userName = userName;
        this.passWord = passWord;
        this.token = token;
        this.expireTime = expireTime;
        this.countryCode = countryCode;
    }

    /**
     * Sets only loginType; the strings stay null and expireTime stays 0 until they are assigned
     * directly.
     */
    public LoginReq(int loginType) {
        this.loginType = loginType;
    }
}
