package callara.client.android.library.http.bean;

/**
 * TODO
 */
public class ReviewNewsBean {
    public int floor;
    public long id;
    public long reviewId;
    public long toReviewId;
}
