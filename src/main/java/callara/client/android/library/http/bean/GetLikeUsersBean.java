package callara.client.android.library.http.bean;

import java.util.List;
import callara.client.android.library.bean.LikeUserBean;

/**
 * TODO
 */
public class GetLikeUsersBean extends BasePageBean {
    public List<LikeUserBean> likes;
}
