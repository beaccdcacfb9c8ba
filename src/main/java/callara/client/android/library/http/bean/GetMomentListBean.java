/*
 * Page of circle posts that keeps pinned posts apart from regular ones, plus ad position entries
 * for the list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PositionAdsBean;

import java.util.List;

public class GetMomentListBean extends BasePageBean {

    public List<MomentPostBean> topPosts;

    public List<MomentPostBean> posts;

    /** 广告位信息*/
    public List<PositionAdsBean> positionAds;

}
