/*
 * Adds the reply list to the inherited paging fields. The next page is asked for with the returned
 * time, as for every list bean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewReplyBean;

import java.util.List;

/**
 * A page of replies under an expert help review.
 */
public class GetExpertHelpReviewReplyListBean extends BasePageBean {
    public List<ExpertHelpReviewReplyBean> replyList;
}
