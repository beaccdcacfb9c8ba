/*
 * Declares only the serialization version and has no fields of its own to store.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Smart device bound to a pet; travels with PetBean, so it is Serializable.
 */
public class DeviceInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
