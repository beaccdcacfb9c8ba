/*
 * Event carrying a published MomentPostBean with its topic id, which is held as a String rather
 * than a long.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentPostBean;

public class MomentsTopicPublishCompleteEvent {
    public String topicId;
    public MomentPostBean momentPostBean;

    public MomentsTopicPublishCompleteEvent(String topicId, MomentPostBean momentPostBean) {
        this.topicId = topicId;
        this.momentPostBean = momentPostBean;
    }
}
