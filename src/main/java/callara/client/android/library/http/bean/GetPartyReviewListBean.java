package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewBean;

import java.util.List;

/**
 * TODO
 */
public class GetPartyReviewListBean extends BasePageBean {
    public List<PartyReviewBean> hotReviews;
    public List<PartyReviewBean> reviewList;
}
