/*
 * Event pairing a MomentBean with a post count, both stored exactly as passed to the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentBean;

public class MomentsJoinEvent {
    public MomentBean moments;
    public int postCount;

    public MomentsJoinEvent(MomentBean moments, int postCount) {
        this.moments = moments;
        this.postCount = postCount;
    }
}
