/*
 * Holds a serializable coordinate pair that converts both to the map library's LatLng and to the
 * server's scaled longs.
 */
package callara.client.android.library.location;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * A coordinate in degrees. The server takes coordinates as longs of degrees times 1E6.
 */
public class ClientLatLng implements Serializable {

    private static final long serialVersionUID = 1L;

    public double latitude;

    public double longitude;

    public ClientLatLng() {
    }

    public ClientLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public long getLongLat() {
        // The cast truncates toward zero, so 39.9087654 gives 39908765 and -0.0000015 gives -1,
        // not -2.
        return (long) (latitude * 1000000);
    }

    public long getLongLng() {
        return (long) (longitude * 1000000);
    }
}
