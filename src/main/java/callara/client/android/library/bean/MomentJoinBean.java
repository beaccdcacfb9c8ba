/*
 * Minimal Poster for a joined circle entry. Its icon serves as the only image, so getImageCount
 * returns 1 even when icon is null.
 */
package callara.client.android.library.bean;

public class MomentJoinBean implements Poster{

    public long id;
    public String icon;
    public String content;
    public long createTime;

    @Override
    public String getImageUrl() {
        return icon;
    }

    @Override
    public int getImageCount() {
        return 1;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        return id;
    }
}
