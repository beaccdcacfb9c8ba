/*
 * Holds one province row with its ids and three localized names, and picks the name that matches
 * the current app language. ProvinceModelDao reads and writes it through the six-argument
 * constructor and the setters.
 */
package callara.client.android.library.db.dao;

import callara.client.android.library.utils.LanguageUtil;

import java.io.Serializable;

public class ProvinceModel implements Serializable{
	
	/**
	 * Fixed value, so serialized instances stay readable while the class remains compatible.
	 */
	private static final long serialVersionUID = 3992867140734282682L;
	
	private Long _id;
	
	private long countryID;
	
	private long provinceID;
	
	private String provinceName;
	
	private String provinceNameTw;
	
	private String provinceNameUs;

    public ProvinceModel(Long _id, long countryID, long provinceID, String provinceName,
            String provinceNameTw, String provinceNameUs) {
        this._id = _id;
        this.countryID = countryID;
        this.provinceID = provinceID;
        this.provinceName = provinceName;
        this.provinceNameTw = provinceNameTw;
        this.provinceNameUs = provinceNameUs;
    }

    public ProvinceModel() {
    }

    public ProvinceModel(Long _id) {
        this._id = _id;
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

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceNameTw() {
        return provinceNameTw;
    }

    public void setProvinceNameTw(String provinceNameTw) {
        this.provinceNameTw = provinceNameTw;
    }

    public String getProvinceNameUs() {
        return provinceNameUs;
    }

    public void setProvinceNameUs(String provinceNameUs) {
        this.provinceNameUs = provinceNameUs;
    }
    
    /**
     * Maps "en" to provinceNameUs and "zh-tw" to provinceNameTw. Any other value, including null,
     * gives provinceName. The comparison is case-sensitive, so "EN" gets the default.
     */
    public String getNameByLanguage(){
    	String lan = LanguageUtil.getCurrentLanguage();
		return "en".equals(lan) ? getProvinceNameUs()
				: "zh-tw".equals(lan) ? getProvinceNameTw()
						: getProvinceName();
    }
}
