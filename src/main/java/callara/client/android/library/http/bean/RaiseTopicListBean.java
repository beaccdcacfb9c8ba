/*
 * Page of raising topics, with a helper that fills in sample data.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RaiseTopicBean;

import java.util.ArrayList;
import java.util.List;

public class RaiseTopicListBean extends BasePageBean {

    public List<RaiseTopicBean> topics;


    /**
     * Builds a new bean whose fresh ArrayList holds three topics, each made by
     * RaiseTopicBean.createTestData.
     */
    public static RaiseTopicListBean createTestData() {
        RaiseTopicListBean bean = new RaiseTopicListBean();

        bean.topics = new ArrayList<>();
        for(int i = 0; i < 3; i++) {
            RaiseTopicBean itemBean = RaiseTopicBean.createTestData();
            bean.topics.add(itemBean);
        }

        return bean;
    }
}
