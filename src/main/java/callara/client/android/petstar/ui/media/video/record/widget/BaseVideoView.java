/*
 * Plays a single video into a TextureView. The player is built only once both a URI and the view's
 * surface exist, whichever of setVideoURI or onSurfaceTextureAvailable comes last, and it prepares
 * asynchronously. When prepared it marks itself ready, notifies the callback and starts unless the
 * user has paused. Every control and query method checks isPrepared, so early calls are ignored or
 * return defaults. The player is released on surface destruction, on detach and before each new
 * open.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import callara.client.android.utils.LogUtils;

/**
 * A TextureView that plays one video with a MediaPlayer and reports its state to a
 * VideoViewCallback. Playback starts when the player is prepared.
 */
public class BaseVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "BaseVideoView";

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);

        void onPrepared(MediaPlayer mediaPlayer);
    }

    /**
     * Null until openVideo succeeds; replaced on every open and nulled by releasePlayer.
     */
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private Uri mUri;
    /**
     * True only between the player's prepared event and the next release or new URI; it gates
     * every player call below.
     */
    private boolean isPrepared;
    /**
     * Records pause() even before preparation, so a video paused early does not auto-start when it
     * becomes ready.
     */
    private boolean isPausedByUser;
    private VideoViewCallback mCallback;
    private OnVideoSizeListener mOnVideoSizeListener;

    /**
     * Told the video size once it is known, so the owner can scale the view.
     */
    public interface OnVideoSizeListener {
        void onVideoSize(int width, int height);
    }

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    public void setOnVideoSizeListener(OnVideoSizeListener listener) {
        mOnVideoSizeListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // Reset so controls stay ignored until the new source is prepared.
        isPrepared = false;
        openVideo();
    }

    private void openVideo() {
        if (mUri == null || mSurface == null) {
            // Opens again when the surface is available.
            return;
        }
        // Drops any earlier player so only one ever draws into the surface.
        releasePlayer();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    if (mCallback != null) {
                        mCallback.onPrepared(mp);
                    }
                    if (!isPausedByUser) {
                        start();
                    }
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // Zero sizes, reported while the size is still unknown, are not passed on.
                    if (mOnVideoSizeListener != null && width > 0 && height > 0) {
                        mOnVideoSizeListener.onVideoSize(width, height);
                    }
                }
            });
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (mCallback != null) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            mCallback.onBufferingStart(mp);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            mCallback.onBufferingEnd(mp);
                        }
                    }
                    // False tells MediaPlayer the info was not consumed.
                    return false;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mCallback != null) {
                        // Reaching the end is reported as a pause; nothing restarts playback.
                        mCallback.onPause(mp);
                    }
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // After a failure no player exists and isPrepared is false, so later calls do nothing;
            // the callback is not told.
            LogUtils.e(TAG, "open video failed", e);
            releasePlayer();
        }
    }

    public void start() {
        isPausedByUser = false;
        // Clears the user pause first, so a start requested before preparation takes effect in
        // onPrepared.
        if (mMediaPlayer != null && isPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            if (mCallback != null) {
                mCallback.onStart(mMediaPlayer);
            }
        }
    }

    public void pause() {
        isPausedByUser = true;
        if (mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (mCallback != null) {
                mCallback.onPause(mMediaPlayer);
            }
        }
    }

    /**
     * Seeks to the position in milliseconds.
     */
    public void seekTo(int millis) {
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.seekTo(millis);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying();
    }

    public int getVideoWidth() {
        // Returns 0 until prepared, e.g. right after setVideoURI.
        return mMediaPlayer != null && isPrepared ? mMediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mMediaPlayer != null && isPrepared ? mMediaPlayer.getVideoHeight() : 0;
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            try {
                // reset runs before release; any failure is only logged, and the fields are
                // cleared either way.
                mMediaPlayer.reset();
                mMediaPlayer.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "release failed", e);
            }
            mMediaPlayer = null;
        }
        isPrepared = false;
    }

    /**
     * Also frees the Surface, so a new one must arrive through onSurfaceTextureAvailable before
     * playback can reopen.
     */
    public void release() {
        releasePlayer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        // Returning true lets TextureView release the SurfaceTexture itself, since the player and
        // Surface here are already gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the player is freed and the Surface is kept, so a later setVideoURI reopens with
        // it.
        releasePlayer();
    }
}
