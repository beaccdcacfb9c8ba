/*
 * One background music option for a video, plus flag helpers.
 */
package callara.client.android.library.bean;

public class VideoMusicBean {

	public static final int NO_MUSIC_ID = -1;

	public int id;

	public String name;

	public String url;

	public String icon;

	public int isNew;

	public boolean isLocal;

	/**
	 * A null url marks the default entry.
	 */
	public boolean isDefault() {
		return url == null;
	}

	public boolean isLocalMusic() {
		return isLocal;
	}

	/**
	 * Only the value 1 counts as new.
	 */
	public boolean isNew() {
		return isNew == 1;
	}

}
