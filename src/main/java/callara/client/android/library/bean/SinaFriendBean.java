/*
 * Fields are named as the JSON keys, snake_case included; no logic.
 */
package callara.client.android.library.bean;

/**
 * A Weibo friend as the Weibo API returns it.
 */
public class SinaFriendBean {
    public long id;
    public String name;
    public String profile_image_url;
    public String remark;
}
