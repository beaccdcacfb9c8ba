/*
 * Plays a video file as a GL preview, with an optional looping music track, and keeps both players
 * and the filter in step. The video player decodes into a SurfaceTexture that the renderer creates
 * on the GL thread. Each new frame reports progress to the listener, passes the position and
 * trimmed duration to the filter, and requests a render. setVideoUri must run before that surface
 * exists, because the data source is read only then. setFilter must run before any sticker is
 * added. start, pause and seekTo act on both players together.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;

import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoFilter;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoSticker;
import callara.client.android.petstar.ui.media.video.preview.model.BackgroundMusicModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.LogUtils;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import dravidor.client.android.camera.jni.FFmpegKit;

public class GPUVideoView extends GLSurfaceView {
    private String mPath;
    private GPUVideo mGPUVideo;
    private IjkMediaPlayer mVideoPlayer;
    private IjkMediaPlayer mSoundPlayer;
    private OnVideoUpdateListener mListener;
    private GPUVideoFilter mFilter;
    private boolean mHasVideoPrepare;
    private boolean mHasSoundPrepare;
    /**
     * Duration from setVideoUri after trimming; it is passed to the filter on every frame and to
     * onVideoInit.
     */
    private int mDuration;


    public GPUVideoView(Context context) {
        super(context);
        init();
    }

    public GPUVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public interface OnVideoUpdateListener {
        void onVideoInit(int duration);

        void onVideoPlay();

        void onVideoPause();

        void onVideoProgress(int position, boolean isPlaying);
    }

    public void setVideoListener(OnVideoUpdateListener listener) {
        this.mListener = listener;
    }


    private void init() {
        mVideoPlayer = new IjkMediaPlayer();
        mVideoPlayer.setLooping(true);
        mGPUVideo = new GPUVideo(getContext());
        mGPUVideo.setGLSurfaceView(this);
        mGPUVideo.setSurfaceCreateListener(new GPUVideoRenderer.SurfaceCreateListener() {
            @Override
            public void onSurfaceCreate(SurfaceTexture surfaceTexture) {
                // Every decoded frame drives the listener's progress, the filter's time and a
                // redraw, so progress advances only while frames arrive.
                surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture texture) {
                        if (mListener != null)
                            mListener.onVideoProgress(getCurrentPosition(), isPlaying());
                        if (mFilter != null && mFilter.isInitialized()) {
                            mFilter.setFrame(getCurrentPosition(), getVideoDuration());
                        }
                        requestRender();
                        if (!mVideoPlayer.isPlaying()) {
                            requestRender();
                        }
                    }
                });
                try {
                    // mPath is read here, when the surface arrives, not when setVideoUri is
                    // called, so the URI has to be set before the GL surface is created.
                    mVideoPlayer.setDataSource(mPath);
                    mVideoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            // Marks the player ready, sizes the output to the video and rewinds
                            // both players to 0.
                            mHasVideoPrepare = true;
                            if (mp != null)
                                mGPUVideo.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                            seekTo(0);
                            if (mListener != null)
                                mListener.onVideoInit(getVideoDuration());
                        }
                    });
                    mVideoPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            // The flag limits the stop-and-re-prepare to once per prepare; a
                            // second completion before onPrepared sets the flag again is ignored.
                            if (mHasVideoPrepare) {
                                mHasVideoPrepare = false;
                                try {
                                    mp.stop();
                                    mp.prepareAsync();
                                } catch (IllegalStateException ignore) {
                                }
                            }
                        }
                    });
                    // The player gets a Surface that wraps the shared texture, so decoded frames
                    // land in the GL texture; the local Surface object is released once handed
                    // over.
                    Surface surface = new Surface(surfaceTexture);
                    mVideoPlayer.setSurface(surface);
                    mVideoPlayer.prepareAsync();
                    surface.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getVideoDuration() {
        return mDuration;
    }

    public void setVideoUri(String uri) {
        this.mPath = uri;
        // info[1] is taken as the duration. The remainder modulo 100 is cut off if it is above 80,
        // otherwise 80 is cut. For example, 10095 becomes 10000, 10050 becomes 9970, 10080 becomes
        // 10000 and 0 becomes -80.
        int[] info = new int[5];
        FFmpegKit.getVideoInfo(uri, info);
        mDuration = info[1];
        mDuration = mDuration - ((mDuration % 100) > 80 ? (mDuration % 100) : 80);
    }

    /*设置滤镜*/
    public void setFilter(GPUVideoFilter gpuVideoFilter) {
        this.mFilter = gpuVideoFilter;
        mGPUVideo.setFilter(gpuVideoFilter);
    }


    /*添加贴纸预览*/
    public void addStickerPreview(StickerModel sticker) {
        // mFilter must already be set by setFilter, or this throws NullPointerException.
        mFilter.addSticker(new GpuVideoSticker(sticker));
    }

    public void setBackgroundMusic(BackgroundMusicModel backgroundMusic) {
        try {
            // Any previous track is stopped and released first, so a null model or an empty path
            // leaves the view with no music.
            releaseSoundPlayer();
            if (backgroundMusic != null&&!TextUtils.isEmpty(backgroundMusic.path)){
                mSoundPlayer = new IjkMediaPlayer();
                mSoundPlayer.setDataSource(backgroundMusic.path);
                mSoundPlayer.setVolume(1, 1);
                mSoundPlayer.setLooping(true);
                mSoundPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                        // Once the music is ready, both players are rewound to 0 so audio and
                        // video start from the same point.
                        mHasSoundPrepare = true;
                        seekTo(0);
                    }
                });
                // Same once-per-prepare restart as the video player, guarded by its own flag.
                mSoundPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {
                        if (mHasSoundPrepare) {
                            mHasSoundPrepare = false;
                            try {
                                iMediaPlayer.stop();
                                iMediaPlayer.prepareAsync();
                            } catch (IllegalStateException ignore) {

                            }
                        }
                    }
                });

                mSoundPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // Failures are only printed, not rethrown.
            e.printStackTrace();
        }
    }

    private void releaseSoundPlayer() {
        if (mSoundPlayer != null) {
            mSoundPlayer.stop();
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
    }

    public void start() {
        // The else branch runs when there is no music or the music is already playing, and sets
        // the video volume to full. When the music is started here, the video volume is left as it
        // was.
        if (mSoundPlayer != null && !mSoundPlayer.isPlaying()) {
            mSoundPlayer.start();
        } else
            mVideoPlayer.setVolume(1, 1);
        LogUtils.d("demo", "isPlaying--------->>>");
        // onVideoPlay fires only when the video goes from not playing to playing.
        if (!mVideoPlayer.isPlaying()) {
            mVideoPlayer.start();
            LogUtils.d("demo", "start--------->>>");
            if (mListener != null)
                mListener.onVideoPlay();
        }


    }

    public void pause() {
        // onVideoPause fires only if the video was playing; the music is paused separately.
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
            if (mListener != null)
                mListener.onVideoPause();
        }
        if (mSoundPlayer != null && mSoundPlayer.isPlaying()) {
            mSoundPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mVideoPlayer.isPlaying();
    }

    public void release() {
        // Frees the GL image and then both players; the flags are cleared so the completion
        // handlers skip their restart.
        mGPUVideo.deleteImage();
        mVideoPlayer.release();
        if (mSoundPlayer != null)
            mSoundPlayer.release();
        mHasVideoPrepare = false;
        mHasSoundPrepare = false;
    }

    public void seekTo(int mSec) {
        // The same position goes to both players so the music stays aligned with the video.
        mVideoPlayer.seekTo(mSec);
        if (mSoundPlayer != null)
            mSoundPlayer.seekTo(mSec);
    }

    /**
     * 返回的毫秒
     */
    public int getCurrentPosition() {
        int position;
        try {
            // Returns 0 instead of throwing when the player rejects the query in its current
            // state.
            position = (int) mVideoPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            position = 0;
        }
        return position;
    }

}
