/*
 * Adds the coin records, named coinHistoryList, to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserCoinHistoryBean;

import java.util.List;

/**
 * A page of the user's coin records.
 */
public class GetUserCoinHistoryListBean extends BasePageBean {
    public List<UserCoinHistoryBean> coinHistoryList;
}
