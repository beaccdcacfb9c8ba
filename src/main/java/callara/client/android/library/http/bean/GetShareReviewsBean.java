package callara.client.android.library.http.bean;

import java.util.List;
import callara.client.android.library.bean.ShareReviewBean;

/**
 * TODO
 */
public class GetShareReviewsBean extends BasePageBean {
    public List<ShareReviewBean> reviews;
}
