/*
 * A walk post that exposes its id, text, time and images through the Poster interface.
 */
package callara.client.android.library.bean;

import java.util.List;

public class WalkPostBean implements Poster {

	public long id;

	public String content;

	public List<String> imageUrls;

	public long createTime;

	/**
	 * True only for a non-null, non-empty image list; the image getters use it to avoid null
	 * access.
	 */
	public boolean hasImage() {
		return imageUrls != null && !imageUrls.isEmpty();
	}

	@Override
	public String getImageUrl() {
		return hasImage() ? imageUrls.get(0) : null;
	}

	@Override
	public int getImageCount() {
		return hasImage() ? imageUrls.size() : 0;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public long getCreateTime() {
		return createTime;
	}

	@Override
	public long getId() {
		return id;
	}

}
