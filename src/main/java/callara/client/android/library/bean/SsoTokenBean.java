/*
 * Holds only the token string; no parsing or checks.
 */
package callara.client.android.library.bean;

/**
 * Answer of the single sign-on token request.
 */
public class SsoTokenBean {
    public String token;
}
