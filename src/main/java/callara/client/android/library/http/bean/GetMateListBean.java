/*
 * Adds the mating post list to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MateInfoBean;

import java.util.List;

/**
 * A page of mating posts.
 */
public class GetMateListBean extends BasePageBean {
    public List<MateInfoBean> mates;
}
