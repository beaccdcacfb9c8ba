/*
 * Adds only the review list. Paging relies on the inherited count and cursor time, as it does for
 * the other list beans.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptMateReviewBean;

import java.util.List;

/**
 * A page of reviews of an adoption or mating post.
 */
public class AdoptMateReviewListBean extends BasePageBean {
    public List<AdoptMateReviewBean> reviews;
}
