/*
 * Holds a single keyword string as a plain record with no logic.
 */
package callara.client.android.library.bean;

public class KeywordBean {
    public String keyword;
}
