package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import java.util.List;

/**
 * TODO
 */
public class GetExpertHelpReviewReplyListBean extends BasePageBean {
    public List<ExpertHelpReviewReplyBean> replyList;
}
