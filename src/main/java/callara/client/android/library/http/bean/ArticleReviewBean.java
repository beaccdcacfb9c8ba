/*
 * Holds one article review from the server, with its reply list serving as the page content
 * through getPageBeanList. The tag field lets the same type stand for header rows as well as
 * review rows.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;
import java.util.List;

public class ArticleReviewBean extends PageBean<ArticleReviewReplyBean> implements Serializable {

    private static final long serialVersionUID = 2018593827027197457L;

    /**最新评论*/
    public static final int TAG_LATEST_REVIEW = 10;

    /**热门评论*/
    public static final int TAG_HOT_REVIEW = 11;

    /**评论回复分隔项*/
    public static final int REVIEW_CONTENT = 12;


    public long reviewId;
    public UserBean user;
    public String content;
    /**
     * Stored as 1 or 2 by setLike, and only 1 reads as liked, so the default 0 also reads as not
     * liked.
     */
    private int isLiked;
    public long reviewTime;
    public int likeNum;

    //回复数
    public int replyCount;
    public int floor;
    public List<ArticleReviewReplyBean> replyList;
    //被回复评论的id
    public long toReviewId;

    public UserBean atUser;

    public int tag = REVIEW_CONTENT;

    public boolean isLiked() {
        return isLiked == 1;
    }

    public void setLike(boolean isLike) {
        isLiked = isLike ? 1 : 2;
    }

    @Override
    public List<ArticleReviewReplyBean> getPageBeanList() {
        return replyList;
    }
}
