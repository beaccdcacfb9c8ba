/*
 * A sticker category with its description text and the stickers it contains.
 */
package callara.client.android.library.bean;

import java.util.List;

public class VideoStickerCategoryInfoBean {

	public int id;

	public String name;

	public String icon;

	public String content;

	public List<VideoStickerBean> stickers;

}
