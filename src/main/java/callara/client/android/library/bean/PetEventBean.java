/*
 * Plain holder for one pet event item shown with its icon, image and content.
 */
package callara.client.android.library.bean;

/**
 * Pet事件项
 *
 */
public class PetEventBean {
    public long id;
    public String name;
    public String icon;
    public String image;
    public String color;
    public String content;
    public int noticeType;
}
