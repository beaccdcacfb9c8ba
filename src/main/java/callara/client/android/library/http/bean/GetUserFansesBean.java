/*
 * Adds the followers, named fans, to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FansUserBean;

import java.util.List;

/**
 * A page of followers.
 */
public class GetUserFansesBean extends BasePageBean {
    public List<FansUserBean> fans;
}
