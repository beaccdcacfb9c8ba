package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserCoinHistoryBean;
import java.util.List;

/**
 * TODO
 */
public class GetUserCoinHistoryListBean extends BasePageBean {
    public List<UserCoinHistoryBean> coinHistoryList;
}
