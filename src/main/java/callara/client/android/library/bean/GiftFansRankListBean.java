/*
 * Wraps the ranking list, keeping whatever order it was given; nothing sorts it here.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The fans who gave a user most gifts.
 */
public class GiftFansRankListBean {
    public List<GiftFansRankBean> ranks;
}
