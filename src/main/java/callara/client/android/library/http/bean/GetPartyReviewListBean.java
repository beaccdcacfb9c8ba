/*
 * Carries two lists: hotReviews holds the hot reviews and reviewList the normal page. Both share
 * the one inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewBean;

import java.util.List;

/**
 * A page of activity reviews, with the hot ones on the first page.
 */
public class GetPartyReviewListBean extends BasePageBean {
    public List<PartyReviewBean> hotReviews;
    public List<PartyReviewBean> reviewList;
}
