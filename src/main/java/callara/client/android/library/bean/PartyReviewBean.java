/*
 * Review data whose like flag is read through isLike and written through setLike; replies nest as
 * PartyReviewReplyBean items.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * A review of an activity with its replies; supported is the side the reviewer voted for.
 */
public class PartyReviewBean {
    public int isLike;
    public UserBean atUser;
    public int cell;
    public String content;
    public long id;
    public boolean isHot;
    public int likeCount;
    public int replyCount;
    public List<PartyReviewReplyBean> replyList;
    public long reviewTime;
    public int supported;
    public int type;
    public UserBean user;

    /**
     * True only when isLike is exactly 1.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    /**
     * Writes 1 or 0, never any other value.
     */
    public void setLike(boolean like) {
        isLike = like ? 1 : 0;
    }
}
