/*
 * Pairs the pack's info with its list of stickers; both fields may be null.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * A sticker pack with its stickers.
 */
public class FaceDetailBean {
    public List<FaceDetailMapsBean> maps;
    public FaceBean mapsInfo;
}
