package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DeliveryAddressBean;
/**
 * TODO
 */
public class GetDeliveryAddressBean {
    public DeliveryAddressBean address;
}
