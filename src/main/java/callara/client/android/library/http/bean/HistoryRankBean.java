/*
 * One past ranking together with the dynamics ranked on it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DynamicBean;

import java.util.List;

public class HistoryRankBean {

    /**历史排行时间，毫秒数*/
    public long date;

    /**历史排行列表*/
    public List<DynamicBean> dynamics;

}
