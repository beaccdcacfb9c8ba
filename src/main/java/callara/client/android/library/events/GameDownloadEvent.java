/*
 * Adds the game being downloaded to the unZipFolder and isError fields it inherits from
 * DownloadEvent.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.GameBean;

/**
 * Download of a game apk; the tag of its download task.
 */
public class GameDownloadEvent extends DownloadEvent {
    public GameBean mGameBean;

    public GameDownloadEvent(GameBean mGameBean) {
        this.mGameBean = mGameBean;
    }
}
