/*
 * Event carrying a published MomentPostBean with the moments id it belongs to and an int
 * syncToShare value, all stored as given.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentPostBean;

public class MomentsPostPublishCompleteEvent {
    public long momentsId;
    public MomentPostBean momentPostBean;
    public int syncToShare;

    public MomentsPostPublishCompleteEvent(long momentsId, MomentPostBean momentPostBean, int syncToShare) {
        this.momentsId = momentsId;
        this.momentPostBean = momentPostBean;
        this.syncToShare = syncToShare;
    }
}
