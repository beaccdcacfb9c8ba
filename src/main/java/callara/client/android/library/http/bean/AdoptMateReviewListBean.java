package callara.client.android.library.http.bean;

import java.util.List;
import callara.client.android.library.bean.AdoptMateReviewBean;

/**
 * TODO
 */
public class AdoptMateReviewListBean extends BasePageBean {
    public List<AdoptMateReviewBean> reviews;
}
