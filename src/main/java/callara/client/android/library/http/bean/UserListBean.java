/*
 * Adds the user list to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.util.List;

/**
 * A page of users.
 */
public class UserListBean extends BasePageBean {
    public List<UserBean> users;
}
