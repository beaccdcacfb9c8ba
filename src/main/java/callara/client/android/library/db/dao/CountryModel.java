/*
 * Holds one country row as CountryModelDao reads and writes it: a nullable row key, the country
 * id, an optional cityID and three name variants. getNameByLanguage picks the name to show from
 * the current language code.
 */
package callara.client.android.library.db.dao;

import callara.client.android.library.utils.LanguageUtil;

/**
 * A country of the local country database; cityID is its city when the country has no provinces.
 */
public class CountryModel {

    private Long _id;
    private long countryID;
    /**
     * Boxed, unlike CityModel's cityID, because the countries column allows NULL; a null value
     * stays null through storing and reading back.
     */
    private Long cityID;
    private String name;
    private String nameTw;
    private String nameUs;

    public CountryModel() {
    }

    public CountryModel(Long _id, long countryID, Long cityID, String name, String nameTw, String nameUs) {
        this._id = _id;
        this.countryID = countryID;
        this.cityID = cityID;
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

    public Long getCityID() {
        return cityID;
    }

    public void setCityID(Long cityID) {
        this.cityID = cityID;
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
     * Case-sensitive exact match: "en" gives nameUs, "zh-tw" gives nameTw, and anything else,
     * including null, gives name.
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
