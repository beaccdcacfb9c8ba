/*
 * Carries the saved address and an isAdd flag, so one event type serves both adding and editing.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.DeliveryAddressBean;

/**
 * A delivery address was added (isAdd) or edited.
 */
public class EditAddressSuccessEvent {
    public DeliveryAddressBean bean;
    public boolean isAdd;

    public EditAddressSuccessEvent(DeliveryAddressBean bean, boolean isAdd) {
        this.bean = bean;
        this.isAdd = isAdd;
    }
}
