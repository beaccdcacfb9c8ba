/*
 * Holds one district row: its place in the country, province and city hierarchy, and its name in
 * three languages, from which it picks the name matching the current language.
 */
package callara.client.android.library.db.dao;

import callara.client.android.library.utils.LanguageUtil;

import java.io.Serializable;

public class DistrictModel implements Serializable {
    private static final long serialVersionUID = -4104509708734121473L;
    /**
     * Nullable row key. It is null until the entity is inserted, when the DAO writes the new row
     * id here; the other ids are primitives and default to 0.
     */
    private Long _id;
    private long countryID;
    private long provinceID;
    private long cityID;
    private long districtID;
    private String name;
    private String nameTw;
    private String nameUs;

    public DistrictModel() {
    }

    public DistrictModel(Long _id) {
        this._id = _id;
    }

    /**
     * Full constructor used when reading a row; the arguments follow the table's column order.
     */
    public DistrictModel(Long _id, long countryID, long provinceID, long cityID, long districtID, String name, String nameTw, String nameUs) {
        this._id = _id;
        this.countryID = countryID;
        this.provinceID = provinceID;
        this.cityID = cityID;
        this.districtID = districtID;
        this.name = name;
        this.nameTw = nameTw;
        this.nameUs = nameUs;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getCountryID() {
        return countryID;
    }

    public void setCountryID(long countryID) {
        this.countryID = countryID;
    }

    public long getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(long provinceID) {
        this.provinceID = provinceID;
    }

    public long getCityID() {
        return cityID;
    }

    public void setCityID(long cityID) {
        this.cityID = cityID;
    }

    public long getDistrictID() {
        return districtID;
    }

    public void setDistrictID(long districtID) {
        this.districtID = districtID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameTw() {
        return nameTw;
    }

    public void setNameTw(String nameTw) {
        this.nameTw = nameTw;
    }

    public String getNameUs() {
        return nameUs;
    }

    public void setNameUs(String nameUs) {
        this.nameUs = nameUs;
    }

    /**
     * Chooses by exact string match: "en" gives nameUs, "zh-tw" gives nameTw, and anything else,
     * for example "zh-cn" or a null language, falls back to name. Calling equals on the literal
     * keeps a null language from throwing.
     */
    public String getNameByLanguage() {
        String lan = LanguageUtil.getCurrentLanguage();
        if ("en".equals(lan)) {
            return getNameUs();
        } else if ("zh-tw".equals(lan)) {
            return getNameTw();
        }
        return getName();
    }
}
