package callara.client.android.library.http.bean;

/**
 * TODO
 */
public class VerifyCodeBean {
    public String verifyCode;
}
