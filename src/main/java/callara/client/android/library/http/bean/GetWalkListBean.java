/*
 * Page of walk records, built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.WalkBean;

import java.util.List;

public class GetWalkListBean extends BasePageBean {

    public List<WalkBean> walkList;

}
