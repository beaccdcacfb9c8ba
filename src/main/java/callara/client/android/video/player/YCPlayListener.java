/*
 * Lets a client follow a player through preparing, playing, pausing, seeking, completing and
 * failing, overriding only the events it needs. Every event method except onInfo is given the
 * AbsPlayer it came from, so one listener can serve several players.
 */
package callara.client.android.video.player;

/**
 * Hears a player's events; every method does nothing unless overridden.
 */
public abstract class YCPlayListener {

    public void onVideoModelError(AbsPlayer player) {
    }

    public void onStartPrepare(AbsPlayer player) {
    }

    public void onPrepared(AbsPlayer player) {
    }

    public void onPrepareError(AbsPlayer player, Exception e) {
    }

    public void onBufferingUpdate(AbsPlayer player, int percent) {
    }

    public void onVideoSizeChanged(AbsPlayer player, int width, int height) {
    }

    /**
     * Player information, e.g. what 10001: the video's rotation changed to extra degrees.
     */
    public void onInfo(int what, int extra) {
    }

    public void onStartPlaying(AbsPlayer player) {
    }

    public void onPausePlaying(AbsPlayer player) {
    }

    public void onStopPlaying(AbsPlayer player) {
    }

    /**
     * what and extra are the error codes as the player reports them.
     */
    public void onPlayError(AbsPlayer player, int what, int extra) {
    }

    public void onCompletion(AbsPlayer player) {
    }

    public void onStartSeek(AbsPlayer player) {
    }

    public void onSeekComplete(AbsPlayer player) {
    }
}
