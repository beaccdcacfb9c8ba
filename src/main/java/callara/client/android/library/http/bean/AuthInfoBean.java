/*
 * Seven public strings for the auth details plus an int status. The strings start null and the
 * status starts at 0 until set.
 */
package callara.client.android.library.http.bean;

/**
 * The authentication info the user submitted, as updateAuthInfo sends it.
 */
public class AuthInfoBean {
    public String authName;
    public String authPhone;
    public String authCardId;
    public String authCompany;
    public String authOccupation;
    public String authExplain;
    public String authImage;
    public int status;
}
