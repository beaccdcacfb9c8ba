package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * TODO
 */
public class GiftListBean extends BasePageBean {
    public int giftCount;
    public List<GiftBean> gifts;
}
