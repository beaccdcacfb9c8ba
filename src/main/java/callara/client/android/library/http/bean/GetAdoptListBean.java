/*
 * Adds the adoption post list to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptInfoBean;

import java.util.List;

/**
 * A page of adoption posts.
 */
public class GetAdoptListBean extends BasePageBean {
    public List<AdoptInfoBean> adopts;
}
