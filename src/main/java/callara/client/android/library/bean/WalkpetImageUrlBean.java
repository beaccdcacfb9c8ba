/*
 * One walk photo with its location and size as text.
 */
package callara.client.android.library.bean;

import android.net.Uri;

import java.io.Serializable;

public class WalkpetImageUrlBean implements Serializable {

	private static final long serialVersionUID = -7948079410625233355L;

	public String image;

	public String location;

	public String size;

	public void setImage(Uri uri) {
		image = uri.toString();
	}

	/**
	 * Stores the pair as lat,lng text, e.g. 31234567,121456789.
	 */
	public void setLocation(long lat, long lng) {
		location = lat + "," + lng;
	}

}
