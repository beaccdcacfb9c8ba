/*
 * Holds the pack's id and icon together with the list of its stickers.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The description file of a downloaded sticker pack.
 */
public class FaceSourceBean {
    public String icon;
    public List<FaceChildBean> maps;
    public long package_id;
}
