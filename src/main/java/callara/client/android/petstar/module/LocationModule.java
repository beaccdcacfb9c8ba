/*
 * Gets one location for a screen and delivers it, or an error, to the owner's callback.
 * getClientLocation checks permission, optionally reports GPS state and the stored last location,
 * then replaces any running ClientLocationManager with a fresh single request that is released on
 * its first answer. When an address is wanted, the coordinate goes to the geocoder and the
 * returned names are matched to ids in the local country database. mCallback and mLastGpsEnable
 * are shared with the lifecycle hooks: release clears the callback so late answers are dropped,
 * and resume uses the flag to notice GPS being turned on.
 */
package callara.client.android.petstar.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.amap.api.services.geocoder.RegeocodeAddress;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationManager;
import callara.client.android.library.location.ClientLocationStore;

import java.util.List;

/**
 * One-shot location for a screen. The result goes to the owner's LocationModuleCallback: a
 * ClientLocation (the fix's place, from the geocoder) or a ClientLatLng, or an error.
 */
public class LocationModule extends BaseModule {

    /**
     * Receives the location results and the GPS state checks.
     */
    public interface LocationModuleCallback {
        /**
         * Called from getClientLocation when isCheckGps is true, before any location is delivered.
         */
        void onCheckGpsDisEnable();

        void onCheckGpsEnable();

        /**
         * Called from onActivityResume when GPS has gone from off to on.
         */
        void onGPSChangeEnable();

        /**
         * isSaveLoaction is false for the stored last location and equals the request's
         * isSaveLocation for a fresh fix.
         */
        void onGetClientLocation(ClientLatLng clientLatLng, boolean isSaveLoaction);

        void onGetClientLocation(ClientLocation clientLocation, boolean isSaveLoaction);

        /**
         * Also receives LocationAccessException when neither location permission is granted.
         */
        void onGetClientLocationError(ClientException exception);
    }

    private ModuleManager mModuleManager;
    /**
     * Cleared in onActivityRelease; every result path checks it, so answers arriving after release
     * are dropped.
     */
    private LocationModuleCallback mCallback;
    /**
     * At most one request is held; the previous one is released before a new one starts, and on
     * finish and release.
     */
    private ClientLocationManager mClientLocationManager;
    /**
     * GPS state last seen, set on create and by a GPS check; onActivityResume compares against it.
     */
    private boolean mLastGpsEnable;

    public LocationModule(ModuleManager moduleManager, LocationModuleCallback callback) {
        mModuleManager = moduleManager;
        mCallback = callback;
    }

    @Override
    public String getModuleName() {
        return "LocationModule";
    }

    public void getClientLocation(boolean isCheckGps, boolean isNeedAddress, boolean isSaveLocation) {
        // Without isUseLast no stored location is delivered first.
        getClientLocation(isCheckGps, isNeedAddress, isSaveLocation, false);
    }

    /**
     * @param isCheckGps     tells the callback first whether GPS is on
     * @param isNeedAddress  asks for a ClientLocation (with city) instead of a ClientLatLng
     * @param isSaveLocation the result is stored as the last location and reported so
     * @param isUseLast      the stored last location is delivered at once, before the new one
     */
    public void getClientLocation(boolean isCheckGps, final boolean isNeedAddress, final boolean isSaveLocation, boolean isUseLast) {
        // With no callback no result could be delivered, so nothing is requested.
        if (mCallback == null) {
            return;
        }
        Context context = BaseApplication.app;
        // Either fine or coarse permission is enough; the error is sent only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mCallback.onGetClientLocationError(new LocationAccessException());
            return;
        }
        if (isCheckGps) {
            // Also refreshes the flag, so a later resume compares against this reading.
            mLastGpsEnable = isGpsEnable();
            if (mLastGpsEnable) {
                mCallback.onCheckGpsEnable();
            } else {
                mCallback.onCheckGpsDisEnable();
            }
        }
        // A null stored value is skipped without error; a non-null one is reported with false so
        // it can be told apart from the fresh result that follows.
        if (isUseLast) {
            if (isNeedAddress) {
                ClientLocation last = ClientLocationStore.getInstance().getLastClientLocation();
                if (last != null) {
                    mCallback.onGetClientLocation(last, false);
                }
            } else {
                ClientLatLng last = ClientLocationStore.getInstance().getLastClientLatLng();
                if (last != null) {
                    mCallback.onGetClientLocation(last, false);
                }
            }
        }
        // Releases any request still held from an earlier call, so only the newest manager is
        // kept.
        releaseLocationManager();
        mClientLocationManager = new ClientLocationManager(context, new ClientLocationManager.ClientLocationListener() {
            @Override
            public void onSuccess(ClientLocationManager manager, ClientLatLng location) {
                if (mCallback == null) {
                    return;
                }
                // Released before the geocoder call, since only the coordinate is needed from
                // here.
                releaseLocationManager();
                // getAddress saves and reports the result itself, so this path returns without
                // reporting the coordinate.
                if (isNeedAddress) {
                    getAddress(location, isSaveLocation);
                    return;
                }
                if (isSaveLocation) {
                    ClientLocationStore.getInstance().saveLastClientLatLng(location);
                }
                mCallback.onGetClientLocation(location, isSaveLocation);
            }

            @Override
            public void onSuccess(ClientLocationManager manager, ClientLocation location) {
                // Ignored when no address was asked for; it returns before releasing, so the
                // manager stays until the coordinate answer or an error.
                if (!isNeedAddress || mCallback == null) {
                    return;
                }
                releaseLocationManager();
                if (isSaveLocation) {
                    ClientLocationStore.getInstance().saveLastClientLocation(location);
                }
                mCallback.onGetClientLocation(location, isSaveLocation);
            }

            @Override
            public void onError(ClientLocationManager manager, ClientException e) {
                // Released before the error is reported, the same order as the success paths.
                releaseLocationManager();
                if (mCallback != null) {
                    mCallback.onGetClientLocationError(e);
                }
            }
        });
        // One request: the manager is released on the first answer.
        mClientLocationManager.requestLocationIntervalTime(isNeedAddress, true, 0);
    }

    /** Asks the geocoder for the place of a coordinate and reports it as a ClientLocation. */
    private void getAddress(final ClientLatLng latLng, final boolean isSaveLocation) {
        // Read once, so the geocoder call and the database lookups in toClientLocation use the
        // same account.
        final Account account = AccountManager.getInstance().getLoginAccount();
        BusinessControllers.getInstance().getRegeocodeAddress(account, latLng.latitude, latLng.longitude, new Listener<RegeocodeAddress>() {
            @Override
            public void onNext(Controller controller, RegeocodeAddress address) {
                // Checked again because the geocoder answers later, possibly after
                // onActivityRelease has cleared the callback.
                if (mCallback == null) {
                    return;
                }
                ClientLocation location = toClientLocation(account, latLng, address);
                if (isSaveLocation) {
                    ClientLocationStore.getInstance().saveLastClientLocation(location);
                }
                mCallback.onGetClientLocation(location, isSaveLocation);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (mCallback != null) {
                    mCallback.onGetClientLocationError(error);
                }
            }
        });
    }

    /**
     * The places of the local country database that the geocoder's names give; a name with no
     * place there is kept as the name. A municipality's city is the municipality.
     */
    private static ClientLocation toClientLocation(Account account, ClientLatLng latLng, RegeocodeAddress address) {
        ClientLocation location = new ClientLocation();
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        location.setAddress(address.getFormatAddress());
        // A matched country sets both id and the database's name in the user's language; otherwise
        // only the geocoder's name is set.
        CountryModel country = ProvinceController.getInstance().getCountryByNameSync(account, address.getCountry());
        if (country != null) {
            // Ids from the database models are narrowed to int for the setters.
            location.setCountryId((int) country.getCountryID());
            location.setCountryName(country.getNameByLanguage());
        } else {
            location.setCountryName(address.getCountry());
        }
        // A matched province sets only its id, no name.
        ProvinceModel province = ProvinceController.getInstance().getProvinceByNameSync(account, address.getProvince());
        if (province != null) {
            location.setProvinceId((int) province.getProvinceID());
        } else {
            location.setProvinceName(address.getProvince());
        }
        // Example: province "Beijing" with an empty city gives cityName "Beijing", which is then
        // looked up as a city.
        String cityName = TextUtils.isEmpty(address.getCity()) ? address.getProvince() : address.getCity();
        CityModel city = ProvinceController.getInstance().getCityByNameSync(account, cityName);
        if (city != null) {
            location.setCityId((int) city.getCityID());
            // Districts are compared by exact name, and the loop has no break, so with equal names
            // the last match wins.
            List<DistrictModel> districts = account.getDBStoreManager().getCountryDBStore().getDistrictsByCityId(city.getCityID());
            for (DistrictModel district : districts) {
                if (district.getName().equals(address.getDistrict())) {
                    location.setDistrictId((int) district.getDistrictID());
                }
            }
        } else {
            location.setCityName(cityName);
        }
        // 0 is taken as no district id set here, which also covers a city missing from the
        // database; then the geocoder's district name is kept.
        if (location.getDistrictId() == 0) {
            location.setDistrictName(address.getDistrict());
        }
        return location;
    }

    private boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) BaseApplication.app.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void releaseLocationManager() {
        // Nulled after release so a second call, for example on finish then release, does nothing.
        if (mClientLocationManager != null) {
            mClientLocationManager.release();
            mClientLocationManager = null;
        }
    }

    /** Coming back from the system settings with GPS now on is reported once. */
    @Override
    public void onActivityResume() {
        Activity activity = mModuleManager.getActivity();
        // Only an off-to-on change is reported, and the flag is set first so later resumes do not
        // repeat it.
        if (activity != null && mCallback != null && !mLastGpsEnable && isGpsEnable()) {
            mLastGpsEnable = true;
            mCallback.onGPSChangeEnable();
        }
    }

    @Override
    public void onActivityCreate() {
        // First reading, so a resume after a trip to the settings can tell whether GPS was turned
        // on.
        mLastGpsEnable = isGpsEnable();
    }

    @Override
    public void onActivityFinish() {
        // Stops the running request but keeps the callback.
        releaseLocationManager();
    }

    @Override
    public void onActivityRelease() {
        releaseLocationManager();
        // After this every listener still pending finds a null callback and returns, including a
        // geocoder answer on its way.
        mCallback = null;
    }
}
