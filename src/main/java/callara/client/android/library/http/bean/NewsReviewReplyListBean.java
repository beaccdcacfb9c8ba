/*
 * Adds the reply list to the inherited paging fields, count and time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReviewReplyBean;

import java.util.List;

/**
 * A page of replies to a news review.
 */
public class NewsReviewReplyListBean extends BasePageBean {
    public List<NewsReviewReplyBean> replyList;
}
