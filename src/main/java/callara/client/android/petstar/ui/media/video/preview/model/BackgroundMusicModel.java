/*
 * Plain data holder for a chosen background music track, with a flag to mute the video's own
 * audio.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

public class BackgroundMusicModel {
    public long id;
    public String name;
    public String icon;
    public String path;
    public boolean muteVideoVoice;
}
