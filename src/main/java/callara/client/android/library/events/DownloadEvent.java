/*
 * Subclasses add their own fields; unZipFolder starts null and isError starts false until the
 * downloader sets them.
 */
package callara.client.android.library.events;

import java.io.File;

/**
 * Base of the events a download carries as its tag and posts when it ends.
 * The downloader sets isError when the transfer or the unzip failed.
 */
public class DownloadEvent {
    /**
     * Folder an archive is unzipped into after the download, null when nothing is unzipped.
     */
    public File unZipFolder;
    public boolean isError;
}
