/*
 * Download event whose only state is the inherited unZipFolder.
 */
package callara.client.android.library.events;

import java.io.File;

public class StickerDownloadEvent extends DownloadEvent {

    public StickerDownloadEvent(File unZipFolder) {
        this.unZipFolder = unZipFolder;
    }
}
