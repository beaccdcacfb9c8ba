/*
 * Latitude and longitude pair used as the common bound for the marker, polyline and projection
 * wrappers.
 */
package dravidor.client.android.map.latlng;

public interface ILatLng {
    double getLat();
    double getLng();
}
