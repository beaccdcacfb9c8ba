/*
 * Page of news reviews; getPageBeanList returns only reviewList, so hotReviewList stays outside
 * the paging.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReviewBean;

import java.util.List;

public class NewsReviewListBean extends PageBean<NewsReviewBean> {

    public List<NewsReviewBean> reviewList;

    public List<NewsReviewBean> hotReviewList;

    @Override
    public List<NewsReviewBean> getPageBeanList() {
        return reviewList;
    }
}
