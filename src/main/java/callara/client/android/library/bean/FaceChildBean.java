package callara.client.android.library.bean;

/**
 * TODO
 */
public class FaceChildBean {
    public String icon_path;
    public long id;
    public String image;
    public String image_path;
    public String name;
}
