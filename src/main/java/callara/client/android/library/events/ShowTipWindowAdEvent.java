/*
 * Event carrying the AdBean for a popup ad together with an int adType, both stored as given.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.AdBean;

/**
 * 功能:弹窗广告
 */

public class ShowTipWindowAdEvent {
    public AdBean adBean;
    public int adType;

    public ShowTipWindowAdEvent(AdBean adBean, int adType) {
        this.adBean = adBean;
        this.adType = adType;
    }
}
