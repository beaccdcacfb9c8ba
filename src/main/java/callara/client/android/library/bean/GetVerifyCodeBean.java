package callara.client.android.library.bean;

/**
 * TODO
 */
public class GetVerifyCodeBean {
    public String sendPhone;
}
