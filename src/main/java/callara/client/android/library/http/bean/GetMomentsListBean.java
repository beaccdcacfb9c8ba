/*
 * Page of circles, each a MomentCommonBean, built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentCommonBean;

import java.util.List;

public class GetMomentsListBean extends BasePageBean {

    public List<MomentCommonBean> circles;

}
