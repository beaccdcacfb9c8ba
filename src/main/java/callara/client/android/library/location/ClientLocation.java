/*
 * Describes one place as a coordinate plus country, province, city and district ids and names. The
 * name getters prefer the names set by the locator and otherwise look the id up in the logged-in
 * account's country database; an id of zero or less means unset, so no lookup happens. toString
 * builds its address from those same getters, so it inherits the fallbacks. The coordinate is kept
 * in degrees and scaled to the server's longs only when asked.
 */
package callara.client.android.library.location;

import android.text.TextUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;

import java.io.Serializable;

/**
 * A located or chosen place: the coordinate, the ids of its country, province, city and district
 * in the local country database, and the names the locator gave.
 */
public class ClientLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Id of China in the country database; its places have provinces. */
    public static final int CHINA_COUNTRY_ID = 1;

    private double latitude;
    private double longitude;
    /**
     * The ids are keys into the local country database; zero or less, including the default, stops
     * any lookup.
     */
    private int countryId;
    private int provinceId;
    private int cityId;
    private int districtId;
    private String countryName;
    private String provinceName;
    private String cityName;
    private String districtName;
    private String address;

    public ClientLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Latitude as degrees times 1E6, the server's form. */
    public long getLongLat() {
        // Like ClientLatLng, this truncates toward zero: 31.2304567 gives 31230456.
        return (long) (latitude * 1000000);
    }

    public long getLongLng() {
        return (long) (longitude * 1000000);
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /** The province's name: the located one, else the one of provinceId. */
    public String getProvinceName() {
        // Worked case: with provinceName null and provinceId 12, this returns the stored
        // province's language name. With provinceId 0, or no stored row, the null or empty field
        // itself comes back, so callers can still get null.
        if (TextUtils.isEmpty(provinceName)) {
            ProvinceModel province = getProvince();
            return province == null ? provinceName : province.getNameByLanguage();
        }
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        // Same fallback as the province name, keyed by cityId.
        if (TextUtils.isEmpty(cityName)) {
            CityModel city = getCity();
            return city == null ? cityName : city.getNameByLanguage();
        }
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        if (TextUtils.isEmpty(districtName)) {
            DistrictModel district = getDistrict();
            return district == null ? districtName : district.getNameByLanguage();
        }
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Only countryId 1 counts; a location whose country was never set has 0 and is not China.
     */
    public boolean isChina() {
        return countryId == CHINA_COUNTRY_ID;
    }

    public ProvinceModel getProvince() {
        if (provinceId <= 0) {
            return null;
        }
        // Each call queries the database again through the current login account; nothing is
        // cached on this object.
        return AccountManager.getInstance().getLoginAccount().getDBStoreManager().getCountryDBStore().getProvinceByProvinceId(provinceId);
    }

    public CityModel getCity() {
        if (cityId <= 0) {
            return null;
        }
        return AccountManager.getInstance().getLoginAccount().getDBStoreManager().getCountryDBStore().getCityByCityId(cityId);
    }

    public DistrictModel getDistrict() {
        if (districtId <= 0) {
            return null;
        }
        return AccountManager.getInstance().getLoginAccount().getDBStoreManager().getCountryDBStore().getDistrictByDistrictId(districtId);
    }

    /** The address as sent with a post: the located address, else the names from country down. */
    @Override
    public String toString() {
        // A non-empty address wins outright, even when ids and names are also set.
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        StringBuilder builder = new StringBuilder();
        // The country name is used as set, with no database fallback, while the other three go
        // through their getters. The names are joined with no separator, so A, B and C give ABC.
        String[] names = {countryName, getProvinceName(), getCityName(), getDistrictName()};
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                builder.append(name);
            }
        }
        return builder.toString();
    }
}
