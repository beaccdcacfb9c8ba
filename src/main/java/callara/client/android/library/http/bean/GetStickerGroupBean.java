/*
 * Holds the groups in a field named categoryList, which is null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StickerGroupBean;

import java.util.List;

/**
 * The sticker groups.
 */
public class GetStickerGroupBean {
    public List<StickerGroupBean> categoryList;
}
