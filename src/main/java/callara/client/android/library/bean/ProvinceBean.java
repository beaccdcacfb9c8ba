/*
 * Wraps a province record from the database together with the cities listed under it and a stored
 * position. Ids and names are read from the ProvinceModel on every call. The city list is created
 * on demand, so getCities and the add methods never see null. The three getNameBy methods supply
 * the ZH, US and TW names that LanguageBean works with.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.db.dao.ProvinceModel;

import java.io.Serializable;
import java.util.LinkedList;

public class ProvinceBean extends LanguageBean implements Serializable {

    private static final long serialVersionUID = 8175872472137063069L;
    
    /**
     * Null until first needed. hasCities, getCityCount and getCity treat null and an empty list
     * alike.
     */
    private LinkedList<CityBean> mCities;
    
    private int mProvincePosition;
    
    private ProvinceModel mProvinceModel;
    
    /**
     * The model is stored as given. Every id and name method reads from it, so it must not be
     * null.
     */
    public ProvinceBean(ProvinceModel provinceModel) {
        this.mProvinceModel = provinceModel;
    }
    
    public LinkedList<CityBean> getCities() {
        if (mCities == null) {
            this.mCities = new LinkedList<CityBean>();
        }
        return this.mCities;
    }
    
    /**
     * Copies the given list, so later changes to the caller's list do not reach this province.
     * Passing null resets the cities to an empty list.
     */
    public void setCities(LinkedList<CityBean> citys) {
        if (citys == null) {
            this.mCities = new LinkedList<CityBean>();
            return;
        }
        this.mCities = new LinkedList<CityBean>(citys);
    }
    
    public boolean hasCities() {
        return this.mCities != null && !this.mCities.isEmpty();
    }
    
    public int getCityCount() {
        return this.mCities != null && !this.mCities.isEmpty() ? this.mCities.size() : 0;
    }
    
    /**
     * Returns null when there are no cities. Otherwise an index outside 0 to size minus 1 throws
     * IndexOutOfBoundsException.
     */
    public CityBean getCity(int index) {
        return this.mCities != null && !this.mCities.isEmpty() ? this.mCities.get(index) : null;
    }
    
    /**
     * Inserts at the head, moving each existing city back by one index.
     */
    public void addCityToFirst(CityBean city) {
        if (this.mCities == null) {
            this.mCities = new LinkedList<CityBean>();
        }
        this.mCities.addFirst(city);
    }
    
    public void addCity(CityBean city) {
        if (this.mCities == null) {
            this.mCities = new LinkedList<CityBean>();
        }
        this.mCities.add(city);
    }
    
    /**
     * Narrowed to int by a cast, and the same applies to getProvinceId.
     */
    public int getCountryId() {
        return (int) this.mProvinceModel.getCountryID();
    }
    
    public int getProvinceId() {
        return (int) this.mProvinceModel.getProvinceID();
    }
    
    public void setProvincePosition(int provincePosition) {
        this.mProvincePosition = provincePosition;
    }
    
    public int getProvincePosition() {
        return this.mProvincePosition;
    }
    
    /**
     * Returns an empty string when the model name is null or empty.
     */
    @Override
    public String toString() {
        return !TextUtils.isEmpty(this.mProvinceModel.getProvinceName()) ? this.mProvinceModel.getProvinceName() : "";
    }

    @Override
    protected String getNameByZH() {
        return this.mProvinceModel.getProvinceName();
    }

    @Override
    protected String getNameByUS() {
        return this.mProvinceModel.getProvinceNameUs();
    }

    @Override
    protected String getNameByTW() {
        return this.mProvinceModel.getProvinceNameTw();
    }
}
