/*
 * One video sticker: its id, name, icon and attachment.
 */
package callara.client.android.library.bean;

public class VideoStickerBean {

	public int id;

	public String name;

	public String icon;

	public String attachment;
}
