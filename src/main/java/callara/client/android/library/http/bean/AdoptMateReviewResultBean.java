/*
 * Two plain long ids, each 0 until the answer sets it.
 */
package callara.client.android.library.http.bean;

/**
 * Ids of a review just added.
 */
public class AdoptMateReviewResultBean {
    public long reviewId;
    public long toReviewId;
}
