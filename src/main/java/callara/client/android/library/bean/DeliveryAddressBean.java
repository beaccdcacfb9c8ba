/*
 * Serializable delivery address with a contact name, mobile number, city id, area and street text.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class DeliveryAddressBean implements Serializable {

    private static final long serialVersionUID = -5924173515838534002L;
    public long id;
    public String name;
    public String mobile;
    public int cityId;
    public String area;
    public String address;
    /**
     * Stored as an int flag where only 1 means default. setDefaultAddress writes 1 or 0, and any
     * other stored value reads as not default.
     */
    private int isDefault;

    public boolean isDefaultAddress() {
        return isDefault == 1;
    }

    public void setDefaultAddress(boolean isDefault) {
        if (isDefault) {
            this.isDefault = 1;
        } else {
            this.isDefault = 0;
        }
    }
}
