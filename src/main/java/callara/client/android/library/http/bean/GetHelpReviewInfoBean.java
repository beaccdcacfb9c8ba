/*
 * Pairs one question with one review as two separate beans. Either one stays null if the answer
 * leaves it out.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;

/**
 * An expert help question with one of its reviews.
 */
public class GetHelpReviewInfoBean {
    public ExpertHelpBean help;
    public ExpertHelpReviewBean review;
}
