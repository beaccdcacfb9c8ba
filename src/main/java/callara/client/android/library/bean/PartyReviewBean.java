package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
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

    public boolean isLike() {
        return isLike == 1;
    }

    public void setLike(boolean like) {
        isLike = like ? 1 : 0;
    }
}
