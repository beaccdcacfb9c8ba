/*
 * A page of received gifts. getPageBeanList gives PageBean the receives list exactly as it is,
 * including null.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.PageBean;

import java.util.List;

public class GiftReceiveListBean extends PageBean <GiftReceiveBean>{

    public List<GiftReceiveBean> receives;

    @Override
    public List<GiftReceiveBean> getPageBeanList() {
        return receives;
    }

}
