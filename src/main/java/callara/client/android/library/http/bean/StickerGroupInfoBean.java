/*
 * Holds the group's own id and name together with its list of sticker beans.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StickerBean;

import java.util.List;

/**
 * A sticker group with its stickers.
 */
public class StickerGroupInfoBean {
    public long id;
    public String name;
    public List<StickerBean> stickers;
}
