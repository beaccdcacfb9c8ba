/*
 * Pet profile whose instance fields are all marked @Expose for Gson. It has helpers for the gender
 * and sterilization flags, for icon URIs at three sizes, and for the number of days since the pet
 * came home.
 */
package callara.client.android.library.bean;

import android.net.Uri;

import com.google.gson.annotations.Expose;

import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;

public class PetBean implements Serializable{

	private static final long serialVersionUID = -9020718794177486099L;

	@Expose 
	public long id;
	@Expose 
	public String name;
	@Expose 
	public int gender;
	@Expose
    public long birthday;
	@Expose 
	public long createTime;
	@Expose 
	public long uid;
	@Expose 
	public String icon;
	@Expose 
	public String userName;
	@Expose 
	public int sterilization;
	@Expose 
	public PetBreedBean breed;
	@Expose 
	public int weight;
	@Expose 
	public long goHomeTime;
	@Expose 
	public long dieTime;
	@Expose
	public  DeviceInfoBean deviceInfo;

	public boolean isBoy() {
		return gender == 1;
	}
	
	/**
	 * sterilization 2 means sterilized and 0 means not; any other value makes both checks false.
	 */
	public boolean isSterilization() {
		return sterilization == 2;
	}
	
	public boolean isNoSterilization() {
		return sterilization == 0;
	}

	/**
	 * Serializes this pet through the shared Gson helper.
	 */
	public String toJsonString() {
		return GsonUtils.getInstance().parseIfNull(this);
	}

	//宠物小图标
	public Uri getSmallIconUri() {
		// Each icon getter substitutes Uri.EMPTY when parsing yields null, so callers never
		// receive null.
		Uri u = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(icon));
		if (u == null)
			u = Uri.EMPTY;
		return u;
	}
	//宠物图标，大图
	public Uri getBigIconUri() {
		Uri u = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
		if (u == null)
			u = Uri.EMPTY;
		return u;
	}
	//网络图标
	public Uri getWebIconUri() {
		Uri u = UriUtils.parseUri(ImageDisplayer.getS150PicUrl(icon));
		if (u == null)
			u = Uri.EMPTY;
		return u;
	}

	//宠物户口图标
	public void setIcon(String iconUrl){
		this.icon = iconUrl;
	}

	public String getIcon(){
		return this.icon;
	}

	/**
	 * Counts days from goHomeTime to dieTime when dieTime is set, otherwise to now. It returns -1
	 * only when both are 0. If dieTime is set but goHomeTime is 0, the count starts at 0.
	 */
	public long getBehindTime(){
		long t1 = dieTime != 0 ? dieTime : goHomeTime;
		long t2 = dieTime != 0 ? dieTime : System.currentTimeMillis();
		return (t1 == 0) ? -1 : TimeUtils.getIntervalDay(goHomeTime, t2);
	}
	
}
