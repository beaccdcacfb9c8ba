package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StickerGroupBean;

import java.util.List;

/**
 * TODO
 */
public class GetStickerGroupBean {
    public List<StickerGroupBean> categoryList;
}
