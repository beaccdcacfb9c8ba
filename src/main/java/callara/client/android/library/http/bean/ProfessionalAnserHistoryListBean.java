/*
 * Page of a professional's past answered questions, built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ProfessionalAnserHistoryBean;

import java.util.List;

public class ProfessionalAnserHistoryListBean extends BasePageBean {

    /**历史问题记录*/
    public List<ProfessionalAnserHistoryBean> historyList;

}
