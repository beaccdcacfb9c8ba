/*
 * Wraps a DistrictModel row so that district lists can read its ids and its names in each language
 * through LanguageBean. The id getters cast the model's ids to int. toString returns the Chinese
 * name, or an empty string when that name is null or empty. The position field is separate from
 * the model and holds only what setDistrictPosition stored.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.db.dao.DistrictModel;

import java.io.Serializable;

public class DistrictBean extends LanguageBean implements Serializable{

	private static final long serialVersionUID = -5358355464360840609L;
	private DistrictModel mDistrictModel;
	private int mDistrictPosition;

	public DistrictBean(DistrictModel districtModel){
		mDistrictModel = districtModel;
	}
	
	public int getCountryId(){
		return (int)mDistrictModel.getCountryID();
	}
	
	public int getProvinceId(){
		return (int)mDistrictModel.getProvinceID();
	}
	
	public int getCityId(){
		return (int)mDistrictModel.getCityID();
	}
	
	public int getDistrictId() {
		return (int)mDistrictModel.getDistrictID();
	}

    public void setDistrictPosition(int position){
        mDistrictPosition = position;
    }

    public int getDistrictPosition(){
        return mDistrictPosition;
    }
	
	@Override
	public String toString() {
		// TextUtils.isEmpty catches both null and "", so a list adapter that calls toString never
		// shows the text "null".
		return !TextUtils.isEmpty(mDistrictModel.getName()) ? mDistrictModel.getName()  : "";
	}
	
	@Override
	protected String getNameByZH() {
		// The model's plain name is used as the Chinese name, and LanguageBean also lowercases it
		// for its pinyin comparison.
		return mDistrictModel.getName();
	}
	
	@Override
	protected String getNameByUS() {
		return mDistrictModel.getNameUs();
	}
	
	@Override
	protected String getNameByTW() {
		return mDistrictModel.getNameTw();
	}
}
