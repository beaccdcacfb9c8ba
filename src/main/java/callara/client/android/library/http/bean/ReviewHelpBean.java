package callara.client.android.library.http.bean;

/**
 * TODO
 */
public class ReviewHelpBean {
    public int cell;
    public long id;
}
