package callara.client.android.library.bean;

/**
 * TODO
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
