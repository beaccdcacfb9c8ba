package callara.client.android.library.http.bean;

/**
 * TODO
 */
public class AdoptMateReviewResultBean {
    public long reviewId;
    public long toReviewId;
}
