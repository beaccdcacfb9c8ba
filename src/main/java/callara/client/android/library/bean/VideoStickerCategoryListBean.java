/*
 * Holds the list of sticker category summaries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class VideoStickerCategoryListBean {

	public List<VideoStickerCategoryBean> categoryList;

}
