/*
 * Data holder for one listed sticker; hasDownload always reports true.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

public class VideoStickerBean {
    public long id;
    public String name;
    public String icon;
    public String uri;

    public boolean hasDownload() {
        return true;
    }
}
