/*
 * Page of users who liked a dynamic, built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.LikedUserBean;

import java.util.List;

public class GetDynamicLikesBean extends BasePageBean {
    public List<LikedUserBean> likeList;
}
