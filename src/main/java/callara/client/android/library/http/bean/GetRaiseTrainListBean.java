/*
 * Unpaged wrapper of training entries, held under the field tags.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RaiseTrainBean;

import java.util.List;

public class GetRaiseTrainListBean {

    public List<RaiseTrainBean> tags;

}
