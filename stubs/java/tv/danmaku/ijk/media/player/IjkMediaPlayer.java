// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer), not served by any registry.
// No native ijk library here: every call hands on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mPlayer = new MediaPlayer();

    public IjkMediaPlayer() {
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        if (listener == null) {
            mPlayer.setOnPreparedListener(null);
            return;
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        if (listener == null) {
            mPlayer.setOnCompletionListener(null);
            return;
        }
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mPlayer.prepareAsync();
    }

    public void start() throws IllegalStateException {
        mPlayer.start();
    }

    public void pause() throws IllegalStateException {
        mPlayer.pause();
    }

    @Override
    public void stop() throws IllegalStateException {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.release();
    }

    public void seekTo(long msec) throws IllegalStateException {
        mPlayer.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }
}
