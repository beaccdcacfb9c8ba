/*
 * Defines the map operations callers use without knowing the map engine: camera moves and
 * animations, gesture and UI switches, markers, circles, polylines, projection, screenshots and
 * listeners. The seven type parameters bind each implementation to its own wrappers. Values made
 * by its factory methods getLatLng, fromResource, fromBitmap and fromView, and objects it returns,
 * are therefore the types it accepts back. Callers receive an instance through OnMapReadyCallback
 * as a raw IMapAdapter.
 */
package dravidor.client.android.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import java.util.List;

import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.polyline.IPolyline;
import dravidor.client.android.map.projection.IProjection;

public interface IMapAdapter<M extends IMarker, L extends ILatLng, B extends IBitmapDescriptor, P extends IProjection, C extends ICircle, A extends ICameraPosition, D extends IPolyline> {

    void setOnMarkerClickListener(OnMarkerClickListener markerClickListener);

    void setMapTextZIndex(int zIndex);

    L fromScreenLocation(Point point);

    void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener);

    void setOnMapLoadedListener(OnMapLoadedListener callback);

    /**
     * Unlike the one-argument form, this takes a duration and a CancelableCallback for the
     * outcome.
     */
    void animateCamera(L latlng, int duration, CancelableCallback cancelableCallback);

    void animateCamera(L latlng);

    void moveCamera(List<L> latlngs, int pad);

    void setAllGesturesEnabled(boolean enabled);

    void setZoomGesturesEnabled(boolean enabled);

    void setCompassEnabled(boolean enabled);

    void setScrollGesturesEnabled(boolean enabled);

    void setMyLocationButtonEnabled(boolean enabled);

    void setMapToolbarEnabled(boolean enabled);

    void setZoomControlsEnabled(boolean enabled);

    P getProjection();

    /**
     * b should come from fromResource, fromBitmap or fromView, and latlng from getLatLng, of this
     * same adapter, because both are bound to its B and L.
     */
    M addMarker(float anchorU, float anchorV, B b, L latlng);

    C addCircle(L center, double radius, float widthPixels, int colorARGB, int fillColor);

    void clear();

    void setTiltGesturesEnabled(boolean enabled);

    void setMyLocationEnabled(boolean myLocation);

    void setMapType(int type);

    /**
     * Factory for L, since callers cannot build this backend's coordinate wrapper themselves
     * before passing it to other methods.
     */
    L getLatLng(double lat, double lng);

    void animateCamera(List<L> latlngs, int pad, CancelableCallback cancelableCallback);

    void animateCameraAndzoomTo(float level);

    void animateCameraAndzoomTo(float level, CancelableCallback cancelableCallback);

    void animateCameraAndzoomTo(L point, float level, int duration, CancelableCallback cancelableCallback);

    A getCameraPosition();

    /**
     * The bitmap is delivered through the listener rather than returned.
     */
    void getMapScreenShot(OnMapScreenShotListener snapshotListener);

    D addPolyline(int color, boolean geodesic, int paintSize);

    void setMyLocationType(int type);

    B fromResource(int id);

    B fromBitmap(Bitmap bitmap);

    B fromView(View view, int width, int height);
}
