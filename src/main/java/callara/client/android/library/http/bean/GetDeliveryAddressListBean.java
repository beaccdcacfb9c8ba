package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DeliveryAddressBean;
import java.util.List;

/**
 * TODO
 */
public class GetDeliveryAddressListBean {
    public List<DeliveryAddressBean> list;
}
