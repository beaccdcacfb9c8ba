/*
 * Paged response for the featured feed, holding recommended slots, pinned dynamics, regular
 * dynamics and ad positions as separate lists.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.PositionAdsBean;

import java.util.List;

public class ChoiceDynamicBean extends BasePageBean {

    public List<ChoiceDynamicPositionBean> positions;

    public List<DynamicBean> topDynamics;

    public List<DynamicBean> dynamics;

    public List<PositionAdsBean> positionAds;

}
