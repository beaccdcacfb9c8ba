/*
 * Adapts an AMap instance to the shared IMapAdapter interface by forwarding each call to the map
 * or to its UiSettings. Objects that come back from AMap, such as markers, circles, projections
 * and camera positions, are wrapped in fresh A-prefixed objects. Wrappers coming in are unwrapped
 * through their getters before use. Caller callbacks are bridged through anonymous AMap listeners
 * that check the caller's object for null on every event, so passing null installs a listener that
 * drops events. The only state is the AMap given to the constructor.
 */
package dravidor.client.android.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.ACameraPosition;
import dravidor.client.android.map.circle.ACircle;
import dravidor.client.android.map.descriptor.ABitmapDescriptor;
import dravidor.client.android.map.latlng.ALatLng;
import dravidor.client.android.map.marker.AMarker;
import dravidor.client.android.map.polyline.APolyline;
import dravidor.client.android.map.projection.AProjection;

public class AmapAdapter implements IMapAdapter<AMarker, ALatLng, ABitmapDescriptor, AProjection, ACircle, ACameraPosition, APolyline> {

    /**
     * Set once by the constructor; the methods that touch the map dereference it without a null
     * check.
     */
    private AMap amap;

    public AmapAdapter(AMap amap) {
        this.amap = amap;
    }

    @Override
    public void setMapTextZIndex(int textureZIndex) {
        amap.setMapTextZIndex(textureZIndex);
    }

    @Override
    public void setMyLocationEnabled(boolean enable) {
        amap.setMyLocationEnabled(enable);
    }

    @Override
    public void setMyLocationType(int type) {
        amap.setMyLocationType(type);
    }

    @Override
    public void setMapType(int type) {
        amap.setMapType(type);
    }

    /**
     * This and the other UI toggles fetch getUiSettings() anew on each call instead of keeping the
     * settings object in a field.
     */
    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        amap.getUiSettings().setMyLocationButtonEnabled(enabled);
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        amap.getUiSettings().setZoomControlsEnabled(enabled);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        amap.getUiSettings().setCompassEnabled(enabled);
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        amap.getUiSettings().setAllGesturesEnabled(enabled);
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        amap.getUiSettings().setScrollGesturesEnabled(enabled);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        amap.getUiSettings().setTiltGesturesEnabled(enabled);
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        amap.getUiSettings().setZoomGesturesEnabled(enabled);
    }

    /**
     * Each AMap event wraps its CameraPosition in a new ACameraPosition, so wrappers from two
     * events are distinct objects even when the position is the same. AMap reports moving and
     * settled states through separate callbacks, and they map one to one onto onCameraChange and
     * onCameraChangeFinish.
     */
    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener onCameraChangeListener) {
        amap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(com.amap.api.maps.model.CameraPosition cameraPosition) {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(new ACameraPosition(cameraPosition));
                }

            }

            @Override
            public void onCameraChangeFinish(com.amap.api.maps.model.CameraPosition cameraPosition) {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChangeFinish(new ACameraPosition(cameraPosition));
                }
            }
        });
    }

    /**
     * Converts a screen pixel to map coordinates using the projection fetched at the time of the
     * call, so the same point gives different coordinates after the camera moves.
     */
    @Override
    public ALatLng fromScreenLocation(Point point) {
        LatLng latLng = amap.getProjection().fromScreenLocation(point);
        return new ALatLng(latLng);
    }

    /**
     * A new anonymous AMarker subclass wraps the clicked marker on every click, so wrappers from
     * two clicks on one marker are different objects. With no listener the bridge returns false;
     * otherwise the listener's boolean goes back to AMap unchanged as the answer to whether the
     * click was consumed.
     */
    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener onMarkerClickListener) {
        amap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.amap.api.maps.model.Marker marker) {
                return onMarkerClickListener != null ? onMarkerClickListener.onMarkerClick(new AMarker(marker) {

                }) : false;
            }
        });
    }

    @Override
    public void clear() {
        amap.clear();
    }

    /**
     * Builds the descriptor directly from the view through AMap's
     * BitmapDescriptorFactory.fromView.
     */
    @Override
    public ABitmapDescriptor fromView(View view, int width, int height) {
        return new ABitmapDescriptor(BitmapDescriptorFactory.fromView(view));
    }

    @Override
    public ABitmapDescriptor fromResource(int drawable) {
        return new ABitmapDescriptor(BitmapDescriptorFactory.fromResource(drawable));
    }

    @Override
    public ABitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new ABitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * The anchor is a fraction of the icon size measured from its top-left corner, so (0.5, 1.0)
     * puts the bottom centre of the icon on alatLng. Both wrappers are unwrapped through their
     * getters, so neither may be null.
     */
    @Override
    public AMarker addMarker(float anchor_x, float anchor_y, ABitmapDescriptor abitmapDescriptor, ALatLng alatLng) {
        MarkerOptions options = new MarkerOptions();
        options.anchor(anchor_x, anchor_y)
                .icon(abitmapDescriptor.getBitmapDescriptor())
                .position(alatLng.getLatLng());
        Marker marker = amap.addMarker(options);
        return new AMarker(marker);
    }

    /**
     * Because zero is the value that means "keep the default", a fully transparent black
     * (0x00000000) cannot be requested for either the stroke or the fill.
     */
    @Override
    public ACircle addCircle(ALatLng alatLng, double radius, float strokeWidth, int strokeColor, int fillColor) {
        CircleOptions circleOptions = new CircleOptions()
                .center(alatLng.getLatLng())
                .radius(radius)
                .strokeWidth(strokeWidth);
        // A color is applied only when it is non-zero; zero leaves the map's
        // default stroke color.
        if (strokeColor != 0) {
            circleOptions.strokeColor(strokeColor);
        }

        // The same rule applies to the fill: only non-zero values are passed to the options.
        if (fillColor != 0) {
            circleOptions.fillColor(fillColor);
        }

        Circle circle = amap.addCircle(circleOptions);
        return new ACircle(circle);
    }

    /**
     * The polyline is added with only its width, geodesic flag and color; no points are set here.
     */
    @Override
    public APolyline addPolyline(int width, boolean geodesic, int color) {
        PolylineOptions optionspolyLine = new PolylineOptions();
        Polyline polyline = amap.addPolyline(optionspolyLine.width(width).geodesic(geodesic).color(color));
        return new APolyline(polyline);
    }

    /**
     * Each call wraps AMap's current projection in a new AProjection.
     */
    @Override
    public AProjection getProjection() {
        return new AProjection(amap.getProjection());
    }

    /**
     * Builds a coordinate wrapper only; the map itself is not consulted.
     */
    @Override
    public ALatLng getLatLng(double latitude, double longitude) {
        return new ALatLng(new LatLng(latitude, longitude));
    }

    /**
     * changeLatLng moves only the centre and keeps the current zoom. The delay argument is handed
     * to AMap as the animation duration in milliseconds, so 500 gives a half-second pan. Finish
     * and cancel are forwarded only when a callback was passed.
     */
    @Override
    public void animateCamera(ALatLng aLatLng, int delay, final CancelableCallback cancleableCallback) {
        amap.animateCamera(CameraUpdateFactory.changeLatLng(aLatLng.getLatLng()), delay, new AMap.CancelableCallback() {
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
     * Same pan as the overload above, but with AMap's default duration and no completion callback.
     */
    @Override
    public void animateCamera(ALatLng aLatLng) {
        amap.animateCamera(CameraUpdateFactory.changeLatLng(aLatLng.getLatLng()));
    }

    /**
     * The position builder is given only a target and a zoom, so centre and zoom change in one
     * animation; for example, zoom 16 with delay 800 centres on aLatLng at level 16 over 800 ms.
     */
    @Override
    public void animateCameraAndzoomTo(ALatLng aLatLng, float zoom, int delay, final CancelableCallback cancleableCallback) {
        com.amap.api.maps.model.CameraPosition mCameraPosition = new com.amap.api.maps.model.CameraPosition.Builder()
                .target(aLatLng.getLatLng())
                .zoom(zoom)
                .build();
        amap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition), delay, new AMap.CancelableCallback() {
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
     * Zooms around the current centre with AMap's default duration. Finish or cancel is reported
     * to the caller's callback if one was passed.
     */
    @Override
    public void animateCameraAndzoomTo(float zoom, final CancelableCallback cancleableCallback) {
        amap.animateCamera(CameraUpdateFactory.zoomTo(zoom), new AMap.CancelableCallback() {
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

    @Override
    public void animateCameraAndzoomTo(float zoom) {
        amap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public ACameraPosition getCameraPosition() {
        return new ACameraPosition(amap.getCameraPosition());
    }

    /**
     * Every point is folded into one LatLngBounds. The camera then jumps without animation to a
     * view that holds them all, with padding pixels left on each side. For points (30.0, 120.0)
     * and (31.0, 121.0), the bounds run from south-west (30.0, 120.0) to north-east (31.0, 121.0).
     */
    @Override
    public void moveCamera(List<ALatLng> lstlng, int padding) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (ALatLng alatLng : lstlng) {
            boundsBuilder.include(alatLng.getLatLng());
        }
        LatLngBounds bounds = boundsBuilder.build();
        amap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    /**
     * Uses the same bounds as moveCamera, but animates the change with AMap's default duration and
     * reports finish or cancel to the callback.
     */
    @Override
    public void animateCamera(List<ALatLng> lstlng, int padding, final CancelableCallback cancelableCallback) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (ALatLng alatLng : lstlng) {
            boundsBuilder.include(alatLng.getLatLng());
        }
        LatLngBounds bounds = boundsBuilder.build();
        amap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (cancelableCallback != null) {
                    cancelableCallback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (cancelableCallback != null) {
                    cancelableCallback.onCancel();
                }
            }
        });
    }

    /**
     * A null listener still installs the bridge, which then ignores the load event.
     */
    @Override
    public void setOnMapLoadedListener(final OnMapLoadedListener onMapLoadedListener) {
        amap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (onMapLoadedListener != null) {
                    onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    /**
     * AMap can report a screenshot in two forms. The bitmap-only call and the call with an extra
     * int are each passed to the matching overload, with the int left unchanged.
     */
    @Override
    public void getMapScreenShot(final OnMapScreenShotListener onMapScreenShotListener) {
        amap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                if (onMapScreenShotListener != null) {
                    onMapScreenShotListener.onMapScreenShot(bitmap);
                }
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                if (onMapScreenShotListener != null) {
                    onMapScreenShotListener.onMapScreenShot(bitmap, i);
                }
            }
        });
    }
}
