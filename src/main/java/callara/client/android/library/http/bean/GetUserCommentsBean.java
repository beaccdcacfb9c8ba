package callara.client.android.library.http.bean;

import java.util.List;
import callara.client.android.library.bean.UserCommentBean;

/**
 * TODO
 */
public class GetUserCommentsBean extends BasePageBean {
    public List<UserCommentBean> reviewList;
}
