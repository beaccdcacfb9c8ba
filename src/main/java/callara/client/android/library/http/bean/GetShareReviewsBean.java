/*
 * Adds the share's review list to the inherited count and cursor time used for paging.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareReviewBean;

import java.util.List;

/**
 * A page of reviews of a share.
 */
public class GetShareReviewsBean extends BasePageBean {
    public List<ShareReviewBean> reviews;
}
