/*
 * Lets callers drive playback without knowing the engine behind it. Listeners are registered, a
 * VideoModel is set, and start(Surface) begins or resumes playback. The query methods report
 * state, size, position, volume and brightness.
 */
package callara.client.android.video.player;

import android.view.Surface;

import callara.client.android.video.player.model.VideoModel;

/**
 * A video player: plays a VideoModel onto a Surface and reports to YCPlayListeners.
 */
public interface IYCPlayer {

    void addYCPlayCallback(YCPlayListener callback);

    void removeYCPlayCallback(YCPlayListener callback);

    void clearYCPlayCallback();

    void setVideoModel(VideoModel model);

    VideoModel getVideoModel();

    String getPath();

    /**
     * Prepares and plays (or resumes) onto surface.
     */
    void start(Surface surface);

    void pause();

    void stopAndRelease();

    void seekTo(long milliseconds);

    boolean isPlaying();

    boolean isPausing();

    boolean isPrepared();

    boolean isPreparing();

    int getVideoWidth();

    int getVideoHeight();

    long getCurrentPosition();

    long getDuration();

    /**
     * Volume is set and read as integer levels and brightness as floats, each with its own maximum
     * getter.
     */
    void setVolume(int volume);

    int getMaxVolume();

    int getCurrentVolume();

    void setMute(boolean mute);

    void setBrightness(float brightness);

    float getMaxBrightness();

    float getCurrentBrightness();
}
