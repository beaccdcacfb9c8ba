/*
 * Page of replies to an article review; getPageBeanList hands replyList to the PageBean contract.
 */
package callara.client.android.library.http.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleReviewReplyListBean extends PageBean<ArticleReviewReplyBean> implements Serializable {

    /**帖子评论回复列表*/
    public List<ArticleReviewReplyBean> replyList;

    @Override
    public List<ArticleReviewReplyBean> getPageBeanList() {
        return replyList;
    }
}
