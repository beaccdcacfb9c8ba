/*
 * Holds the addresses in a public field named list, which is null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DeliveryAddressBean;

import java.util.List;

/**
 * The user's delivery addresses.
 */
public class GetDeliveryAddressListBean {
    public List<DeliveryAddressBean> list;
}
