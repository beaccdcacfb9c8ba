/*
 * Holds the published share bean by reference in one public field.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

/**
 * A share was published.
 */
public class SharePublishEvent {
    public ShareBean share;

    public SharePublishEvent(ShareBean share) {
        this.share = share;
    }
}
