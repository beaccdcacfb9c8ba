/*
 * One page of user info entries, with paging data inherited from BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.http.bean.UserInfoBean;

import java.util.List;

public class UserInfoListBean extends BasePageBean{
    /*
    * 用户信息列表
    * */
    public List<UserInfoBean> users;
}
