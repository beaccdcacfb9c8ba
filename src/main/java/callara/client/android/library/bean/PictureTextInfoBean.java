package callara.client.android.library.bean;

/**
 * TODO
 */
public class PictureTextInfoBean {
    public String icon;
    public int openType;
    public String title;
    public String url;
}
