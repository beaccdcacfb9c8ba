/*
 * Wraps the one address bean, which stays null when nothing sets it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DeliveryAddressBean;

/**
 * The user's default delivery address.
 */
public class GetDeliveryAddressBean {
    public DeliveryAddressBean address;
}
