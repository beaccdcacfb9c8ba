/*
 * Friends use the same item type as the followed-users list, AttentionUserBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AttentionUserBean;

import java.util.List;

/**
 * A page of friends.
 */
public class GetUserFriendsBean extends BasePageBean {
    public List<AttentionUserBean> friends;
}
