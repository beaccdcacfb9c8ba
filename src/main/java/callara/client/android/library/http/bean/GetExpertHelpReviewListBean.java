/*
 * Page of expert help reviews, with accepted reviews and hot reviews delivered as separate lists
 * next to the main one.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewBean;

import java.util.List;

public class GetExpertHelpReviewListBean extends BasePageBean {

    public List<ExpertHelpReviewBean> reviewList;

    public List<ExpertHelpReviewBean> acceptedReviews;

    public List<ExpertHelpReviewBean> hotReviews;

}
