package callara.client.android.library.bean;

/**
 * TODO
 */
public class SinaFriendBean {
    public long id;
    public String name;
    public String profile_image_url;
    public String remark;
}
