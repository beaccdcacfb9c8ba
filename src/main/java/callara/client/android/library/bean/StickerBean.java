package callara.client.android.library.bean;

/**
 * TODO
 */
public class StickerBean {
    public String icon;
    public long id;
    public String image;
}
