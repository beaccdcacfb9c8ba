package callara.client.android.library.http.bean;

import java.util.List;

/**
 * TODO
 */
public class GetMomentsPostReviewReplyListBean extends BasePageBean {
    public List<MomentsPostReviewReplyBean> replyList;
}
