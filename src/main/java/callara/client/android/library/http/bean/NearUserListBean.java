/*
 * Adds the nearby users to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NearUserBean;

import java.util.List;

/**
 * A page of users nearby.
 */
public class NearUserListBean extends BasePageBean {
    public List<NearUserBean> nearUsers;
}
