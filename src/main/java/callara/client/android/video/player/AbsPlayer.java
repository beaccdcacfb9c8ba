/*
 * Drives one media player at a time through a small state machine that keeps a current and a
 * target status, and lets subclasses supply the concrete player instance, its data source and its
 * options. start() either resumes a paused player or builds a new one, wires its callbacks and
 * begins asynchronous preparation. The prepared callback then reads the target status to decide
 * whether to play, pause or discard the player. stopAndReleaseMediaPlayer is the single teardown
 * path and resets both statuses to Normal. Audio focus is requested when sound is enabled and
 * abandoned on pause, mute or release, and losing focus pauses playback.
 */
package callara.client.android.video.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.wrapper.IMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器基类
 */
public abstract class AbsPlayer<T extends IMediaPlayer> implements IYCPlayer {
    /**
     * 播放器状态
     */
    enum Status {
        /**
         * 空闲状态
         */
        Normal,
        /**
         * 准备工作
         */
        Preparing,
        /**
         * 播放中
         */
        Playing,
        /**
         * 暂停中
         */
        Pause
    }

    /**
     * 播放器对象
     */
    private IMediaPlayer mMediaPlayer;
    /**
     * 准备中的播放器对象
     */
    private IMediaPlayer mPreparingPlayer;
    /**
     * 视频层
     */
    private Surface mSurface;

    /**
     * 宿主Activity的Window
     */
    private Window mWindow;
    /**
     * 音频管理器
     */
    private AudioManager mAudioManager;
    /**
     * 要播放的视频模型
     */
    private VideoModel mVideoModel;

    /**
     * 当前播放器的状态
     */
    private volatile Status mCurrentStatus = Status.Normal;
    /**
     * 即将执行的播放器状态
     */
    private volatile Status mTargetStatus = Status.Normal;

    /**
     * 视频宽度
     */
    private int mCurrentVideoWidth = 0;
    /**
     * 视频高度
     */
    private int mCurrentVideoHeight = 0;

    /**
     * 播放器监听列表
     */
    private List<YCPlayListener> mYCPlayListeners;

    /**
     * 音频焦点变化监听
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Reacts to focus changes from the AudioManager, using the focus request made in setMute.
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent or transient loss pauses playback; gaining focus, or a loss that
            // allows ducking, leaves the player as it is.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    };

    /**
     * 构造视频播放控件
     */
    public AbsPlayer(Activity activity) {
        // The Window is kept so the brightness methods can change this Activity's screen
        // brightness.
        mWindow = activity.getWindow();
        // The application context is used so the AudioManager does not depend on the Activity
        // instance.
        mAudioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Listener registration is synchronized, and the dispatch helpers iterate over a copy, so
     * registration can change while callbacks run.
     */
    @Override
    public synchronized void addYCPlayCallback(YCPlayListener callback) {
        // Null callbacks are ignored, and the list is only created on the first registration.
        if (callback != null) {
            if (mYCPlayListeners == null) {
                mYCPlayListeners = new ArrayList<YCPlayListener>();
            }
            // A callback already in the list is not added again, so each listener receives each
            // event once.
            if (!mYCPlayListeners.contains(callback)) {
                mYCPlayListeners.add(callback);
            }
        }
    }

    @Override
    public synchronized void removeYCPlayCallback(YCPlayListener callback) {
        // Removing a callback that was never added, or removing one after the list was cleared,
        // does nothing.
        if (callback != null && mYCPlayListeners != null) {
            if (mYCPlayListeners.contains(callback)) {
                mYCPlayListeners.remove(callback);
            }
        }
    }

    @Override
    public synchronized void clearYCPlayCallback() {
        if (mYCPlayListeners != null) {
            mYCPlayListeners.clear();
            // The list is set to null rather than left empty, so the dispatch helpers skip it and
            // the next add creates a new list.
            mYCPlayListeners = null;
        }
    }

    /**
     * 开始播放准备
     *
     * @param surface :
     *                打开并准备好播放器并回调通知
     *                {@link YCPlayListener#onStartPrepare(IYCPlayer)}
     *                准备好以后回调 {@link YCPlayListener#onPrepared(IYCPlayer)}
     *                准备过程中如果出现错误回调
     *                {@link YCPlayListener#onPrepareError(IYCPlayer, Exception)}
     */
    @Override
    public synchronized void start(Surface surface) {
        // A player that is already preparing or playing keeps its current surface. The new surface
        // is released because nothing else will use it, and the call does nothing more.
        if (mCurrentStatus == Status.Preparing || mCurrentStatus == Status.Playing) {
            if (surface != null) {
                surface.release();
            }
            return;
        }
        // 视频播放的相关配置错误
        if (mVideoModel == null) {
            // setVideoModel stores null when the model or its path is missing, so playback cannot
            // start. Any leftover player is torn down before listeners are told.
            stopAndReleaseMediaPlayer();
            callOnVideoModelError();
            return;
        }
        // Any exception thrown while building or configuring the player ends in the catch block,
        // which tears the player down and reports a prepare error.
        try {
            // 如果当前播放器已经准备好而且处于暂停状态
            if (mCurrentStatus == Status.Pause) {
                // 设置目标状态
                mTargetStatus = Status.Playing;
                // Resume path: the existing prepared player is reused, and it only switches to a
                // new surface if one is given. Listeners still receive start-prepare and prepared,
                // in the same order as on a fresh start.
                if (surface != null) {
                    mSurface = surface;
                    mMediaPlayer.setSurface(surface);
                }
                // 通知准备工作开始
                callOnStartPrepare();
                // 通知准备工作完成
                callOnPrepared();
                // 启动播放器
                playMedia();
                return;
            }
            // 通知准备工作开始
            callOnStartPrepare();
            // 实例化一个播放器对象
            T mediaPlayer = newMediaPlayerInstance();
            // The new instance is only moved into mMediaPlayer when preparation completes. Until
            // then it is kept here so teardown can still reach and release it.
            mPreparingPlayer = mediaPlayer;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 设置是否循环播放
            mediaPlayer.setLooping(mVideoModel.isLooping());
            // 配置播放的文件
            setDataSource(mediaPlayer, mVideoModel);
            if (surface != null) {
                mSurface = surface;
                // 设置显示的视频层
                mediaPlayer.setSurface(surface);
            }
            // 配置播放
            setOption(mediaPlayer, mVideoModel);
            // 静音设置
            setMute(mediaPlayer, mVideoModel.isNeedMute());
            // 防止播放时屏幕锁定
            mediaPlayer.setScreenOnWhilePlaying(true);
            // 配置监听
            mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                // Info events are ignored.
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                    // The size is read back from the player rather than taken from the callback
                    // arguments, then cached so the getters work between callbacks.
                    mCurrentVideoWidth = mp.getVideoWidth();
                    mCurrentVideoHeight = mp.getVideoHeight();
                    callOnVideoSizeChanged(mCurrentVideoWidth, mCurrentVideoHeight);
                }
            });
            // Preparation finishes asynchronously. What happens depends on the target status,
            // which pause() may have changed while the player was preparing.
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                /**
                 * 播放器准备工作完成
                 */
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // 如果此时要执行的状态为播放 则继续开始播放
                    if (mTargetStatus == Status.Playing) {
                        // The player becomes the active one only here, so position, duration and
                        // seek calls see no player until preparation succeeds.
                        mMediaPlayer = mp;
                        // 通知准备工作完成
                        callOnPrepared();
                        // 播放视频
                        playMedia();
                    } else if (mTargetStatus == Status.Pause) {
                        // Example: start() sets the target to Playing, then pause() during
                        // preparation changes it to Pause. When preparation ends, the player is
                        // kept and paused, and the status becomes Pause, so a later start() takes
                        // the resume path.
                        mMediaPlayer = mp;
                        // 通知准备工作完成
                        callOnPrepared();
                        // 暂停视频
                        pauseMedia();
                    } else {
                        // Any other target, such as Normal, means nobody wants this player any
                        // more, so it is released instead of kept.
                        stopAndReleaseMediaPlayer();
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    callOnBufferingUpdate(percent);
                }
            });
            // Completes the seek sequence that seekTo starts with onStartSeek.
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    callOnSeekComplete();
                }
            });
            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                /**
                 * 播放结束
                 */
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // The player is torn down before listeners are told, so the status is already
                    // Normal and a listener calling start() builds a new player instead of
                    // returning early.
                    stopAndReleaseMediaPlayer();
                    callOnCompletion();
                }
            });
            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // An error ends the session: the player is released, and the raw what and
                    // extra codes are passed on to listeners.
                    stopAndReleaseMediaPlayer();
                    callOnPlayError(what, extra);
                    return false;
                }
            });
            // 设置播放器状态
            mCurrentStatus = Status.Preparing;
            // Both statuses are set before prepareAsync, so a pause() that arrives during
            // preparation is recorded as a pending target. They are not set earlier, so a
            // configuration failure leaves no Preparing status behind.
            mTargetStatus = Status.Playing;
            // 开始执行异步准备工作
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // The teardown resets both statuses to Normal, so after a failed start a later start()
            // can try again.
            e.printStackTrace();
            // 播放准备工作失败
            stopAndReleaseMediaPlayer();
            callOnPrepareError(e);
        }
    }

    /**
     * 创建MediaPlayer对象
     */
    protected abstract T newMediaPlayerInstance();

    /**
     * 设置播放的视频到MediaPlayer
     *
     * @param mediaPlayer :
     *                    播放器对象
     * @param model:      要播放的视频model
     */
    protected abstract void setDataSource(T mediaPlayer, VideoModel model) throws Exception;

    /**
     * 设置视频播放的相关选项
     *
     * @param mediaPlayer :
     *                    播放器对象
     * @param model:      要播放的视频model
     */
    protected abstract void setOption(T mediaPlayer, VideoModel model) throws Exception;

    /**
     * 使播放器开始播放
     */
    private synchronized void playMedia() {
        // 设置静音
        setMute(mVideoModel.isNeedMute());
        // Mute is reapplied from the model first, so audio focus is requested before sound starts.
        // This matters because setMute on a null player, such as during the first preparation, had
        // no effect.
        try {
            // 开始播放
            mMediaPlayer.start();
            // 设置播放器状态
            mCurrentStatus = Status.Playing;
            // The target is cleared because the requested transition has now happened.
            mTargetStatus = Status.Normal;
            // 通知开始播放
            callOnStartPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            // 播放准备工作失败
            stopAndReleaseMediaPlayer();
            callOnPrepareError(e);
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public synchronized void pause() {
        // While preparing there is no active player to pause yet, so only the intent is recorded
        // for the prepared callback. In Normal or Pause status the call does nothing.
        if (mCurrentStatus == Status.Preparing) {
            mTargetStatus = Status.Pause;
        } else if (mCurrentStatus == Status.Playing) {
            pauseMedia();
        }
    }

    /**
     * 暂停播放视频
     */
    private synchronized void pauseMedia() {
        // Pausing and releasing focus each have their own try, so the status update and the
        // callback still happen if either step throws.
        try {
            mMediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置播放器状态
        mCurrentStatus = Status.Pause;
        // Example: after playing, pause() moves the status to Pause. Then start() sees Pause, sets
        // the target to Playing and calls playMedia on the same player.
        mTargetStatus = Status.Normal;
        callOnPausePlaying();
    }

    /**
     * 停止播放并释放播放资源
     */
    @Override
    public synchronized void stopAndRelease() {
        // Only a session that has started is stopped, so onStopPlaying is not raised for a player
        // that is already idle.
        if (mCurrentStatus == Status.Preparing || mCurrentStatus == Status.Playing
                || mCurrentStatus == Status.Pause) {
            stopAndReleaseMediaPlayer();
            callOnStopPlaying();
        }
    }

    /**
     * 停止播放并释放播放资源
     */
    private synchronized void stopAndReleaseMediaPlayer() {
        // During preparation mMediaPlayer is still null or points at an older player, and the new
        // instance lives only in mPreparingPlayer. Falling back to it makes sure that instance is
        // released.
        if (mMediaPlayer == null) {
            mMediaPlayer = mPreparingPlayer;
        }
        mPreparingPlayer = null;
        if (mMediaPlayer != null) {
            try {
                // Callbacks are cleared before stopping, so events fired during stop, reset or
                // release do not re-enter this class.
                mMediaPlayer.setDisplay(null);
                mMediaPlayer.setOnBufferingUpdateListener(null);
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnCompletionListener(null);
                mMediaPlayer.setOnErrorListener(null);
                mMediaPlayer.setOnInfoListener(null);
                mMediaPlayer.setOnSeekCompleteListener(null);
                mMediaPlayer.setOnVideoSizeChangedListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stop, reset and release each have their own try, so one failing step does not skip
            // the steps after it.
            try {
                // 使MediaPlayer管理器停止运行
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 供重用
                mMediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 释放内存
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field is cleared so position and duration report 0, and seekTo skips the player
            // once it is torn down.
            mMediaPlayer = null;
        }
        // The surface passed to start() is released here, so the caller must supply a new one for
        // the next start().
        try {
            if (mSurface != null) {
                mSurface.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Focus is given up on every teardown, so the listener cannot pause a player that no
            // longer exists.
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 初始化宽高
        mCurrentVideoWidth = 0;
        mCurrentVideoHeight = 0;
        // 设置播放器状态
        mCurrentStatus = Status.Normal;
        // Both statuses return to Normal, so start() will build a new player next time.
        mTargetStatus = Status.Normal;
    }

    /**
     * 跳转到指定位置
     */
    @Override
    public synchronized void seekTo(long milliseconds) {
        // Seeking is only allowed once prepared. onStartSeek fires first, and completion is
        // reported later by the player's seek-complete callback.
        if (mCurrentStatus == Status.Playing || mCurrentStatus == Status.Pause) {
            callOnStartSeek();
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(milliseconds);
            }
        }
    }

    @Override
    public void setVideoModel(VideoModel model) {
        // A model without a path is treated like no model, and start() will then report a model
        // error.
        if (model != null && model.getPath() != null) {
            mVideoModel = model;
        } else {
            mVideoModel = null;
        }
    }

    /**
     * 是否处于播放状态
     */
    @Override
    public boolean isPlaying() {
        // It is true while playing, regardless of whether a target is pending, and also while the
        // target is Preparing.
        return mCurrentStatus == Status.Playing || mTargetStatus == Status.Preparing;
    }

    /**
     * 是否处于暂停状态
     */
    @Override
    public boolean isPausing() {
        // A pause requested during preparation counts as pausing even though the current status is
        // still Preparing.
        return mCurrentStatus == Status.Pause || mTargetStatus == Status.Pause;
    }

    /**
     * 是否处于准备状态
     */
    @Override
    public boolean isPreparing() {
        // Preparing covers the time between prepareAsync and the prepared callback.
        return mCurrentStatus == Status.Preparing;
    }

    /**
     * 是否处于准备就绪状态
     */
    @Override
    public boolean isPrepared() {
        // A player counts as prepared while it is playing or paused. The idle status Normal and
        // the status Preparing both return false.
        return mCurrentStatus == Status.Playing || mCurrentStatus == Status.Pause;
    }

    /**
     * 获取视频宽度
     */
    @Override
    public int getVideoWidth() {
        // The value is 0 until the first size-change callback and after every teardown.
        return mCurrentVideoWidth;
    }

    /**
     * 获取视频高度
     */
    @Override
    public int getVideoHeight() {
        return mCurrentVideoHeight;
    }

    /**
     * 获取视频路径
     */
    @Override
    public String getPath() {
        // The value comes from the stored model.
        return mVideoModel.getPath();
    }

    /**
     * 设置播放音量
     */
    @Override
    public void setVolume(int volume) {
        // The system music stream volume is changed, which affects all audio on that stream. A
        // flags value of 0 asks for no volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * 获取音量最大值
     */
    @Override
    public int getMaxVolume() {
        // The result is the upper limit of the range that setVolume accepts for the same stream.
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取当前音量
     */
    @Override
    public int getCurrentVolume() {
        // This reads the stream volume, not the per-player mute gain.
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The active player is passed in through the public setMute, while start() passes the new
     * player still being prepared.
     */
    private void setMute(IMediaPlayer mediaPlayer, boolean mute) {
        // A null player, such as before the first preparation ends, leaves both volume and audio
        // focus unchanged.
        if (mediaPlayer != null) {
            // Both channels get the same gain: 0 and 0 when muted, 1 and 1 otherwise.
            mediaPlayer.setVolume(mute ? 0 : 1, !mute ? 1 : 0);
            // 静音时释放音频焦点
            if (!mute) {
                // Enabling sound asks for transient focus on the music stream, so losing it later
                // pauses playback through the focus listener.
                mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            }
        }
    }

    /**
     * 设置是否为静音模式
     */
    @Override
    public void setMute(boolean mute) {
        // This affects only the active player. During a first preparation it does nothing, and
        // playMedia applies the model's mute setting later.
        setMute(mMediaPlayer, mute);
    }

    /**
     * 设置为活动窗口的背光亮度
     */
    @Override
    public void setBrightness(float brightness) {
        // The value is applied to this Activity's window only, not to the system brightness
        // setting.
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.screenBrightness = brightness;
        mWindow.setAttributes(lp);
    }

    /**
     * 获取最大背光亮度
     */
    @Override
    public float getMaxBrightness() {
        // A fixed 1.0 matches the top of the window brightness range.
        return 1.0f;
    }

    /**
     * 获取当前背光亮度
     */
    @Override
    public float getCurrentBrightness() {
        // This returns the last value set on the window, which may be the default rather than an
        // actual level.
        return mWindow.getAttributes().screenBrightness;
    }

    /**
     * 获取当前播放位置
     */
    @Override
    public long getCurrentPosition() {
        // The result is 0 when no player is active, for example during the first preparation or
        // after teardown.
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getDuration() {
        // Like the position, this is 0 whenever no player is active.
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VideoModel getVideoModel() {
        // This returns null after a model without a path was set.
        return mVideoModel;
    }

    /**
     * Each dispatch helper copies the listener list before iterating, so a listener that adds or
     * removes itself during the callback does not disturb the loop.
     */
    private void callOnVideoModelError() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onVideoModelError(this);
            }
        }
    }

    /**
     * Fires on both a fresh start and a resume, before any player work is done.
     */
    private void callOnStartPrepare() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onStartPrepare(this);
            }
        }
    }

    /**
     * On a resume this fires right after onStartPrepare, with no real preparation in between.
     */
    private void callOnPrepared() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onPrepared(this);
            }
        }
    }

    /**
     * Receives both configuration failures from start() and start failures from playMedia.
     */
    private void callOnPrepareError(Exception e) {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onPrepareError(this, e);
            }
        }
    }

    /**
     * The percent value is passed on unchanged from the player's callback.
     */
    private void callOnBufferingUpdate(int percent) {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onBufferingUpdate(this, percent);
            }
        }
    }

    /**
     * The width and height arrive already cached in the size fields.
     */
    private void callOnVideoSizeChanged(int width, int height) {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onVideoSizeChanged(this, width, height);
            }
        }
    }

    /**
     * Fires only after the player's start call succeeds and the status is Playing.
     */
    private void callOnStartPlaying() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onStartPlaying(this);
            }
        }
    }

    /**
     * Fires even if the underlying pause call threw, because pauseMedia catches it.
     */
    private void callOnPausePlaying() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onPausePlaying(this);
            }
        }
    }

    /**
     * Only stopAndRelease raises this. Completion and errors use their own events instead.
     */
    private void callOnStopPlaying() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onStopPlaying(this);
            }
        }
    }

    /**
     * The player has already been torn down when this fires.
     */
    private void callOnPlayError(int what, int extra) {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onPlayError(this, what, extra);
            }
        }
    }

    /**
     * Fires after teardown, so listeners see the Normal status.
     */
    private void callOnCompletion() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onCompletion(this);
            }
        }
    }

    /**
     * Raised before the player seeks, so the matching onSeekComplete follows asynchronously.
     */
    private void callOnStartSeek() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onStartSeek(this);
            }
        }
    }

    /**
     * Runs on the player's callback and is reported to listeners as received.
     */
    private void callOnSeekComplete() {
        if (mYCPlayListeners != null) {
            List<YCPlayListener> copyList = new ArrayList<YCPlayListener>(mYCPlayListeners);
            for (YCPlayListener callback : copyList) {
                callback.onSeekComplete(this);
            }
        }
    }

}
