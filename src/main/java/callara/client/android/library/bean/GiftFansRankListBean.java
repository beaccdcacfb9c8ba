package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class GiftFansRankListBean {
    public List<GiftFansRankBean> ranks;
}
