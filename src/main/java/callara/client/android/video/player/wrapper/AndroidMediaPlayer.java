/*
 * Wraps ijkplayer's platform-backed engine so it can be driven through EngineMediaPlayer.
 */
package callara.client.android.video.player.wrapper;

/**
 * IMediaPlayer over the platform's MediaPlayer (ijkplayer's AndroidMediaPlayer engine).
 */
public class AndroidMediaPlayer extends EngineMediaPlayer {

    public AndroidMediaPlayer() {
        super(new tv.danmaku.ijk.media.player.AndroidMediaPlayer());
    }
}
