/*
 * Page of article reviews where paging covers reviewList only; hotReviewList travels alongside but
 * getPageBeanList never returns it.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class ArticleReviewListBean extends PageBean<ArticleReviewBean> {

    public List<ArticleReviewBean> hotReviewList;
    public List<ArticleReviewBean> reviewList;

    @Override
    public List<ArticleReviewBean> getPageBeanList() {
        return reviewList;
    }
}
