package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StickerBean;

import java.util.List;

/**
 * TODO
 */
public class StickerGroupInfoBean {
    public long id;
    public String name;
    public List<StickerBean> stickers;
}
