/*
 * A sticker category summary; isNew() is true only when the flag equals 1.
 */
package callara.client.android.library.bean;

public class VideoStickerCategoryBean {

	public int id;

	public String name;

	public String icon;

	public int isNew;

	public boolean isNew() {
		return isNew == 1;
	}

}
