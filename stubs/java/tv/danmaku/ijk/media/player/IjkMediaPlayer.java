// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer), not served by any registry.
// No native ijk library here: every call hands on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mPlayer = new MediaPlayer();

    public IjkMediaPlayer() {
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    /**
     * Headers (for example a referer) go with the request for an http source.
     */
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        if (headers == null || headers.isEmpty()) {
            mPlayer.setDataSource(path);
        } else {
            mPlayer.setDataSource(path, headers);
        }
    }

    /**
     * ijkplayer's options tune its own ffmpeg (probe size, decoding, reconnect...); MediaPlayer
     * has none of them, so they are taken and have no effect here.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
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

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        if (listener == null) {
            mPlayer.setOnBufferingUpdateListener(null);
            return;
        }
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        if (listener == null) {
            mPlayer.setOnSeekCompleteListener(null);
            return;
        }
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    /**
     * MediaPlayer gives no sample aspect ratio, so pixels are reported square (1:1).
     */
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        if (listener == null) {
            mPlayer.setOnVideoSizeChangedListener(null);
            return;
        }
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        if (listener == null) {
            mPlayer.setOnErrorListener(null);
            return;
        }
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        if (listener == null) {
            mPlayer.setOnInfoListener(null);
            return;
        }
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(IjkMediaPlayer.this, what, extra);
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

    public void reset() {
        mPlayer.reset();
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

    public long getDuration() {
        return mPlayer.getDuration();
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
