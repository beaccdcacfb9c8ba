/*
 * Full-screen playback control view that shows a bound IYCPlayer on a TextureView, with fading top
 * and bottom tool bars, a seek bar, and gesture overlays for seeking, volume and brightness. setup
 * binds an activity, a player and a callback, registers mYCPlayListener, and clicks the start
 * button, which adds the TextureView. From then on, player events drive the UI, and a runnable
 * polls position every 800 ms while playing. Stop, completion, errors, a hidden window and a
 * screen-off event all call closeWindow, which posts a click on the close button. That handler
 * pauses, unbinds through setup(null, null, null), and reports the earlier playing state to the
 * callback.
 */
package callara.client.android.video.player.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.utils.CommonUtil;

import dravidor.client.android.library.media.R;

/**
 * 全屏播放控制视图
 */
final class FullScreenPlayerView extends AbsPlayerView {

    /**
     * Implemented by the host to learn that the user left full screen. isPlaying is read before
     * this view pauses the player, so the host can tell whether playback was running.
     */
    public interface YCPlayerViewCallback {
        public void onClickQuitFullScreen(boolean isPlaying);
    }

    /**
     * Only checked for null in setup, where binding needs both the activity and the player to be
     * non-null.
     */
    private Activity mActivity;
    /**
     * Player bound by setup, and null once unbound. The play button, seek bar and gesture handlers
     * use it without a null check, so they rely on setup having bound a player first.
     */
    private IYCPlayer mYCPlayer;

    private YCPlayerViewCallback mYCPlayerViewCallback;

    private RelativeLayout surfaceContainer;

    /**
     * True only between onPrepared and the next onStartPrepare or setup. It gates both
     * inToolsBarAnim and outToolsBarAnim, so the bars cannot appear or be scheduled before the
     * media is prepared.
     */
    private boolean mShowToolsBar;
    /**
     * True while a finger is on the seek bar. It stops the bars from auto-hiding and keeps
     * setProgressAndTime from moving the thumb under the user's finger.
     */
    private boolean mTouchingProgressBar;

    private RelativeLayout topLayout;
    private ImageView closeButton;
    private TextView titleTextView;

    private LinearLayout bottomLayout;
    private ImageView startButton;
    private ImageView playButton;
    private ImageView quitFullscreenButton;
    private SeekBar progressSeekBar;
    private TextView currentTextView;
    private TextView totalTextView;

    private LinearLayout seekProgressLayout;
    private LinearLayout seekVolumeLayout;
    private LinearLayout seekBrightLayout;

    /**
     * Thin bar shown while the bottom tool bar is hidden and hidden while it shows. It mirrors the
     * seek bar's progress and secondary progress.
     */
    private ProgressBar mProgressBar;
    private ImageView seekProgressImage;
    private ProgressBar seekVolumeProgressView;
    private ProgressBar seekBrightProgressView;

    public FullScreenPlayerView(Context context) {
        super(context);
    }

    public FullScreenPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FullScreenPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.fullscreen_player_view_layout;
    }

    @Override
    protected void initView() {
        // Every lookup casts to the view type used in the layout returned by getLayout, so
        // changing a view's type there makes these casts throw.
        surfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);

        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        closeButton = (ImageView) findViewById(R.id.back);
        titleTextView = (TextView) findViewById(R.id.title);

        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        startButton = (ImageView) findViewById(R.id.start);
        playButton = (ImageView) findViewById(R.id.play);
        quitFullscreenButton = (ImageView) findViewById(R.id.quit_fullscreen);
        progressSeekBar = (SeekBar) findViewById(R.id.progress);
        currentTextView = (TextView) findViewById(R.id.current);
        totalTextView = (TextView) findViewById(R.id.total);

        seekProgressLayout = (LinearLayout) findViewById(R.id.gesture_progress_layout);
        seekVolumeLayout = (LinearLayout) findViewById(R.id.gesture_volume_layout);
        seekBrightLayout = (LinearLayout) findViewById(R.id.gesture_bright_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);

        seekProgressImage = (ImageView) findViewById(R.id.gesture_iv_progress);
        seekVolumeProgressView = (ProgressBar) findViewById(R.id.geture_pg_volume_percentage);
        seekBrightProgressView = (ProgressBar) findViewById(R.id.geture_pg_bright_percentage);

        // Each click builds a new TextureView and hands its surface listener the current player.
        // setup clicks this button itself once a player is bound.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextureView();
            }
        });
        // Only toggles the player. The icon changes later, in onStartPlaying and onPausePlaying,
        // when the player reports the new state.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYCPlayer.isPlaying()) {
                    mYCPlayer.pause();
                } else {
                    mYCPlayer.start(null);
                }
            }
        });
        // The callback is copied before setup(null, null, null) clears the field; otherwise it
        // could no longer be reached. isPlaying is read before pausing so the callback gets the
        // state from before the click.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYCPlayer != null) {
                    boolean isPlaying = mYCPlayer.isPlaying();
                    if (mYCPlayer != null && isPlaying) {
                        mYCPlayer.pause();
                    }
                    YCPlayerViewCallback ycPlayerViewCallback = mYCPlayerViewCallback;
                    setup(null, null,null);
                    if (ycPlayerViewCallback != null) {
                        ycPlayerViewCallback.onClickQuitFullScreen(isPlaying);
                    }
                }
            }
        });
        // Same quit path as the close button, so both buttons leave full screen identically.
        quitFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYCPlayer != null) {
                    boolean isPlaying = mYCPlayer.isPlaying();
                    if (mYCPlayer != null && isPlaying) {
                        mYCPlayer.pause();
                    }
                    YCPlayerViewCallback ycPlayerViewCallback = mYCPlayerViewCallback;
                    setup(null, null,null);
                    if (ycPlayerViewCallback != null) {
                        ycPlayerViewCallback.onClickQuitFullScreen(isPlaying);
                    }
                }
            }
        });
        // Returning false lets the SeekBar still handle the touch itself. On release or cancel,
        // the bars are scheduled to hide after 3000 ms.
        progressSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchingProgressBar = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mTouchingProgressBar = false;
                        outToolsBarAnim(3000);
                        break;
                }
                return false;
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar is treated as a 0 to 100 percentage and converted to the player's
                // duration units. For example, progress 25 with duration 200000 seeks to 50000.
                // Drags before preparation are ignored.
                if (mYCPlayer.isPrepared()) {
                    int time = seekBar.getProgress() * (int) mYCPlayer.getDuration() / 100;
                    mYCPlayer.seekTo(time);
                }
            }
        });
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    //淡出隐藏底部播放条与顶部工具条
    private Runnable mOutToolsBarAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // The touch flag is checked again here because the user may grab the seek bar during
            // the delay. Each bar fades alpha from 1 to 0 and becomes INVISIBLE only when its
            // animation ends; the bottom bar's end also reveals the thin progress bar.
            if (mYCPlayer != null) {
                if (!mTouchingProgressBar && bottomLayout.getVisibility() == View.VISIBLE) {
                    ObjectAnimator outAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1.0f, 0.0f);
                    outAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Alpha is left at 0, which is fine because inToolsBarAnim always
                            // animates from 0 back to 1.
                            bottomLayout.setVisibility(View.INVISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    outAnimator.start();
                }
                if (!mTouchingProgressBar && topLayout.getVisibility() == View.VISIBLE) {
                    ObjectAnimator outAnimator = ObjectAnimator.ofFloat(topLayout, "alpha", 1.0f, 0.0f);
                    outAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            topLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    outAnimator.start();
                }
            }
        }
    };

    /**
     * Acts as a toggle for each bar separately: a hidden bar fades in, and a visible bar gets an
     * immediate fade-out through outToolsBarAnim(0). Nothing happens until onPrepared sets
     * mShowToolsBar. Fading in schedules no auto-hide by itself.
     */
    private void inToolsBarAnim() {
        if (mShowToolsBar) {
            if (bottomLayout.getVisibility() != View.VISIBLE) {
                ObjectAnimator inAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0.0f, 1.0f);
                inAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made VISIBLE at the start rather than the end so the fade from alpha 0
                        // can actually be seen.
                        bottomLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                inAnimator.start();
            } else {
                outToolsBarAnim(0);
            }
            if (topLayout.getVisibility() != View.VISIBLE) {
                ObjectAnimator inAnimator = ObjectAnimator.ofFloat(topLayout, "alpha", 0.0f, 1.0f);
                inAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        topLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                inAnimator.start();
            } else {
                outToolsBarAnim(0);
            }
        }

    }

    /**
     * delayed is in milliseconds. Any pending hide on a layout is removed before reposting, so
     * repeated calls restart the countdown instead of stacking runs. The same checks as the
     * runnable apply, so a hidden, unprepared or touched bar is never scheduled.
     */
    private void outToolsBarAnim(int delayed) {
        if (mShowToolsBar && !mTouchingProgressBar && bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.removeCallbacks(mOutToolsBarAnimRunnable);
            bottomLayout.postDelayed(mOutToolsBarAnimRunnable, delayed);
        }
        if (mShowToolsBar && !mTouchingProgressBar && topLayout.getVisibility() == View.VISIBLE) {
            topLayout.removeCallbacks(mOutToolsBarAnimRunnable);
            topLayout.postDelayed(mOutToolsBarAnimRunnable, delayed);
        }
    }

    private YCPlayListener mYCPlayListener = new YCPlayListener() {

        // Refreshes progress and time, then reschedules itself every 800 ms only while the player
        // is playing. Once paused, the chain stops until onStartPlaying posts it again.
        private Runnable mUpdateProgressThumbRunnable = new Runnable() {
            @Override
            public void run() {
                if (mYCPlayer != null) {
                    // For paths starting with http (https included), -1 leaves the buffered
                    // progress to onBufferingUpdate. Local files show a full buffer of 100.
                    if (mYCPlayer.getVideoModel().getPath().startsWith("http")) {
                        updateProgress(-1);
                    } else {
                        //本地播放时不显示buffered时间进度
                        updateProgress(100);
                    }
                    if (mYCPlayer.isPlaying()) {
                        progressSeekBar.postDelayed(this, 800);
                    }
                }
            }
        };

        @Override
        public void onVideoModelError(AbsPlayer ycPlayer) {
            closeWindow();
        }

        @Override
        public void onStartPrepare(AbsPlayer ycPlayer) {
            // Hides the controls and disables the bars during preparation, so taps cannot show
            // them until onPrepared.
            startButton.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            mShowToolsBar = false;
        }

        @Override
        public void onPrepared(AbsPlayer ycPlayer) {
            // -1 updates position, duration and times but leaves the buffered progress unchanged.
            // Enabling mShowToolsBar here is what makes taps show the bars.
            updateProgress(-1);
            playButton.setImageResource(R.drawable.video_click_play);
            mShowToolsBar = true;
        }

        @Override
        public void onPrepareError(AbsPlayer ycPlayer, Exception e) {
            closeWindow();
        }

        @Override
        public void onVideoSizeChanged(AbsPlayer ycPlayer, int width, int height) {
            scaleVideoSize(width, height);
        }

        @Override
        public void onBufferingUpdate(AbsPlayer ycPlayer, int percent) {
            updateProgress(percent);
        }

        @Override
        public void onInfo(int what, int extra) {
            // 10001: 视频旋转角度变化
            if (what == 10001) {
                setVideoRotation(extra);
            }
        }

        @Override
        public void onStartSeek(AbsPlayer ycPlayer) {

        }

        @Override
        public void onSeekComplete(AbsPlayer ycPlayer) {

        }

        @Override
        public void onStartPlaying(AbsPlayer ycPlayer) {
            // Re-applies the video size and keeps the screen awake while playing. It then starts
            // the 800 ms progress polling chain.
            scaleVideoSize(ycPlayer.getVideoWidth(), ycPlayer.getVideoHeight());
            setKeepScreenOn(true);
            progressSeekBar.postDelayed(mUpdateProgressThumbRunnable, 800);
            playButton.setImageResource(R.drawable.video_click_pause);
        }

        @Override
        public void onPausePlaying(AbsPlayer ycPlayer) {
            setKeepScreenOn(false);
            playButton.setImageResource(R.drawable.video_click_play);
        }

        @Override
        public void onStopPlaying(AbsPlayer ycPlayer) {
            // Stop, completion and play errors all end the same way: the screen may sleep again
            // and full screen is closed through the posted close click.
            setKeepScreenOn(false);
            closeWindow();
        }

        @Override
        public void onPlayError(AbsPlayer ycPlayer, int what, int extra) {
            setKeepScreenOn(false);
            closeWindow();
        }

        @Override
        public void onCompletion(AbsPlayer ycPlayer) {
            setKeepScreenOn(false);
            closeWindow();
        }

        private void updateProgress(int percent) {
            if (mYCPlayer != null) {
                // Converts position into a percentage of duration, using 1 when duration is 0 to
                // avoid dividing by zero. For example, position 30000 of 120000 gives 25. percent
                // becomes the secondary progress, and -1 leaves it unchanged.
                long position = mYCPlayer.getCurrentPosition();
                long duration = mYCPlayer.getDuration();
                long progress = position * 100 / (duration == 0 ? 1 : duration);
                setProgressAndTime((int) progress, percent, (int) position, (int) duration);
            }
        }

        private void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
            // Any negative value skips its own update, which is how callers leave a part
            // unchanged. Primary progress is also skipped while the user holds the seek bar.
            if (!mTouchingProgressBar) {
                if (progress >= 0 && progress != progressSeekBar.getProgress()) {
                    progressSeekBar.setProgress(progress);
                    mProgressBar.setProgress(progress);
                }
            }
            // Buffering above 94 is snapped to 100 so the buffer looks complete near the end; for
            // example, 95 becomes 100.
            if (secProgress > 94) {
                secProgress = 100;
            }
            if (secProgress >= 0 && secProgress != progressSeekBar.getSecondaryProgress()) {
                progressSeekBar.setSecondaryProgress(secProgress);
                mProgressBar.setSecondaryProgress(secProgress);
            }
            if (currentTime >= 0) {
                currentTextView.setText(CommonUtil.stringForTime(currentTime));
            }
            if (totalTime >= 0) {
                totalTextView.setText(CommonUtil.stringForTime(totalTime));
            }
        }
    };

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Any non-visible window state, such as the activity going to the background, closes full
        // screen.
        if (visibility != View.VISIBLE) {
            closeWindow();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

        // Turning the screen off closes full screen in the same way.
        if (screenState == View.SCREEN_STATE_OFF) {
            closeWindow();
        }
    }

    private void closeWindow() {
        // Posting defers the close click until the current player or view callback has returned,
        // so unbinding and view removal run outside it. If the player has already been unbound,
        // the click does nothing.
        post(new Runnable() {
            @Override
            public void run() {
                closeButton.performClick();
            }
        });
    }

    private void addTextureView() {
        // A new TextureView is added each time; setup empties surfaceContainer first, which keeps
        // only one per binding.
        YCTextureView surfaceView = new YCTextureView(getContext());
        surfaceView.setSurfaceTextureListener(new TextureViewListener(mYCPlayer));
        surfaceView.setDisplayerViewTouchCallback(new SampleYCTextureViewViewTouchListener() {
            //手势滑动累计的跳转时间
            private long seekTime = 0;

            // Only the overlay icon and the running total change here; zero leaves the icon as it
            // was. The accumulated seekTime is applied once, when the gesture ends, in
            // onShowOutToolsBarAnim.
            @Override
            public void onSeekTime(long time) {
                seekProgressLayout.setVisibility(View.VISIBLE);
                if (time > 0) {
                    seekProgressImage.setImageResource(R.drawable.video_forward_icon);
                } else if (time < 0) {
                    seekProgressImage.setImageResource(R.drawable.video_backward_icon);
                }
                seekTime += time;
            }

            @Override
            public void onAdjustVolume(int volume) {
                // The change is clamped to 0 through getMaxVolume, and the overlay shows a
                // percentage. For example, current 5 plus 3 with max 15 sets 8 and shows 8 * 100 /
                // 15 = 53.
                seekVolumeLayout.setVisibility(View.VISIBLE);
                if (volume > 0) {
                    int currentVolume = Math.min(mYCPlayer.getCurrentVolume() + volume, mYCPlayer.getMaxVolume());
                    mYCPlayer.setVolume(currentVolume);
                    seekVolumeProgressView.setProgress(currentVolume * 100 / mYCPlayer.getMaxVolume());
                } else if (volume < 0) {
                    int currentVolume = Math.max(mYCPlayer.getCurrentVolume() + volume, 0);
                    mYCPlayer.setVolume(currentVolume);
                    seekVolumeProgressView.setProgress(currentVolume * 100 / mYCPlayer.getMaxVolume());
                }
            }

            @Override
            public void onAdjustBright(float bright) {
                // Brightness is clamped between 0.1 and getMaxBrightness, so it never reaches
                // zero. For example, with max 1.0, current 0.3 and a change of -0.5 give 0.1,
                // shown as 10.
                seekBrightLayout.setVisibility(View.VISIBLE);
                if (bright > 0) {
                    float currentBrightness = Math.min(mYCPlayer.getCurrentBrightness() + bright, mYCPlayer.getMaxBrightness());
                    mYCPlayer.setBrightness(currentBrightness);
                    seekBrightProgressView.setProgress((int) (currentBrightness * 100 / mYCPlayer.getMaxBrightness()));
                } else if (bright < 0) {
                    float currentBrightness = Math.max(mYCPlayer.getCurrentBrightness() + bright, 0.1f);
                    mYCPlayer.setBrightness(currentBrightness);
                    seekBrightProgressView.setProgress((int) (currentBrightness * 100 / mYCPlayer.getMaxBrightness()));
                }
            }

            @Override
            public void onShowInToolsBarAnim() {
                inToolsBarAnim();
            }

            // Gesture end schedules the bars to hide, removes all three overlays, and applies the
            // accumulated seek clamped to the range 0 to duration. For example, position 60000
            // with seekTime -90000 seeks to 0, and seekTime is then reset.
            @Override
            public void onShowOutToolsBarAnim() {
                outToolsBarAnim(3000);
                seekVolumeLayout.setVisibility(View.GONE);
                seekBrightLayout.setVisibility(View.GONE);
                seekProgressLayout.setVisibility(View.GONE);
                if (seekTime > 0) {
                    mYCPlayer.seekTo(Math.min(mYCPlayer.getCurrentPosition() + seekTime, mYCPlayer.getDuration()));
                    seekTime = 0;
                } else if (seekTime < 0) {
                    mYCPlayer.seekTo(Math.max(mYCPlayer.getCurrentPosition() + seekTime, 0L));
                    seekTime = 0;
                }
            }
        });
        surfaceContainer.addView(surfaceView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Always clears the surface and hides the controls first, so calling it with nulls fully
     * unbinds the view, as the close handlers do. It binds only when both the activity and the
     * player are non-null. It relies on the views already found by initView.
     */
    public void setup(Activity activity, IYCPlayer ycPlayer, YCPlayerViewCallback callback) {
        surfaceContainer.removeAllViews();
        startButton.setVisibility(View.INVISIBLE);
        topLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        mShowToolsBar = false;

        mActivity = activity;
        mYCPlayer = ycPlayer;
        mYCPlayerViewCallback = callback;

        if (mActivity != null && mYCPlayer != null) {
            // Registers the listener each time a player is bound, so events from that player drive
            // this view.
            mYCPlayer.addYCPlayCallback(mYCPlayListener);
            //播放标题
            titleTextView.setText(mYCPlayer.getVideoModel().getTitle());
            startButton.setVisibility(View.VISIBLE);
            //自动播放
            startButton.performClick();
        }
    }

    public boolean isPlaying() {
        // Reports false when no player is bound.
        return mYCPlayer != null && mYCPlayer.isPlaying();
    }
}
