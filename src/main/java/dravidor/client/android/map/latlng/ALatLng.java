/*
 * Holds an AMap LatLng behind the map-neutral ILatLng interface. The coordinates are read from the
 * wrapped object, and getLatLng hands it back for AMap API calls.
 */
package dravidor.client.android.map.latlng;

import com.amap.api.maps.model.LatLng;

/**
 * A position on the AMap map.
 */
public class ALatLng implements ILatLng {
    private final LatLng mLatLng;

    public ALatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    public ALatLng(double latitude, double longitude) {
        this(new LatLng(latitude, longitude));
    }

    /**
     * ACircle uses this to pass the raw AMap type to the map.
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
