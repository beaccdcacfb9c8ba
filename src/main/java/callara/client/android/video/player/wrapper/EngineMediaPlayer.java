/*
 * Forwards every IMediaPlayer call to one ijkplayer engine, which is set in the constructor and
 * kept for the wrapper's life. The data source call picks the engine overload by whether headers
 * are given. Listeners are wrapped so that callbacks carry this wrapper instead of the engine,
 * letting the code above see one player type whichever engine sits below.
 */
package callara.client.android.video.player.wrapper;

import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import callara.client.android.library.BaseApplication;

/**
 * IMediaPlayer over an ijkplayer engine (any tv.danmaku.ijk.media.player.IMediaPlayer); its
 * listeners are told of this player, not of the engine.
 */
public class EngineMediaPlayer implements IMediaPlayer {
    /**
     * Set once in the constructor; every call goes to it, and release() frees it.
     */
    protected final tv.danmaku.ijk.media.player.IMediaPlayer mEngine;

    public EngineMediaPlayer(tv.danmaku.ijk.media.player.IMediaPlayer engine) {
        mEngine = engine;
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        // Without headers, the plain path overload is used. With headers, the path is parsed into
        // a Uri and opened with the application context, the overload that accepts request
        // headers.
        if (headers == null || headers.isEmpty()) {
            mEngine.setDataSource(path);
        } else {
            mEngine.setDataSource(BaseApplication.app, Uri.parse(path), headers);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        // These calls pass straight through, so their state rules and threading are the engine's.
        mEngine.setAudioStreamType(streamType);
    }

    @Override
    public void setLooping(boolean looping) {
        mEngine.setLooping(looping);
    }

    @Override
    public void setSurface(Surface surface) {
        mEngine.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mEngine.setDisplay(holder);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mEngine.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVolume(float left, float right) {
        mEngine.setVolume(left, right);
    }

    @Override
    public void prepareAsync() {
        // prepareAsync returns at once; readiness arrives through the OnPreparedListener set
        // below.
        mEngine.prepareAsync();
    }

    @Override
    public void start() {
        mEngine.start();
    }

    @Override
    public void pause() {
        mEngine.pause();
    }

    @Override
    public void stop() {
        mEngine.stop();
    }

    @Override
    public void reset() {
        mEngine.reset();
    }

    @Override
    public void release() {
        mEngine.release();
    }

    @Override
    public void seekTo(long milliseconds) {
        // milliseconds goes to the engine as given, with no range check here.
        mEngine.seekTo(milliseconds);
    }

    @Override
    public boolean isPlaying() {
        return mEngine.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mEngine.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mEngine.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mEngine.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mEngine.getVideoHeight();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // A null listener clears the engine's listener. Otherwise an adapter is set that calls the
        // given listener with this wrapper in place of the engine.
        mEngine.setOnPreparedListener(listener == null ? null : new tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                listener.onPrepared(EngineMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mEngine.setOnCompletionListener(listener == null ? null : new tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                listener.onCompletion(EngineMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mEngine.setOnBufferingUpdateListener(listener == null ? null : new tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(tv.danmaku.ijk.media.player.IMediaPlayer mp, int percent) {
                listener.onBufferingUpdate(EngineMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mEngine.setOnSeekCompleteListener(listener == null ? null : new tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                listener.onSeekComplete(EngineMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // The sample aspect ratio (sarNum, sarDen) is dropped, and only width and height reach the
        // listener.
        mEngine.setOnVideoSizeChangedListener(listener == null ? null : new tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(tv.danmaku.ijk.media.player.IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                listener.onVideoSizeChanged(EngineMediaPlayer.this, width, height);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        // The listener's return value goes back to the engine unchanged.
        mEngine.setOnErrorListener(listener == null ? null : new tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
                return listener.onError(EngineMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        // As with errors, the listener's result is returned to the engine.
        mEngine.setOnInfoListener(listener == null ? null : new tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
                return listener.onInfo(EngineMediaPlayer.this, what, extra);
            }
        });
    }
}
