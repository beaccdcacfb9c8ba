/*
 * A news list entry whose showType and showMode select its list layout. Its flags are ints where 1
 * means true.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsBean implements Serializable {

	private static final long serialVersionUID = 60231651149127735L;

	public static final int PIC_SHOW_MODE_BIG = 1;

	public final static int TYPE_HTML_TEXT = 1;
	public final static int TYPE_MULTI_IMAGE_TEXT = 2;
	public final static int TYPE_MULTI_IMAGE_BIG = 222;
	public final static int TYPE_VIDEO_BIG = 3;
    public final static int TYPE_VIDEO = 4;
    public static final int TYPE_MAGAZINE = 5;
    public static final int TYPE_MAGAZINE_ARTICLE = 6;
    public static final int TYPE_WEB = 7;

	public long newsId;
	public String title;
	public String summary;
    public String bigImage;
	public long createTime;
    /**
     * Local read marker, false until set.
     */
    public boolean isRead = false;
	public String categoryName;
	public List<String> images;
	public int imagesNum;
	public int showType;
	public int showMode;
    public String showMark;
    public int reviewNum;
    public int viewsNum;
    public String authorName;
    public NewsVideoBean video;
    public String htmlUrl;
    public String dataUrl;

    public int isTop;
    public int isEssence;
    public int openType;
    public String redirectUrl;



    /**
     * Splits out the big-picture multi-image layout. showType 2 with showMode 1 returns 222
     * (TYPE_MULTI_IMAGE_BIG). Any other combination returns showType unchanged, e.g. showType 4
     * stays 4 and showType 2 with showMode 0 stays 2.
     */
    public int getNewsType(){
        if(this.showType == TYPE_MULTI_IMAGE_TEXT) {
            if(this.showMode == PIC_SHOW_MODE_BIG){
                return TYPE_MULTI_IMAGE_BIG;
            }
        }
        return this.showType;
    }

    public boolean isTop(){
        return this.isTop == 1;
    }

    public boolean isEssence() {
        return this.isEssence == 1;
    }
}
