/*
 * Marker configuration in which anchor, icon and position each return the options object so calls
 * can be chained.
 */
package dravidor.client.android.map.marker;

import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;

public interface IMarkerOptions<B extends IBitmapDescriptor, L extends ILatLng> {
    IMarkerOptions anchor(float anchorU, float anchorV);
    IMarkerOptions icon(B bitmapDescriptor);
    IMarkerOptions position(L latlng);
}
