/*
 * Keeps the latest client location and lat/lng pair in one process-wide instance, each backed by a
 * JSON string in the "LastClientLocation" preferences store. Saves set the in-memory field and
 * then write the string; reads return the field when set, else parse the stored string, giving
 * null when nothing is stored.
 */
package callara.client.android.library.location;

import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;

public class ClientLocationStore {
    public static ClientLocationStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ClientLocationStore() {
    }

    /**
     * The JVM initializes the holder class on the first getInstance call, so the instance is
     * created lazily and only once.
     */
    private static class SingletonHolder {
        public static final ClientLocationStore INSTANCE = new ClientLocationStore();
    }

    private ClientLocation mLastClientLocation;
    private ClientLatLng mLastClientLatLng;

    public ClientLocation getLastClientLocation() {
        if (mLastClientLocation != null) {
            return mLastClientLocation;
        } else {
            // The parsed value is not put back into the field, so each read while the field is
            // null parses preferences again.
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
            String string = localPreferencesHelper.getString("default361");
            return !TextUtils.isEmpty(string) ? GsonUtils.getInstance().parseIfNull(ClientLocation.class, string) : null;
        }
    }

    public void saveLastClientLocation(ClientLocation clientLocation) {
        // The field is set first, so later reads in this process skip preferences.
        mLastClientLocation = clientLocation;
        String toJson = GsonUtils.getInstance().parseIfNull(clientLocation);
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        localPreferencesHelper.saveOrUpdate("default361", toJson);
    }

    public ClientLatLng getLastClientLatLng() {
        if (mLastClientLatLng != null) {
            return mLastClientLatLng;
        } else {
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
            // Uses the same store as the location but its own key, so the two values are saved and
            // read independently.
            String string = localPreferencesHelper.getString("latlng");
            return !TextUtils.isEmpty(string) ? GsonUtils.getInstance().parseIfNull(ClientLatLng.class, string) : null;
        }
    }

    public void saveLastClientLatLng(ClientLatLng clientLatLng) {
        mLastClientLatLng = clientLatLng;
        String toJson = GsonUtils.getInstance().parseIfNull(clientLatLng);
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        localPreferencesHelper.saveOrUpdate("latlng", toJson);
    }

    public void clearLastClientLocation() {
        mLastClientLocation = null;
        mLastClientLatLng = null;
        // Both keys are deleted, so after a restart both getters return null until the next save.
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        localPreferencesHelper.del("default361");
        localPreferencesHelper.del("latlng");
    }
}
