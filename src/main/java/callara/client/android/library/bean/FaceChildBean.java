/*
 * Plain data for one sticker: its id, name and image, plus the two path fields; there is no logic.
 */
package callara.client.android.library.bean;

/**
 * One sticker of a downloaded pack, as listed in the pack's own description file.
 */
public class FaceChildBean {
    public String icon_path;
    public long id;
    public String image;
    public String image_path;
    public String name;
}
