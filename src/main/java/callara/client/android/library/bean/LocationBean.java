/*
 * Holds an address with latitude and longitude as doubles; their range is not checked.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A place shown on a map, in degrees.
 */
public class LocationBean implements Serializable {
    public String address;
    public double lat;
    public double lng;
}
