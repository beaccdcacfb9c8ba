/*
 * Serializable topic detail with banners, a vote tool and counts. Joined is stored as 2, and
 * setJoin writes 2 or 1, so the default 0 also reads as not joined.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class TopicDetailBean implements Serializable {
	private static final long serialVersionUID = 7285788420266350025L;

	public TopicBean topic;
	public List<AdBean> banners;
	public TopicToolBean tool;
	public int postCount;
	public int memberCount;
	public int isJoin;
	public int activityCount;

	public boolean isJoin() {
		return isJoin == 2;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin ? 2 : 1;
	}

}
