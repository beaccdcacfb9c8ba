/*
 * Event that carries the chosen delivery address bean in a public field; the constructor stores
 * the reference it is given.
 */
package callara.client.android.petstar.ui.event;

import callara.client.android.library.bean.DeliveryAddressBean;

/**
 * An address was chosen for an exchange order.
 */
public class ChoiceAddressFromExchangeOrderEvent {
    public DeliveryAddressBean bean;

    public ChoiceAddressFromExchangeOrderEvent(DeliveryAddressBean bean) {
        this.bean = bean;
    }
}
