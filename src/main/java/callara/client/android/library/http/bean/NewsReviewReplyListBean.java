package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReviewReplyBean;
import java.util.List;

/**
 * TODO
 */
public class NewsReviewReplyListBean extends BasePageBean {
    public List<NewsReviewReplyBean> replyList;
}
