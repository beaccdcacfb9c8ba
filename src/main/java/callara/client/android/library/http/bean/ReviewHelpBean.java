/*
 * An int cell and a long id, both 0 until the answer sets them.
 */
package callara.client.android.library.http.bean;

/**
 * A review just added to an expert help question.
 */
public class ReviewHelpBean {
    public int cell;
    public long id;
}
