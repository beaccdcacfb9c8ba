/*
 * Maps a backend-specific coordinate to an Android screen Point in pixels.
 */
package dravidor.client.android.map.projection;

import android.graphics.Point;

import dravidor.client.android.map.latlng.ILatLng;

public interface IProjection<L extends ILatLng> {
    Point toScreenLocation(L latlng);
}
