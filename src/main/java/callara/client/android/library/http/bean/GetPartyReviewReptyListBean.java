package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewReplyBean;
import java.util.List;

/**
 * TODO
 */
public class GetPartyReviewReptyListBean extends BasePageBean {
    public List<PartyReviewReplyBean> replyList;
}
