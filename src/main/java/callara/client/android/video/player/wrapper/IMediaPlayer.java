/*
 * Declares one set of player calls, shaped like the platform MediaPlayer's, so a player class can
 * drive either engine without knowing which one is underneath. An implementation adapts each call
 * to its engine and hands engine events back through the listener types nested here. Setup calls
 * come first, then prepareAsync, then playback control, and release ends the player's use.
 */
package callara.client.android.video.player.wrapper;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * The media player operations AbsPlayer needs, over either the platform player or ijkplayer.
 */
public interface IMediaPlayer {

    /**
     * The headers map travels with the path, so a network source can be opened with extra request
     * headers.
     */
    void setDataSource(String path, Map<String, String> headers) throws IOException;

    void setAudioStreamType(int streamType);

    void setLooping(boolean looping);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setVolume(float left, float right);

    /**
     * Asynchronous, as with MediaPlayer: readiness is reported through OnPreparedListener, not by
     * this call returning.
     */
    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    /**
     * The target is a long in milliseconds, so callers need no int narrowing.
     */
    void seekTo(long milliseconds);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    /**
     * Every callback passes the IMediaPlayer, not the engine's own player object, so one listener
     * works with either engine.
     */
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * The boolean result follows MediaPlayer's convention, where true marks the event as handled.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
