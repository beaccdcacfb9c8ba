package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * TODO
 */
public class LocationBean implements Serializable {
    public String address;
    public double lat;
    public double lng;
}
