/*
 * Data only; openType is stored as sent and not interpreted here.
 */
package callara.client.android.library.bean;

/**
 * One item of a picture-text chat message.
 */
public class PictureTextInfoBean {
    public String icon;
    public int openType;
    public String title;
    public String url;
}
