/*
 * Holds a sticker's icon and image strings; there is no logic.
 */
package callara.client.android.library.bean;

/**
 * One sticker shown on a sticker pack page.
 */
public class FaceDetailMapsBean {
    public String icon;
    public String image;
}
