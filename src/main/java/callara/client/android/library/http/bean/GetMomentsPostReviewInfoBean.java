/*
 * Unpaged response pairing the details of one post with the details of one of its reviews.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;

public class GetMomentsPostReviewInfoBean {

    /**
     * 帖子详情
     */
    public MomentPostBean post;

    /**
     * 评论详情
     */
    public MomentPostReviewBean review;
}
