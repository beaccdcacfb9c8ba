/*
 * Wraps a NewsVideoBean with the item's links and counts; the collected state is read through
 * isCollected.
 */
package callara.client.android.library.bean;

/**
 * A video news item.
 */
public class NewsVideoInfoBean {
    public int isCollect;
    public String htmlUrl;
    public String icon;
    public long newsId;
    public int reviewNum;
    public String summary;
    public String title;
    public NewsVideoBean video;

    /**
     * True only when isCollect is exactly 1; every other value means not collected.
     */
    public boolean isCollected() {
        return isCollect == 1;
    }
}
