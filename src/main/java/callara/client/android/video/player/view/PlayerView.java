/*
 * Hosts an inline video player that runs an IYCPlayer through a caller-supplied Activity and
 * callback. setup binds the three collaborators and resets the UI, the start button or startPlay
 * runs preStart, and preStart registers mYCPlayListener and attaches a texture view so playback
 * can begin. The listener's callbacks then drive the thumbnail, the loading spinner, the seek bar,
 * the time labels and the fading bottom tool bar. For full-screen or floating playback, the same
 * player is detached from this view and handed to another player view placed over the Activity's
 * content; when that view is closed, the player is bound back here.
 */
package callara.client.android.video.player.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import callara.client.android.utils.ScreenUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.utils.CommonUtil;

import dravidor.client.android.library.media.R;

public final class PlayerView extends AbsPlayerView {


    /**
     * Set only through setup. A null value, like a null callback or player, means the view is
     * unbound and most controls do nothing.
     */
    private Activity mActivity;
    private YCPlayerViewCallback mYCPlayerViewCallback;
    private IYCPlayer mYCPlayer;

    /**
     * System UI flags saved by fullScreen so quitFullScreen can restore them. -1 means nothing is
     * saved.
     */
    private int mLastWindowsSystemUiVisibility = -1;

    /**
     * Whether fullScreen found the action bar showing and hid it, so quitFullScreen knows whether
     * to show it again.
     */
    private boolean mLastActionBarShowing = false;

    private RelativeLayout surfaceContainer;
    private RelativeLayout thumbContainer;
    private LinearLayout bottomLayout;
    private ImageView startButton;
    private ImageView playButton;
    private ImageView fullscreenButton;
    private SeekBar progressSeekBar;
    private TextView currentTextView;
    private TextView totalTextView;
    private ProgressBar loadingProgressbar;
    private ProgressBar playProgressBar;

    /**
     * True between a down and an up or cancel on the seek bar. While it is set, progress updates
     * leave the bar alone and the tool bar is not hidden.
     */
    private boolean mTouchingProgressBar = false;
    /**
     * Allows the bottom tool bar to be shown. It is set only once the player reports onPrepared,
     * and cleared by setup, resetUI and onStartPrepare.
     */
    private boolean mShowToolsBar = false;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        // Layout that must contain every id that initView looks up.
        return R.layout.player_view_layout;
    }

    @Override
    protected void initView() {

        surfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);
        thumbContainer = (RelativeLayout) findViewById(R.id.thumb_container);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        startButton = (ImageView) findViewById(R.id.start);
        playButton = (ImageView) findViewById(R.id.play);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        progressSeekBar = (SeekBar) findViewById(R.id.progress);
        currentTextView = (TextView) findViewById(R.id.current);
        totalTextView = (TextView) findViewById(R.id.total);
        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        playProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);

        // The start button is the single entry to playback: setup with nowPlay set presses it from
        // code, and startPlay runs the same preStart path.
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null || mYCPlayerViewCallback == null || mYCPlayer == null) {
                    return;
                }
                //开始播放。
                preStart();
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYCPlayer == null) {
                    return;
                }
                //暂停/播放。
                if (mYCPlayer.isPlaying()) {
                    mYCPlayer.pause();
                } else {
                    // Resumes a paused player. The null argument is passed through as is.
                    mYCPlayer.start(null);
                }
            }
        });

        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //全屏。
                showFullScreenVideo();
            }
        });

        progressSeekBar.setOnTouchListener(new OnTouchListener() {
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
                // Returning false leaves the event unconsumed, so the SeekBar still moves its
                // thumb. The listener only records the touch state.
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
                if (mYCPlayer != null && mYCPlayer.isPrepared()) {
                    // Progress is a percentage of the duration. For example, progress 50 with a
                    // duration of 200000 seeks to 100000 in the player's duration units.
                    int time = ((seekBar.getProgress() * (int)mYCPlayer.getDuration()) / 100);
                    mYCPlayer.seekTo(time);
                }
            }
        });
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    /**
     * Toggles the tool bar on a tap. If it is hidden, it fades in and the thin bottom progress bar
     * is hidden. If it is already visible, an immediate fade-out is scheduled instead.
     */
    private void inToolsBarAnim() {
        if (mShowToolsBar) {
            if (bottomLayout.getVisibility() != VISIBLE) {
                //渐显。
                ObjectAnimator inAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0f, 1f);
                inAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        bottomLayout.setVisibility(VISIBLE);
                        playProgressBar.setVisibility(INVISIBLE);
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
     * Schedules the fade-out after delayed milliseconds. Any pending run is removed first, so
     * repeated taps or seeks restart the timer rather than queue several hides.
     */
    private void outToolsBarAnim(int delayed) {
        if (mShowToolsBar) {
            if (!mTouchingProgressBar) {
                if (bottomLayout.getVisibility() == VISIBLE) {
                    bottomLayout.removeCallbacks(mOutToolsBarAnimRunnable);
                    bottomLayout.postDelayed(mOutToolsBarAnimRunnable, delayed);
                }
            }
        }
    }

    /**
     * Checks its conditions again when it runs, because the player may be unbound, a touch may
     * have started, or the bar may already be hidden during the delay. When the fade ends, the bar
     * is made invisible and the thin progress bar takes its place.
     */
    private Runnable mOutToolsBarAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (mYCPlayer == null) {
                return;
            }
            if (mTouchingProgressBar) {
                return;
            }
            if (bottomLayout.getVisibility() != VISIBLE) {
                return;
            }
            //渐隐。
            ObjectAnimator outAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1f, 0f);
            outAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomLayout.setVisibility(INVISIBLE);
                    playProgressBar.setVisibility(VISIBLE);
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
    };

    private ViewGroup getViewGroup(Activity activity) {
        // The content frame of the Activity resolved by CommonUtil. Full-screen and floating
        // players are added to it so they cover the whole window.
        return (ViewGroup) CommonUtil.scanForActivity(activity).findViewById(android.R.id.content);
    }

    /**
     * Removes the wrapper FrameLayout that holds the player view with the given id, not the player
     * view itself. This undoes the frameLayout/vp.addView pair used in showFullScreenVideo and
     * showFloatVideo.
     */
    private void removePlayView(ViewGroup vp, int id) {
        View old = vp.findViewById(id);
        if (old != null && old.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) old.getParent();
            vp.removeView(viewGroup);
        }
    }

    /**
     * Returns the view with the given id, or null when none exists.
     */
    private View findPlayView(ViewGroup vp, int id) {
        View old = vp.findViewById(id);
        if (old != null) {
        } else {
            old = null;
        }
        return old;
    }

    /**
     * Switches to landscape full screen and moves the same player to a new FullScreenPlayerView
     * stacked over the content. Any earlier full-screen wrapper is removed first, so at most one
     * exists.
     */
    public void showFullScreenVideo() {
        try {
            if (mYCPlayer == null || mActivity == null) {
                return;
            }
            fullScreen(mActivity);
            ViewGroup vp = getViewGroup(mActivity);
            removePlayView(vp, R.id.fullscreen_video_player_view_id);
            FullScreenPlayerView playerView = new FullScreenPlayerView(mActivity);
            playerView.setId(R.id.fullscreen_video_player_view_id);
            FrameLayout frameLayout = new FrameLayout(mActivity);
            frameLayout.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            vp.addView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The bound objects are copied into locals before setup(null, null, null) clears the
            // fields, because the quit callback needs them to rebind this view.
            final IYCPlayer ycPlayer = mYCPlayer;
            final Activity activity = mActivity;
            final YCPlayerViewCallback ycPlayerViewCallback = mYCPlayerViewCallback;
            // The player's callbacks are cleared so this view's listener stops updating a view
            // that no longer shows the video. Then setup(null...) resets this view to its idle
            // state.
            ycPlayer.clearYCPlayCallback();
            setup(null, null, null);
            playerView.setup(activity, ycPlayer, new FullScreenPlayerView.YCPlayerViewCallback() {
                @Override
                public void onClickQuitFullScreen(boolean isPlaying) {
                    // Rebinds this view first, which restores mActivity before the next two lines
                    // read it. If isPlaying is true, the start button is pressed again, which
                    // re-adds the listener and a new texture view.
                    setup(activity, isPlaying, ycPlayer, ycPlayerViewCallback);
                    ViewGroup vp = getViewGroup(mActivity);
                    removePlayView(vp, R.id.fullscreen_video_player_view_id);
                    quitFullScreen(mActivity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves a playing video into a FloatPlayerView of the given size in the bottom-right corner.
     * It does nothing when the player is not currently playing.
     */
    public void showFloatVideo(Point size, boolean actionBar, boolean statusBar) {
        try {
            if (mYCPlayer == null || !mYCPlayer.isPlaying() || mActivity == null) {
                return;
            }
            ViewGroup vp = getViewGroup(mActivity);
            removePlayView(vp, R.id.float_video_player_view_id);
            FloatPlayerView playerView = new FloatPlayerView(mActivity);
            playerView.setId(R.id.float_video_player_view_id);
            FrameLayout.LayoutParams lpParent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout frameLayout = new FrameLayout(mActivity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size.x, size.y);
            // The margins push the box to the bottom-right corner. For example, a 1080 by 1920
            // screen and a 480 by 270 size give a left margin of 600 and a top margin of 1650,
            // before the action bar and status bar heights are subtracted when those flags are
            // set.
            int marginLeft = ScreenUtils.getScreenWidth(getContext()) - size.x;
            int marginTop = ScreenUtils.getScreenHeight(getContext()) - size.y;
            if (actionBar) {
                marginTop -= CommonUtil.getActionBarHeight(mActivity);
            }
            if (statusBar) {
                marginTop -= CommonUtil.getStatusBarHeight(mActivity);
            }
            lp.setMargins(marginLeft, marginTop, 0, 0);
            frameLayout.addView(playerView, lp);
            vp.addView(frameLayout, lpParent);
            // Because of the check at the top, the player is playing here, so it is always paused
            // before it is handed over.
            if (mYCPlayer != null && mYCPlayer.isPlaying()) {
                mYCPlayer.pause();
            }
            final IYCPlayer ycPlayer = mYCPlayer;
            final Activity activity = mActivity;
            final YCPlayerViewCallback ycPlayerViewCallback = mYCPlayerViewCallback;
            ycPlayer.clearYCPlayCallback();
            setup(null, null, null);
            playerView.setup(activity, ycPlayer, new FloatPlayerView.YCPlayerViewCallback() {
                @Override
                public void onClickClose(boolean isPlaying) {
                    // Rebinding first restores mActivity, which the next line needs. The isPlaying
                    // value reported by the float view decides whether playback restarts here.
                    setup(activity, isPlaying, ycPlayer, ycPlayerViewCallback);
                    ViewGroup vp = getViewGroup(mActivity);
                    removePlayView(vp, R.id.float_video_player_view_id);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Jelly Bean, only the window fullscreen flag is set and no state is saved. On newer
     * versions the current system UI flags and the action bar state are saved first, so
     * quitFullScreen can restore them.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = activity.getWindow().getDecorView();
            mLastWindowsSystemUiVisibility = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                if (actionBar.isShowing()) {
                    mLastActionBarShowing = true;
                    actionBar.hide();
                } else {
                    mLastActionBarShowing = false;
                }
            }
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void quitFullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = activity.getWindow().getDecorView();
            // Restores the saved flags, or falls back to a visible system UI when fullScreen saved
            // none.
            decorView.setSystemUiVisibility(mLastWindowsSystemUiVisibility != -1 ? mLastWindowsSystemUiVisibility : View.SYSTEM_UI_FLAG_VISIBLE);
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                if (mLastActionBarShowing) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
            // The saved state is cleared so a later quit without a matching fullScreen falls back
            // to defaults.
            mLastWindowsSystemUiVisibility = -1;
            mLastActionBarShowing = false;
        }
        // Orientation is forced back to portrait, not to whatever it was before fullScreen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Pauses when the window stops being visible, for example when another Activity covers it.
        // Playback is not resumed automatically when the window becomes visible again.
        if ((visibility != View.VISIBLE) && mYCPlayer != null && mYCPlayer.isPlaying()) {
            mYCPlayer.pause();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if ((screenState == View.SCREEN_STATE_OFF) && mYCPlayer != null && mYCPlayer.isPlaying()) {
            mYCPlayer.pause();
        }
    }

    private void preStart() {
        // The callback's canPlay gets the final say over the player's path. Each call adds a new
        // texture view into the surface container, which setup and resetUI empty.
        if (mYCPlayer != null && mYCPlayerViewCallback.canPlay(mYCPlayer.getPath())) {
            mYCPlayer.addYCPlayCallback(mYCPlayListener);
            addTextureView(mYCPlayer);
        }
    }

    private void addTextureView(IYCPlayer iycPlayer) {
        YCTextureView surfaceView = new YCTextureView(getContext());
        surfaceView.setSurfaceTextureListener(new TextureViewListener(iycPlayer));
        // Taps on the video surface drive the tool bar: one callback toggles it in, the other
        // schedules a hide after 3000 ms.
        surfaceView.setDisplayerViewTouchCallback(new SampleYCTextureViewViewTouchListener() {
            @Override
            public void onShowInToolsBarAnim() {
                super.onShowInToolsBarAnim();
                inToolsBarAnim();
            }

            @Override
            public void onShowOutToolsBarAnim() {
                super.onShowOutToolsBarAnim();
                outToolsBarAnim(3000);
            }
        });
        surfaceContainer.addView(surfaceView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setup(Activity activity, IYCPlayer ycPlayer, YCPlayerViewCallback callback) {
        setup(activity, false, ycPlayer, callback);
    }

    /**
     * Always resets the controls to the idle state before binding, so passing nulls leaves a
     * clean, unbound view. The null check comes after the fields are assigned, so a partial
     * binding is stored but nothing is shown or started.
     */
    public void setup(Activity activity, boolean nowPlay, IYCPlayer ycPlayer, YCPlayerViewCallback callback) {
        surfaceContainer.removeAllViews();
        thumbContainer.removeAllViews();
        thumbContainer.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        loadingProgressbar.setVisibility(INVISIBLE);
        bottomLayout.setVisibility(INVISIBLE);
        playProgressBar.setVisibility(INVISIBLE);
        mShowToolsBar = false;

        mActivity = activity;
        mYCPlayerViewCallback = callback;
        mYCPlayer = ycPlayer;
        if (mActivity == null || mYCPlayerViewCallback == null || mYCPlayer == null) {
            return;
        }
        //添加显示图片。
        View thumbView = mYCPlayerViewCallback.getThumbView();
        if(thumbView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            thumbContainer.addView(thumbView, layoutParams);
        }
        if (nowPlay) {
            // Goes through the click listener, so the same null checks and the canPlay gate apply
            // as for a user tap.
            startButton.performClick();
        }
    }

    /**
     * Public entry that starts playback without a tap. It has the same guards as the start button.
     */
    public void startPlay() {
        if (mYCPlayerViewCallback == null || mActivity == null || mYCPlayer == null) {
            return;
        }
        preStart();
    }

    public void stopPlay() {
        // A preparing, playing or prepared (e.g. paused) player is released; an idle player is left alone.
        if (isPreparing() || isPlaying() || (mYCPlayer != null && mYCPlayer.isPrepared())) {
            mYCPlayer.stopAndRelease();
        }
    }

    public boolean isPreparing() {
        return mYCPlayer != null && mYCPlayer.isPreparing();
    }

    public boolean isPlaying() {
        return mYCPlayer != null && mYCPlayer.isPlaying();
    }

    /**
     * 主线程重置UI。
     */
    private void resetUI() {
        // Every step runs in a posted Runnable. The pending thumbnail hide and the progress loop
        // are removed so neither can undo the reset afterwards.
        post(new Runnable() {
            @Override
            public void run() {
                surfaceContainer.removeAllViews();
                startButton.setVisibility(VISIBLE);
                loadingProgressbar.setVisibility(INVISIBLE);
                thumbContainer.removeCallbacks(mHideThumbRunnable);
                thumbContainer.setVisibility(VISIBLE);
                playProgressBar.setVisibility(INVISIBLE);
                progressSeekBar.removeCallbacks(mUpdateProgressThumbRunnable);
                bottomLayout.setVisibility(INVISIBLE);
                setKeepScreenOn(false);
                mShowToolsBar = false;
            }
        });
    }

    /**
     * 更新时间和状态显示。
     */
    private void updateProgress(int percent) {
        if (mYCPlayer != null) {
            long position = mYCPlayer.getCurrentPosition();
            long duration = mYCPlayer.getDuration();
            // Playback position as a percentage. For example, position 30000 of duration 120000
            // gives 25. A zero duration is divided as 1, so an unknown duration does not throw.
            final long progress = position * 100 / (duration == 0 ? 1 : duration);
            setProgressAndTime((int) progress, percent, (int) position, (int) duration);
        }
    }

    private void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        // Played progress is skipped while the user drags the bar, so the thumb does not jump
        // under their finger. Buffer progress and the time labels still update.
        if (!mTouchingProgressBar) {
            if (progress >= 0) {
                if (progress != progressSeekBar.getProgress()) {
                    progressSeekBar.setProgress(progress);
                    playProgressBar.setProgress(progress);
                }
            }
        }
        // A buffer value above 94 counts as full. For example, 95 becomes 100, so a buffer that
        // stalls just short of the end still shows as complete.
        if (secProgress > 94) {
            secProgress = 100;
        }
        // A negative value, such as the -1 sent for remote paths and from onPrepared, leaves the
        // buffer bar unchanged.
        if (secProgress >= 0) {
            if (secProgress != progressSeekBar.getSecondaryProgress()) {
                progressSeekBar.setSecondaryProgress(secProgress);
                playProgressBar.setSecondaryProgress(secProgress);
            }
        }

        if (currentTime >= 0) {
            currentTextView.setText(CommonUtil.stringForTime(currentTime));
        }
        if (totalTime >= 0) {
            totalTextView.setText(CommonUtil.stringForTime(totalTime));
        }
    }

    /**
     * Hides the thumbnail once the first frames should be drawn. It is posted 200 ms after
     * playback starts.
     */
    private Runnable mHideThumbRunnable = new Runnable() {
        @Override
        public void run() {
            thumbContainer.setVisibility(INVISIBLE);
        }
    };

    /**
     * Polls the player every 36 ms while it plays, and stops on its own when playing ends. Paths
     * starting with "http" pass -1, so the buffer bar is left to onBufferingUpdate. Other paths
     * pass 100, so the buffer bar shows full.
     */
    private Runnable mUpdateProgressThumbRunnable = new Runnable() {
        @Override
        public void run() {
            if (mYCPlayer != null) {
                if (mYCPlayer.getVideoModel().getPath().startsWith("http")) {
                    updateProgress(-1);
                } else {
                    updateProgress(100);
                }
                if (mYCPlayer.isPlaying()) {
                    progressSeekBar.postDelayed(this, 36);
                }
            }
        }
    };

    /**
     * Registered in preStart. Each error, stop and completion path ends in resetUI, which returns
     * the view to its idle state with the start button shown.
     */
    private YCPlayListener mYCPlayListener = new YCPlayListener() {

        @Override
        public void onVideoModelError(AbsPlayer ycPlayer) {
            resetUI();
        }

        @Override
        public void onStartPrepare(AbsPlayer ycPlayer) {
            // While preparing, only the spinner is shown and the tool bar is disabled until
            // onPrepared.
            loadingProgressbar.setVisibility(VISIBLE);
            startButton.setVisibility(INVISIBLE);
            bottomLayout.setVisibility(INVISIBLE);
            mShowToolsBar = false;
        }

        @Override
        public void onPrepared(AbsPlayer ycPlayer) {
            updateProgress(-1);
            playButton.setImageResource(R.drawable.video_click_play);
            // Taps on the video can show the tool bar only from this point on.
            mShowToolsBar = true;
        }

        @Override
        public void onPrepareError(AbsPlayer ycPlayer, Exception e) {
            resetUI();
        }

        @Override
        public void onStartPlaying(AbsPlayer ycPlayer) {
            scaleVideoSize(ycPlayer.getVideoWidth(), ycPlayer.getVideoHeight());
            setKeepScreenOn(true);
            // Playback starting leads to the thumbnail hiding after 200 ms and the first progress
            // poll after 800 ms. The thin progress bar replaces the spinner straight away.
            thumbContainer.postDelayed(mHideThumbRunnable, 200);
            progressSeekBar.postDelayed(mUpdateProgressThumbRunnable, 800);
            playButton.setImageResource(R.drawable.video_click_pause);
            playProgressBar.setVisibility(VISIBLE);
            loadingProgressbar.setVisibility(INVISIBLE);
        }

        @Override
        public void onPausePlaying(AbsPlayer ycPlayer) {
            // Lets the screen sleep while paused. The progress loop stops on its next run because
            // isPlaying is false.
            setKeepScreenOn(false);
            playButton.setImageResource(R.drawable.video_click_play);
        }

        @Override
        public void onStopPlaying(AbsPlayer ycPlayer) {
            resetUI();
        }

        @Override
        public void onVideoSizeChanged(AbsPlayer ycPlayer, int width, int height) {
            scaleVideoSize(width, height);
        }

        @Override
        public void onBufferingUpdate(AbsPlayer ycPlayer, int percent) {
            // Buffer percent feeds the secondary progress. The played position is refreshed at the
            // same time.
            updateProgress(percent);
        }

        @Override
        public void onStartSeek(AbsPlayer ycPlayer) {

        }

        @Override
        public void onSeekComplete(AbsPlayer ycPlayer) {

        }

        @Override
        public void onCompletion(AbsPlayer ycPlayer) {
            resetUI();
        }

        @Override
        public void onPlayError(AbsPlayer ycPlayer, int what, int extra) {
            resetUI();
        }

        @Override
        public void onInfo(int what, int extra) {
            // 10001: video rotation changed, extra holds the rotation
            if (what == 10001) {
                setVideoRotation(extra);
            }
        }
    };

    /**
     * Supplied by the caller of setup. canPlay gates every start in preStart, and getThumbView
     * provides the image shown before playback. It is added only when it is not null.
     */
    public interface YCPlayerViewCallback {
        boolean canPlay(String path);
        View getThumbView();
    }
}
