/*
 * Download event carrying only a BackgroundBean, with no target type or id; the inherited
 * unZipFolder is not set here.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.BackgroundBean;

public class CommonChatBackgroundDownloadEvent extends DownloadEvent {
    public BackgroundBean chatBackgroundBean;

    public CommonChatBackgroundDownloadEvent(BackgroundBean chatBackgroundBean) {
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
