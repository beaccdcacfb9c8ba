package callara.client.android.library.bean;

/**
 * TODO
 */
public class FaceDetailMapsBean {
    public String icon;
    public String image;
}
