/*
 * One review on a circle post, with author, images and nested replies. MomentPostBean.getReviews
 * copies its id, type, user, reviewTime and content into the shared review type.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;

import java.io.Serializable;
import java.util.List;

public class MomentPostReviewBean implements Serializable {

	private static final long serialVersionUID = -4035576002940369257L;

	public long id;
    public int type;
    public int cell;
    public long reviewTime;
    public String content;
    public List<ImageUrlBean> imageUrls;
    public UserBean user;
    public int replyCount;
    public List<MomentsPostReviewReplyBean> replyList;

    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }
}
