package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Poster view of a matching post; the image getters are guarded so a null or empty imageUrls list
 * never throws.
 */
public class MateDetailBean implements Serializable, Poster {

    private static final long serialVersionUID = -4461186478076102870L;

    public long id;//id	long	长整型数字
    public String address;//address	 String	发布动态的地址
    public String content;//content	 String	动态的文字内容
    public List<String> imageUrls;//imageUrls	List	动态图片URL地址
    public UserBean user;//user	Object	用户信息
    public PetBean pet;//pet	Object	宠物信息
    public int status;//status	int	1(期待中）/2（已匹配）
    public long createTime;//时间戳

    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }

    @Override
    public String getImageUrl() {
        // Only the first image is used as the cover; null when there is none.
        return hasImage() ? imageUrls.get(0) : null;
    }

    @Override
    public int getImageCount() {
        return hasImage() ? imageUrls.size() : 0;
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
