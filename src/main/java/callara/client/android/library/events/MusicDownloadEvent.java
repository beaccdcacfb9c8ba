/*
 * Download event whose only state is the inherited unZipFolder, set from the constructor.
 */
package callara.client.android.library.events;

import java.io.File;

/**
 *  音乐下载完成
 */

public class MusicDownloadEvent extends DownloadEvent{
    public MusicDownloadEvent(File unZipFolder) {
        this.unZipFolder = unZipFolder;
    }
}
