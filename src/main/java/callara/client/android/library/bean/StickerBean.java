/*
 * Three public fields: an id plus separate icon and image URLs.
 */
package callara.client.android.library.bean;

/**
 * A sticker for photos.
 */
public class StickerBean {
    public String icon;
    public long id;
    public String image;
}
