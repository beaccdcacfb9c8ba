/*
 * An int cell and a long id, both 0 by default.
 */
package callara.client.android.library.http.bean;

/**
 * A review just added to an activity.
 */
public class ReviewPartyBean {
    public int cell;
    public long id;
}
