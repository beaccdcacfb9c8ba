/*
 * Data holder for a sticker group entry; a flag of 1 marks the group as new.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

public class VideoStickerGroupBean {
    public long id;
    public String name;
    public String icon;
    public String content;
    public int flag;

    public boolean isNew() {
        return flag == 1;
    }
}
