/*
 * Paged daily ranking response whose items are dynamics.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DynamicBean;

import java.util.List;

public class DayRankListBean extends BasePageBean{

    /**每日排行*/
    public List<DynamicBean> dynamics;

}
