/*
 * Event carrying the AdBean to show for pull-to-refresh, stored as given.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.AdBean;

/**
 * 功能:下拉刷新广告
 */

public class ShowPullRefreshAdEvent {
    public AdBean adBean;

    public ShowPullRefreshAdEvent(AdBean adBean) {
        this.adBean = adBean;
    }
}
