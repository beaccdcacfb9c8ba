/*
 * Serializable review data whose like flag is reached only through isLiked and setLike; replies
 * nest as NewsReviewReplyBean items.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A review of a news item with its replies.
 */
public class NewsReviewBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 1 means liked; setLike writes 2 for not liked.
     */
    private int isLiked;
    public UserBean atUser;
    public String content;
    public int floor;
    public int likeNum;
    public int replyCount;
    public List<NewsReviewReplyBean> replyList;
    public long reviewId;
    public long reviewTime;
    public int tag;
    public long toReviewId;
    public UserBean user;

    /**
     * True only for 1, so both 0 and 2 read as not liked.
     */
    public boolean isLiked() {
        return isLiked == 1;
    }

    /**
     * Never writes 0: unliking stores 2, which isLiked reads as false just like 0.
     */
    public void setLike(boolean like) {
        isLiked = like ? 1 : 2;
    }
}
