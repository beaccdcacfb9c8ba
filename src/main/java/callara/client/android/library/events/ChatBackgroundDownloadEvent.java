/*
 * Download event tying a BackgroundBean to a target given by type and id; the constructor leaves
 * the inherited unZipFolder unset.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.BackgroundBean;

public class ChatBackgroundDownloadEvent extends DownloadEvent {
    public int targetType;
    public long targetId;
    public BackgroundBean chatBackgroundBean;

    public ChatBackgroundDownloadEvent(int targetType, long targetId,
                                       BackgroundBean chatBackgroundBean) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
