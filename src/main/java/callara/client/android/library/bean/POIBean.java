/*
 * Serializable for Intent extras; ChatController.searchPOI fills it and leaves lat and lng at 0.0
 * for places without a point.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A place found by a location search; returned to the caller in an Intent.
 */
public class POIBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String address;
    public double lat;
    public double lng;
}
