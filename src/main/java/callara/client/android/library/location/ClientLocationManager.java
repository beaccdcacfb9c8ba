/*
 * Wraps the platform LocationManager to deliver repeated fixes to one listener.
 * requestLocationIntervalTime first tears down any earlier registration, then picks a provider and
 * registers a callback on the main looper. Each fix becomes a ClientLatLng, which is stored as the
 * last known position before the listener hears of it. release ends updates and drops the
 * listener; both entry points are synchronized on the manager, so a restart and a release cannot
 * interleave.
 */
package callara.client.android.library.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.utils.LogUtils;

/**
 * Repeated location through the system location service. Each fix is reported as a ClientLatLng
 * (and the last one is kept in ClientLocationStore); no provider gives NoSupportLocationException,
 * a refused permission LocationAccessException.
 */
public class ClientLocationManager {
    private static final String TAG = "ClientLocationManager";

    public interface ClientLocationListener {
        void onSuccess(ClientLocationManager manager, ClientLatLng location);

        void onSuccess(ClientLocationManager manager, ClientLocation location);

        void onError(ClientLocationManager manager, ClientException e);
    }

    private final Context mContext;
    private ClientLocationListener mListener;
    private LocationListener mLocationListener;

    public ClientLocationManager(Context context, ClientLocationListener listener) {
        // Keeps the application context when there is one, so the manager does not hold on to the
        // passed-in context itself.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
    }

    /**
     * Starts (or restarts) updates every intervalTime ms. useGps asks for the GPS provider,
     * useNetwork for the network one; with both false the best one there is is used.
     */
    public synchronized void requestLocationIntervalTime(boolean useGps, boolean useNetwork, long intervalTime) {
        // Removing the old listener first keeps a restart from leaving two registrations that
        // would both report.
        stop();
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (locationManager != null) {
            // Provider choice: a requested provider wins if enabled, GPS before network; otherwise
            // any enabled one is used, GPS first. With useGps true, GPS off and network on, the
            // network provider is used even when useNetwork is false.
            if (useGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (useNetwork && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
        }
        if (provider == null) {
            notifyError(new NoSupportLocationException());
            return;
        }
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                notifyLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Negative intervals are clamped to 0, and a minimum distance of 0 means fixes are not
            // filtered by movement; callbacks run on the main thread.
            locationManager.requestLocationUpdates(provider, Math.max(0, intervalTime), 0, mLocationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Clearing the field means a later stop does not try to remove a listener that was
            // never registered.
            mLocationListener = null;
            notifyError(new LocationAccessException());
        }
    }

    private void notifyLocation(Location location) {
        // Reads the listener once into a local, so a release on another thread between the check
        // and the call cannot cause a null dereference.
        ClientLocationListener listener = mListener;
        if (listener == null || location == null) {
            return;
        }
        ClientLatLng latLng = new ClientLatLng(location.getLatitude(), location.getLongitude());
        ClientLocationStore.getInstance().saveLastClientLatLng(latLng);
        listener.onSuccess(this, latLng);
    }

    private void notifyError(ClientException e) {
        LogUtils.d(TAG, "location error " + e.getClass().getSimpleName());
        ClientLocationListener listener = mListener;
        if (listener != null) {
            listener.onError(this, e);
        }
    }

    private void stop() {
        if (mLocationListener != null) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.removeUpdates(mLocationListener);
            }
            mLocationListener = null;
        }
    }

    /** Stops the updates; no callback comes after this. */
    public synchronized void release() {
        stop();
        // Nulling the listener also silences a fix already queued on the main looper, because
        // notifyLocation checks it first.
        mListener = null;
    }
}
