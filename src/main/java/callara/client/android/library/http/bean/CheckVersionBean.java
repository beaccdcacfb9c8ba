/*
 * Carries title, content and url strings plus the flag and openType ints. Flag starts at 0, which
 * is neither of the two update cases.
 */
package callara.client.android.library.http.bean;

/**
 * Answer of the version check: flag 1 optional and 2 forced update.
 */
public class CheckVersionBean {
    public String content;
    public int flag;
    public int openType;
    public String title;
    public String url;
}
