/*
 * Download event carrying a BackgroundBean; the constructor does not set the inherited
 * unZipFolder.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.BackgroundBean;

public class UserInfoBackgroundDownloadEvent extends DownloadEvent {
    public BackgroundBean backgroundBean;

    public UserInfoBackgroundDownloadEvent(BackgroundBean backgroundBean) {
        this.backgroundBean = backgroundBean;
    }
}
