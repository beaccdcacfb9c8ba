/*
 * Page of reviews on a circle post, built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostReviewBean;

import java.util.List;

public class GetMomentsPostReviewListBean extends BasePageBean {

    /**
     * 帖子评论列表
     */
    public List<MomentPostReviewBean> reviewList;
}
