/*
 * Adds the help question list, named helps, to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpBean;

import java.util.List;

/**
 * A page of expert help questions.
 */
public class GetExpertHelpListBean extends BasePageBean {
    public List<ExpertHelpBean> helps;
}
