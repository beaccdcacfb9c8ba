/*
 * Plain data for one sticker pack: display texts and images, author details, prices as int gold
 * and oldGold, and int status codes. Nothing in the class checks or derives any of them.
 */
package callara.client.android.library.bean;

/**
 * A sticker pack in the sticker center; buyStatus 1 once bought, download 1 once downloaded.
 */
public class FaceBean {
    public String content;
    public String image;
    public int oldGold;
    public int type;
    public String authorContent;
    public String authorName;
    public String authorIcon;
    public int buyStatus;
    public int download;
    public String downloadUrl;
    public int gold;
    public String icon;
    public long id;
    public String name;
}
