/*
 * Serializable topic record whose media checks combine the attType code with data presence.
 * isImage needs attType 1 and a non-empty imageUrls, isVideo needs attType 3 and a non-empty
 * attachment, and hasMedia is true if either holds. getContent prefers htmlContent and falls back
 * to content when htmlContent is empty.
 */
package callara.client.android.library.bean;

import callara.client.android.utils.StringUtils;

import java.io.Serializable;
import java.util.LinkedList;

public class TopicBean implements Serializable {
	private static final long serialVersionUID = -9151031903758092495L;

	public static final int UITYPE_TITLE_HISTORY = 1;

    public static final int UITYPE_TITLE_HOT = 2;

    public long id;
    public int uiType;

    public String title;
    public String content;
    public String htmlContent;
    public String linkContent;
    public long endTime;
    public long startTime;
    public String icon;
    public int isOver;
    public int attType;
    public LinkedList<ImageUrlBean> imageUrls;
    public String attachment;
    public int openType;
    public String redirectUrl;

    public boolean hasMedia() {
    	return isImage() || isVideo();
    }
    
    /**
     * Ignores attType, so a topic with images but attType 3 reports hasImage true yet isImage
     * false.
     */
    public boolean hasImage() {
    	return imageUrls != null && !imageUrls.isEmpty();
    }

    public boolean isImage() {
        return attType == 1 && hasImage();
    }

    public boolean isVideo() {
        return attType == 3 && !StringUtils.isEmpty(attachment);
    }
    
    public String getContent() {
    	return !StringUtils.isEmpty(htmlContent) ? htmlContent : content;
    }
}
