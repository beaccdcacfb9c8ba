// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer), not served by any registry.
// No native ijk library here: it plays through AndroidMediaPlayer, that is android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

/**
 * Size callbacks report 1:1 pixels here, while ijkplayer's IjkMediaPlayer passes the stream's own
 * aspect ratio.
 */
public class IjkMediaPlayer extends AndroidMediaPlayer {

    /**
     * ijkplayer's options tune its own ffmpeg (probe size, decoding, reconnect...); MediaPlayer
     * has none of them, so they are taken and have no effect here.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }
}
