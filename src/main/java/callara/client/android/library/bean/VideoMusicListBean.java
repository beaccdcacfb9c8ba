/*
 * Holds the list of background music options for videos.
 */
package callara.client.android.library.bean;

import java.util.List;

public class VideoMusicListBean {

	public List<VideoMusicBean> bgms;

}
