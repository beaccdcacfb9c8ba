/*
 * Shows video in a floating window and tears the window down when playback ends or fails. setup
 * binds an activity, a player and a caller callback. Only when all three are non-null does it
 * register the play listener and add a texture view wired to that player. Stop, error and
 * completion events call closeWindow, which posts a click on the close button. That click pauses a
 * playing player or closes directly, and a reported pause also closes. Closing calls setup with
 * nulls and then tells the caller whether playback was running.
 */
package callara.client.android.video.player.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;

import dravidor.client.android.library.media.R;

/**
 * 悬浮窗播放
 */
final class FloatPlayerView extends AbsPlayerView {

    /**
     * Snapshot taken when the close button is clicked and passed to onClickClose. Visibility loss
     * and screen-off reset it to false.
     */
    private boolean isPlaying;

    private RelativeLayout surfaceContainer;

    private ImageView closeButton;

    private Activity mActivity;

    private IYCPlayer mYCPlayer;

    private YCPlayerViewCallback mYCPlayerViewCallback;

    /**
     * Keeps the screen on only while playing. Every terminal event routes through closeWindow so
     * that all closes share the button's logic.
     */
    private YCPlayListener mYCPlayListener = new YCPlayListener() {
        @Override
        public void onStartPrepare(AbsPlayer ycPlayer) {

        }

        @Override
        public void onPrepared(AbsPlayer ycPlayer) {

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

        }

        @Override
        public void onVideoModelError(AbsPlayer ycPlayer) {
            closeWindow();
        }

        @Override
        public void onInfo(int what, int extra) {
            if (what == 10001) {   // 视频旋转角度变化
                setVideoRotation(extra);
            }
        }

        @Override
        public void onStartPlaying(AbsPlayer ycPlayer) {
            // Scales from the player's current dimensions at start, in addition to the scaling
            // done in onVideoSizeChanged.
            scaleVideoSize(ycPlayer.getVideoWidth(),ycPlayer.getVideoHeight());
            setKeepScreenOn(true);
        }

        @Override
        public void onPausePlaying(AbsPlayer ycPlayer) {
            setKeepScreenOn(false);
            // Closes right away on any reported pause, which finishes a close button click made
            // while playing.
            close();
        }

        @Override
        public void onStopPlaying(AbsPlayer ycPlayer) {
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

        @Override
        public void onStartSeek(AbsPlayer ycPlayer) {

        }

        @Override
        public void onSeekComplete(AbsPlayer ycPlayer) {

        }
    };

    /**
     * playerView调用方回调
     */
    public interface YCPlayerViewCallback {
        /**
         * isPlaying is true when playback was running at the moment the close was triggered.
         */
        void onClickClose(boolean isPlaying);
    }

    public FloatPlayerView(Context context) {
        super(context);
    }

    public FloatPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FloatPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.float_player_view_layout;
    }

    @Override
    protected void initView() {
        surfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);
        closeButton = (ImageView) findViewById(R.id.float_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bound player the click does nothing. When the player is playing, only a
                // pause is requested here, and the close follows once onPausePlaying reports it.
                if (mYCPlayer != null) {
                    isPlaying = mYCPlayer.isPlaying();
                    if (isPlaying) {
                        mYCPlayer.pause();
                    } else {
                        close();
                    }
                }
            }
        });
    }

    private void close() {
        // The callback is read before setup(null, null, null) clears the field. Otherwise the
        // caller could never be notified.
        YCPlayerViewCallback callback = mYCPlayerViewCallback;
        setup(null, null, null);
        if (callback != null) {
            callback.onClickClose(isPlaying);
        }
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    private void addTextureView() {
        YCTextureView surfaceView = new YCTextureView(getContext());
        surfaceView.setSurfaceTextureListener(new TextureViewListener(mYCPlayer));
        surfaceContainer.addView(surfaceView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Pauses when the window is hidden and clears isPlaying, so a close reached through the
        // pause report tells the caller false.
        if (visibility != View.VISIBLE) {
            isPlaying = false;
            if (mYCPlayer != null && mYCPlayer.isPlaying()) {
                mYCPlayer.pause();
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == View.SCREEN_STATE_OFF) {
            isPlaying = false;
            if (mYCPlayer != null && mYCPlayer.isPlaying()) {
                mYCPlayer.pause();
            }
        }
    }

    private void closeWindow() {
        // Posting queues the click on the view's message queue rather than running it inside the
        // player callback, then reuses the close button's pause-or-close path.
        post(new Runnable() {
            @Override
            public void run() {
                closeButton.performClick();
            }
        });
    }

    public void setup(Activity activity, IYCPlayer player, YCPlayerViewCallback callback) {
        // Removes any previous texture view first, so repeated setup calls never stack surfaces.
        surfaceContainer.removeAllViews();
        mActivity = activity;
        mYCPlayer = player;
        mYCPlayerViewCallback = callback;
        // A partial setup, including the all-null call from close, only clears state and attaches
        // nothing.
        if (mActivity != null && mYCPlayer != null && mYCPlayerViewCallback != null) {
            mYCPlayer.addYCPlayCallback(mYCPlayListener);
            addTextureView();
        }
    }
}
