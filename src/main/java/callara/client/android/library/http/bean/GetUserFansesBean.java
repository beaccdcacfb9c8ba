package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FansUserBean;

import java.util.List;

/**
 * TODO
 */
public class GetUserFansesBean extends BasePageBean {
    public List<FansUserBean> fans;
}
