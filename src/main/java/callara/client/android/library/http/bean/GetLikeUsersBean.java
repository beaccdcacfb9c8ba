/*
 * Adds the liking users, named likes, to the inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.LikeUserBean;

import java.util.List;

/**
 * A page of users who liked something.
 */
public class GetLikeUsersBean extends BasePageBean {
    public List<LikeUserBean> likes;
}
