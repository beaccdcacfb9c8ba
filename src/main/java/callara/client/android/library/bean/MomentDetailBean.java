/*
 * Detail page data for one circle: counts, banners, tags and pinned posts. The join flag uses the
 * same encoding as MomentCommonBean: 2 means joined, and setJoin(false) writes 1.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class MomentDetailBean implements Serializable {

	private static final long serialVersionUID = 3745270447011216025L;

	public MomentBean circle;
    public int dayNewPostCount;
    public int postCount;
    public int memberCount;
    public int isJoin;
	public List<AdBean> banners;
    public List<TagBean> tagList;
    public List<MomentPostBean> topPosts;

	public boolean isJoin(){
		return isJoin == 2;
	}

	public void setJoin(boolean join) {
		this.isJoin = join ? 2 : 1;
	}
}
