package callara.client.android.library.http.bean;

/**
 * TODO
 */
public class ReviewPartyBean {
    public int cell;
    public long id;
}
