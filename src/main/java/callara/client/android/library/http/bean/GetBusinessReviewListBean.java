/*
 * Page of a merchant's reviews, built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.BusinessReviewBean;

import java.util.List;

public class GetBusinessReviewListBean extends BasePageBean {

    /**
     * 店铺评论列表
     */
    public List<BusinessReviewBean> reviewList;
}
