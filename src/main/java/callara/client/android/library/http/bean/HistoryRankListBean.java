/*
 * Adds the rank list to the inherited paging fields.
 */
package callara.client.android.library.http.bean;

import java.util.List;

/**
 * A page of past rankings.
 */
public class HistoryRankListBean extends BasePageBean {
    public List<HistoryRankBean> ranks;
}
