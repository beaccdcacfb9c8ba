/*
 * One page of community entries, with paging data from BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class UserCommunityBean extends BasePageBean{
    public List<CommunityBean> communityList;
}
