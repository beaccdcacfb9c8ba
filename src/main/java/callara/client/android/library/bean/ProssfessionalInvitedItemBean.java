/*
 * One invited help item: title, asking user, creation time and review count.
 */
package callara.client.android.library.bean;

public class ProssfessionalInvitedItemBean {
    public long id;
    public String title;
    public UserBean user;
    public long createTime;
    public int reviewCount;
}
