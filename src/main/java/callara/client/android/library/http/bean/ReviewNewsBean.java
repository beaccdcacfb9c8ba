/*
 * Four public numbers: a floor int and three long ids, all 0 until set.
 */
package callara.client.android.library.http.bean;

/**
 * A review or reply just added to a news item.
 */
public class ReviewNewsBean {
    public int floor;
    public long id;
    public long reviewId;
    public long toReviewId;
}
