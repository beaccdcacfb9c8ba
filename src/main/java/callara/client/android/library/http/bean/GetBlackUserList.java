/*
 * Adds the blocked users, named blackList, to the inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.util.List;

/**
 * A page of blocked users.
 */
public class GetBlackUserList extends BasePageBean {
    public List<UserBean> blackList;
}
