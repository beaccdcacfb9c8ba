// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IMediaPlayer), not served by any registry.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    int getVideoWidth();

    int getVideoHeight();

    void prepareAsync() throws IllegalStateException;

    void stop() throws IllegalStateException;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
