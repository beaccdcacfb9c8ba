/*
 * Holds only the HTML text in one public field.
 */
package callara.client.android.library.bean;

/**
 * The payment page the carrier returns as HTML.
 */
public class UnicomPayBean {
    public String htmlStr;
}
