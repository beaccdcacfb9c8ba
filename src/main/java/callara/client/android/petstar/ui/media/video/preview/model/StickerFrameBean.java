/*
 * Data holder pairing one sticker frame picture with its display time.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

public class StickerFrameBean {
    public String pic;
    public float time;//显示时间
}
