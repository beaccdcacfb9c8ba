/*
 * Holds a Google Maps LatLng behind the map-neutral ILatLng interface. The coordinates are read
 * from the wrapped object, and getLatLng returns it for Google Maps API calls.
 */
package dravidor.client.android.map.latlng;

import com.google.android.gms.maps.model.LatLng;

/**
 * A position on the Google map.
 */
public class GLatLng implements ILatLng {
    private final LatLng mLatLng;

    public GLatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    public GLatLng(double latitude, double longitude) {
        this(new LatLng(latitude, longitude));
    }

    /**
     * Gives back the Google type itself, for map calls that take it directly.
     */
    public LatLng getLatLng() {
        return mLatLng;
    }

    @Override
    public double getLat() {
        return mLatLng.latitude;
    }

    @Override
    public double getLng() {
        return mLatLng.longitude;
    }
}
