/*
 * Full detail of one news item: metadata, keywords, images, body and review count. isCollected
 * reads isCollect, where 1 means collected.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsDetailInfoBean implements Serializable {

	private static final long serialVersionUID = 2694396436222072949L;

	public long newsId;
	
	public String title;
	
	public String author;
	
	public String source;
	
	public long publishTime;

	public List<String> keywordList;

	public List<WebImageBean> images;

	public String body;

	public int isCollect;

	public String icon;

	public String summary;

	public int reviewNum;

	public String htmlUrl;

    public boolean isCollected() {
        return isCollect == 1;
    }
}
