package callara.client.android.library.http.bean;

import java.util.List;

/**
 * TODO
 */
public class HistoryRankListBean extends BasePageBean {
    public List<HistoryRankBean> ranks;
}
