/*
 * One string field, which must be decoded before it can be shown.
 */
package callara.client.android.library.http.bean;

/**
 * A picture verify code as Base64 image data.
 */
public class VerifyCodeBean {
    public String verifyCode;
}
