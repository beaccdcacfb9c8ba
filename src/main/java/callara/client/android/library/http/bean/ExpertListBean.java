/*
 * Adds the expert list to the inherited count and cursor time used for paging.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertBean;

import java.util.List;

/**
 * A page of experts of one type.
 */
public class ExpertListBean extends BasePageBean {
    public List<ExpertBean> experts;
}
