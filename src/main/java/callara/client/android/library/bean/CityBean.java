/*
 * Wraps a CityModel row as a LanguageBean, so the city name is supplied per language through the
 * getNameByZH, getNameByUS and getNameByTW hooks. Besides the model, it holds its own district
 * list and a position index that callers set and read back. The ids are read from the model and
 * narrowed to int.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.db.dao.CityModel;

import java.io.Serializable;
import java.util.LinkedList;

public class CityBean extends LanguageBean implements Serializable {
    private static final long serialVersionUID = 6521947058841651155L;
    /**
     * Every id and name accessor dereferences this. Constructing with null only fails, with a
     * NullPointerException, at first use.
     */
    private CityModel mCityModel;

    private LinkedList<DistrictBean> mDistricts;

    private int mCityPosition;

    public CityBean(CityModel cityModel) {
        this.mCityModel = cityModel;
    }

    /**
     * Creates the list lazily and returns the live list, not a copy, so callers may add to it
     * directly.
     */
    public LinkedList<DistrictBean> getDistricts() {
        if (mDistricts == null) {
            mDistricts = new LinkedList<DistrictBean>();
        }
        return mDistricts;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach this city. Null
     * resets it to an empty list instead of storing null.
     */
    public void setDistricts(LinkedList<DistrictBean> districts) {
        if (districts == null) {
            this.mDistricts = new LinkedList<DistrictBean>();
        } else {
            this.mDistricts = new LinkedList<DistrictBean>(districts);
        }
    }

    public boolean hasDistricts() {
        return mDistricts != null && !mDistricts.isEmpty();
    }

    public int getDistrictCount() {
        return mDistricts != null && !mDistricts.isEmpty() ? mDistricts.size() : 0;
    }

    /**
     * With a null or empty list this returns null for any position. Otherwise an out-of-range
     * position throws IndexOutOfBoundsException, and LinkedList.get walks the nodes, so an indexed
     * loop costs O(n) per call.
     */
    public DistrictBean getDistrict(int position) {
        return mDistricts != null && !mDistricts.isEmpty() ? mDistricts.get(position) : null;
    }

    public void addDistrict(DistrictBean district) {
        if (mDistricts == null) {
            mDistricts = new LinkedList<DistrictBean>();
        }
        mDistricts.add(district);
    }

    /**
     * The cast keeps only the low 32 bits, so an id above Integer.MAX_VALUE would come out wrong
     * or negative; the same holds for the province and city ids.
     */
    public int getCountryId() {
        return (int) mCityModel.getCountryID();
    }

    public int getProvinceId() {
        return (int) mCityModel.getProvinceID();
    }

    public int getCityId() {
        return (int) mCityModel.getCityID();
    }

    public void setCityPosition(int position) {
        mCityPosition = position;
    }

    public int getCityPosition() {
        return mCityPosition;
    }

    @Override
    public String toString() {
        // Returns "" when the model name is null or empty, so display code never gets null. It
        // always uses getName, whatever the current language.
        return !TextUtils.isEmpty( mCityModel.getName()) ? mCityModel.getName() : "";
    }

    @Override
    protected String getNameByZH() {
        return mCityModel.getName();
    }

    @Override
    protected String getNameByUS() {
        return mCityModel.getNameUs();
    }

    @Override
    protected String getNameByTW() {
        return mCityModel.getNameTw();
    }
}
