package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpBean;

/**
 * TODO
 */
public class GetHelpReviewInfoBean {
    public ExpertHelpBean help;
    public ExpertHelpReviewBean review;
}
