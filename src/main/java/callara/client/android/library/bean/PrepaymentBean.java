/*
 * Two text fields with no logic; type is a String, not a number.
 */
package callara.client.android.library.bean;

/**
 * A prepared payment: the token and pay type handed to the pay library.
 */
public class PrepaymentBean {
    public String tokenId;
    public String type;
}
