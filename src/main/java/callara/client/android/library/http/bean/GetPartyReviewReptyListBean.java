/*
 * Adds the reply list to the inherited paging fields, with count and time coming from the base
 * class.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewReplyBean;

import java.util.List;

/**
 * A page of replies under an activity review.
 */
public class GetPartyReviewReptyListBean extends BasePageBean {
    public List<PartyReviewReplyBean> replyList;
}
