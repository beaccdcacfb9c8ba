/*
 * Adapts a GoogleMap to the shared IMapAdapter interface in the same way as the AMap-backed
 * adapter. Each call is forwarded to the map or its UiSettings, and returned objects are wrapped
 * in fresh G-prefixed types. Caller listeners are bridged through anonymous GoogleMap callbacks
 * that check for null on every event. Where Google Maps offers a single callback, the bridge fans
 * it out: each camera change raises both of the caller's camera events, and screenshots reach only
 * the bitmap-only overload. The only state is the GoogleMap passed to the constructor.
 */
package dravidor.client.android.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import callara.client.android.utils.CopyOfBitmapUtils;

import java.util.List;

import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.GCameraPosition;
import dravidor.client.android.map.circle.GCircle;
import dravidor.client.android.map.descriptor.GBitmapDescriptor;
import dravidor.client.android.map.latlng.GLatLng;
import dravidor.client.android.map.marker.GMarker;
import dravidor.client.android.map.polyline.GPolyline;
import dravidor.client.android.map.projection.GProjection;

public class GoogleMapAdapter implements IMapAdapter<GMarker, GLatLng, GBitmapDescriptor, GProjection, GCircle, GCameraPosition, GPolyline> {

    /**
     * Set once by the constructor; the methods that touch the map dereference it without a null
     * check.
     */
    private GoogleMap googleMap;

    public GoogleMapAdapter(GoogleMap amap) {
        this.googleMap = amap;
    }

    @Override
    public void setMapTextZIndex(int textureZIndex) {

    }

    /**
     * Google Maps requires location permission to be granted before this is enabled; without it
     * the call throws a SecurityException.
     */
    @Override
    public void setMyLocationEnabled(boolean enable) {
        googleMap.setMyLocationEnabled(enable);
    }

    @Override
    public void setMyLocationType(int type) {
    }

    @Override
    public void setMapType(int type) {
    }

    /**
     * This and the other UI toggles fetch getUiSettings() anew on each call instead of keeping it
     * in a field.
     */
    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        googleMap.getUiSettings().setMyLocationButtonEnabled(enabled);
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        googleMap.getUiSettings().setZoomControlsEnabled(enabled);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        googleMap.getUiSettings().setCompassEnabled(enabled);
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        googleMap.getUiSettings().setAllGesturesEnabled(enabled);
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
        googleMap.getUiSettings().setMapToolbarEnabled(enabled);
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        googleMap.getUiSettings().setScrollGesturesEnabled(enabled);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        googleMap.getUiSettings().setTiltGesturesEnabled(enabled);
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        googleMap.getUiSettings().setZoomGesturesEnabled(enabled);
    }

    /**
     * GoogleMap.OnCameraChangeListener has a single callback. Each change therefore calls
     * onCameraChange and then onCameraChangeFinish, each with its own new GCameraPosition wrapping
     * the same position. A caller's finish handler thus runs once for every change Google Maps
     * reports, not only when the camera settles.
     */
    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener onCameraChangeListener) {
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(com.google.android.gms.maps.model.CameraPosition cameraPosition) {
                if (onCameraChangeListener != null){
                    onCameraChangeListener.onCameraChange(new GCameraPosition(cameraPosition));
                }

                if (onCameraChangeListener != null){
                    onCameraChangeListener.onCameraChangeFinish(new GCameraPosition(cameraPosition));
                }
            }
        });
    }

    /**
     * Converts a screen pixel to map coordinates with the projection fetched at the time of the
     * call, so the result follows the current camera.
     */
    @Override
    public GLatLng fromScreenLocation(Point point) {
        LatLng latLng = googleMap.getProjection().fromScreenLocation(point);
        return new GLatLng(latLng);
    }

    /**
     * Every click wraps the marker in a new anonymous GMarker. With no listener the bridge returns
     * false; otherwise the listener's boolean goes back to Google Maps unchanged as the answer to
     * whether the click was consumed.
     */
    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener onMarkerClickListener) {
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                return  onMarkerClickListener !=null? onMarkerClickListener.onMarkerClick(new GMarker(marker) {

                }) : false;
            }
        });
    }

    @Override
    public void clear() {
        googleMap.clear();
    }

    /**
     * Google's BitmapDescriptorFactory has no view overload. The view is therefore passed with
     * width and height to CopyOfBitmapUtils.makeViewBitmap, and the returned Bitmap becomes the
     * descriptor.
     */
    @Override
    public GBitmapDescriptor fromView(View view, int width, int height) {
        Bitmap mapsIcon = CopyOfBitmapUtils.makeViewBitmap(view, width, height);
        return new GBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(mapsIcon));
    }

    @Override
    public GBitmapDescriptor fromResource(int drawable) {
        return new GBitmapDescriptor(BitmapDescriptorFactory.fromResource(drawable));
    }

    @Override
    public GBitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new GBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * The anchor is a fraction of the icon size from its top-left corner, so (0.5, 1.0) puts the
     * bottom centre of the icon on alatLng. Both wrappers are unwrapped through their getters, so
     * neither may be null.
     */
    @Override
    public GMarker addMarker(float anchor_x, float anchor_y, GBitmapDescriptor abitmapDescriptor, GLatLng alatLng) {
        MarkerOptions options = new MarkerOptions();
        options.anchor(anchor_x, anchor_y)
                .icon(abitmapDescriptor.getBitmapDescriptor())
                .position(alatLng.getLatLng());
        Marker marker = googleMap.addMarker(options);
        return new GMarker(marker);
    }

    /**
     * Google measures the radius in metres and the stroke width in screen pixels. The option
     * setters return the same options object, so the reassignments below keep one builder
     * throughout.
     */
    @Override
    public GCircle addCircle(GLatLng alatLng, double radius, float strokeWidth, int strokeColor, int fillColor) {
        CircleOptions circleOptions = new CircleOptions()
                .center(alatLng.getLatLng())
                .radius(radius)
                .strokeWidth(strokeWidth);
        // A color is set only when it is non-zero; otherwise the option's default stays in
        // place.
        if (strokeColor != 0) {
            circleOptions = circleOptions.strokeColor(strokeColor);
        }

        if (fillColor != 0) {
            circleOptions = circleOptions.fillColor(fillColor);
        }

        Circle circle = googleMap.addCircle(circleOptions);
        return new GCircle(circle);
    }

    /**
     * Each call wraps the map's current projection in a new GProjection.
     */
    @Override
    public GProjection getProjection() {
        return new GProjection(googleMap.getProjection());
    }

    /**
     * Builds a coordinate wrapper only; the map itself is not consulted.
     */
    @Override
    public GLatLng getLatLng(double latitude, double longitude) {
        return new GLatLng(new LatLng(latitude, longitude));
    }

    /**
     * Every point is folded into one LatLngBounds, and the camera animates with the default
     * duration to fit them, with padding pixels on each side. For (30.0, 120.0) and (31.0, 121.0),
     * the bounds run from (30.0, 120.0) to (31.0, 121.0).
     */
    @Override
    public void animateCamera(List<GLatLng> lstlng, int padding, final CancelableCallback cancleableCallback) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (GLatLng alatLng : lstlng) {
            boundsBuilder.include(alatLng.getLatLng());
        }
        LatLngBounds bounds = boundsBuilder.build();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }
        });
    }

    /**
     * The position builder is given only the target. The deplay argument is handed to Google Maps
     * as the animation duration in milliseconds, and finish or cancel reaches the callback if one
     * was given.
     */
    @Override
    public void animateCamera(GLatLng aLatLng, int deplay, final CancelableCallback cancleableCallback) {
        com.google.android.gms.maps.model.CameraPosition mCameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                .target(aLatLng.getLatLng())
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition), deplay, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }
        });
    }

    /**
     * newLatLng moves only the centre, keeping the current zoom, and uses the default duration
     * with no callback.
     */
    @Override
    public void animateCamera(GLatLng aLatLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(aLatLng.getLatLng()));
    }

    /**
     * Target and zoom go into one CameraPosition, so both change in a single animation; for
     * example, zoom 15 with deplay 600 centres on aLatLng at level 15 over 600 ms.
     */
    @Override
    public void animateCameraAndzoomTo(GLatLng aLatLng, float zoom, int deplay, final CancelableCallback cancleableCallback) {
        com.google.android.gms.maps.model.CameraPosition mCameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                .target(aLatLng.getLatLng())
                .zoom(zoom)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition), deplay, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }
        });
    }

    /**
     * Zooms around the current centre with the default duration. Finish or cancel is reported to
     * the caller's callback if one was passed.
     */
    @Override
    public void animateCameraAndzoomTo(float zoom, final CancelableCallback cancleableCallback) {
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (cancleableCallback != null) {
                    cancleableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancleableCallback != null) {
                    cancleableCallback.onCancel();
                }
            }
        });
    }

    /**
     * Same zoom as above, but with no callback.
     */
    @Override
    public void animateCameraAndzoomTo(float zoom) {
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public GCameraPosition getCameraPosition() {
        return new GCameraPosition(googleMap.getCameraPosition());
    }

    /**
     * Uses the same bounds as the animated overload, but the camera jumps to them at once, leaving
     * padding pixels on each side.
     */
    @Override
    public void moveCamera(List<GLatLng> lstlng, int padding) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (GLatLng alatLng : lstlng) {
            boundsBuilder.include(alatLng.getLatLng());
        }
        LatLngBounds bounds = boundsBuilder.build();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    /**
     * Google names this hook setOnMapLoadedCallback; the bridge maps it onto the caller's
     * OnMapLoadedListener and skips a null listener.
     */
    @Override
    public void setOnMapLoadedListener(final OnMapLoadedListener onMapLoadedListener) {
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (onMapLoadedListener != null) {
                    onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    /**
     * snapshot delivers a single bitmap, so this adapter calls only the caller's one-argument
     * onMapScreenShot, never the overload that takes an int.
     */
    @Override
    public void getMapScreenShot(final OnMapScreenShotListener onMapScreenShotListener) {
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                if (onMapScreenShotListener != null) {
                    onMapScreenShotListener.onMapScreenShot(bitmap);
                }
            }
        });
    }

    /**
     * The polyline is added with only its width, geodesic flag and color; no points are set here.
     */
    @Override
    public GPolyline addPolyline(int width, boolean geodesic, int color) {
        PolylineOptions optionspolyLine = new PolylineOptions();
        Polyline polyline = googleMap.addPolyline(optionspolyLine.width(width).geodesic(geodesic).color(color));
        return new GPolyline(polyline);
    }
}
