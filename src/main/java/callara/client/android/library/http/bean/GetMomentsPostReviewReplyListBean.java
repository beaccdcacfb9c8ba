/*
 * Adds replies whose bean type is declared in this same package.
 */
package callara.client.android.library.http.bean;

import java.util.List;

/**
 * A page of replies under a circle post review.
 */
public class GetMomentsPostReviewReplyListBean extends BasePageBean {
    public List<MomentsPostReviewReplyBean> replyList;
}
