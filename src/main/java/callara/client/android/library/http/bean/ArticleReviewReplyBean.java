/*
 * One reply under an article review. It must be Serializable because ArticleReviewBean, itself
 * Serializable, holds a list of these.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

/**
 * 帖子评论回复信息
 */
public class ArticleReviewReplyBean implements Serializable {

    private static final long serialVersionUID = -1012591898134472130L;

    /**评论回复编号*/
    public long reviewId;

    /**回复作者*/
    public UserBean user;

    /**回复内容*/
    public String content;

    /**回复时间*/
    public long reviewTime;

    /**被谁At*/
    public UserBean atUser;
}
