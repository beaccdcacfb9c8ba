/*
 * Timeline record adapted to Poster. Its type decides which image field is shown and which id is
 * reported.
 */
package callara.client.android.library.bean;

public class PetRecordBean implements Poster {

    public long recordId;
    public String icon;
    public String url;
    public String content;
    public long targetId;
    public int type;
    public long createTime;

    public PetRecordBean() {

    }

    public static final int TYPE_TEXT = 1;  //文字
    public static final int TYPE_IMAGE = 2; //图片
    public static final int TYPE_VIDEO = 3; //视频
    public static final int TYPE_EVENT = 4; //事件
    public static final int TYPE_SYSTEM = 5; //系统动态
    public static final int TYPE_WALK_PET = 6; //散步宠物


    /**
     * Builds an image or video record from a share. recordId takes the current time in
     * milliseconds. If the share is neither image nor video, type stays 0.
     */
    public PetRecordBean(ShareBean shareBean) {
        recordId = System.currentTimeMillis();
        if (shareBean.isImage()) {
            type = TYPE_IMAGE;
        } else if (shareBean.isVideo()) {
            type = TYPE_VIDEO;
        }
        content = shareBean.content;
        createTime = shareBean.createTime;
        url = shareBean.getImageUrl();
        targetId = shareBean.id;
    }

    public int getPosterType() {
        return type;
    }

    /**
     * True for event and system records, which show a small icon instead of a full image.
     */
    public boolean isSmallImageText() {
        return PetRecordBean.TYPE_EVENT == getPosterType() || PetRecordBean.TYPE_SYSTEM == getPosterType();
    }

    public boolean hasImage() {
        return getPosterType() == TYPE_IMAGE || getPosterType() == TYPE_VIDEO || getPosterType() == TYPE_WALK_PET;
    }

    /**
     * Event and system records show icon, and every other type shows url.
     */
    @Override
    public String getImageUrl() {
        return isSmallImageText() ? icon : url;
    }

    /**
     * Always reports one image, whatever the type.
     */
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

    /**
     * Image, video and walk records report the linked targetId. All other types report their own
     * recordId.
     */
    @Override
    public long getId() {
        return getPosterType() == TYPE_IMAGE || getPosterType() == TYPE_VIDEO || getPosterType() == TYPE_WALK_PET ? targetId : recordId;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }
}
