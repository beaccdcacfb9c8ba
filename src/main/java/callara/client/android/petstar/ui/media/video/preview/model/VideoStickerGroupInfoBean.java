/*
 * Data holder for a sticker group together with the list of stickers it contains.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

import java.util.List;

public class VideoStickerGroupInfoBean {
    public long id;
    public String name;
    public String icon;
    public String content;
    public List<VideoStickerBean> stickers;
}
