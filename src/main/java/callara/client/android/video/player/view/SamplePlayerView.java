/*
 * A video view that stacks a thumbnail layer over a surface layer and drives an IYCPlayer through
 * them. setup binds an activity, a player, an optional thumbnail view and a scaling mode, and
 * clears both layers. startPlay then registers a playback listener and inserts a fresh texture
 * view, whose surface listener starts the player once a surface exists. Player callbacks scale the
 * video, keep the screen on and hide the thumbnail shortly after playback begins. On stop,
 * completion or error they clear the surface layer and show the thumbnail again, and stopPlay does
 * the same reset from the caller's side.
 */
package callara.client.android.video.player.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;

import dravidor.client.android.library.media.R;

public class SamplePlayerView extends AbsPlayerView {

    /**
     * Holds the texture view added by startPlay; startPlay treats an empty container as meaning
     * playback has not been set up yet.
     */
    private RelativeLayout surfaceContainer;
    private RelativeLayout thumbContainer;

    private IYCPlayer mYCPlayer;
    private Activity mActivity;

    private YCTextureView.ScalableType mScalableType;

    /**
     * When true, a single tap on the video surface stops playback; it is set through clickStopPlay
     * and is false by default.
     */
    private boolean isClickStopPlay = false;

    public SamplePlayerView(Context context) {
        super(context);
    }

    public SamplePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SamplePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SamplePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.sample_player_view_layout;
    }

    @Override
    protected void initView() {
        // Both containers must exist in the layout returned by getLayout, since setup, startPlay
        // and resetUI use them without null checks.
        surfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);
        thumbContainer = (RelativeLayout) findViewById(R.id.thumb_container);
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    /**
     * Each call creates a new texture view bound to the current player, and the player starts only
     * when that view's surface texture becomes available, so playback follows the view being
     * attached.
     */
    private void addSurfaceView() {
        YCTextureView surfaceView = new YCTextureView(getContext());
        surfaceView.setSurfaceTextureListener(new TextureViewListener(mYCPlayer));
        setUpSurfaceViewListener(surfaceView);
        surfaceContainer.addView(surfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    protected void setUpSurfaceViewListener(YCTextureView surfaceView){
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSurfaceSingleClick();
            }
        });
    }

    protected void onSurfaceSingleClick() {
        if (isClickStopPlay) {
            stopPlay();
        }
    }

    public void clickStopPlay(boolean clickStopPlay) {
        this.isClickStopPlay = clickStopPlay;
    }

    public void setup(Activity activity, IYCPlayer ycPlayer, View thumbView) {
        setup(activity, ycPlayer, thumbView, null);
    }

    /**
     * The listener is first removed from any previous player so that its callbacks no longer reset
     * this view. A null scalableType makes onStartPlaying fall back to FIT_XY. The thumbnail is
     * added only when both the activity and the player are non-null.
     */
    public void setup(Activity activity, IYCPlayer ycPlayer, View thumbView, YCTextureView.ScalableType scalableType) {
        if (mYCPlayer != null) {
            mYCPlayer.removeYCPlayCallback(mYCPlayListener);
            mYCPlayer = null;
        }
        surfaceContainer.removeAllViews();
        thumbContainer.removeAllViews();
        thumbContainer.setVisibility(VISIBLE);

        mActivity = activity;
        mYCPlayer = ycPlayer;
        mScalableType = scalableType;
        if (mActivity != null && mYCPlayer != null) {
            if (thumbView != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                thumbContainer.addView(thumbView, layoutParams);
            }
        }
    }

    /**
     * Registering the listener before adding the surface view means start callbacks triggered by
     * the surface can reach it.
     */
    private void preStart() {
        mYCPlayer.addYCPlayCallback(mYCPlayListener);
        addSurfaceView();
    }

    public void setVolume(int volume) {
        if (mYCPlayer != null) {
            mYCPlayer.setVolume(volume);
        }
    }

    public void setMute(boolean mute) {
        if (mYCPlayer != null) {
            mYCPlayer.setMute(mute);
        }
    }

    public void seekTo(long position) {
        if (mYCPlayer != null) {
            mYCPlayer.seekTo(position);
        }
    }

    public void startPlay() {
        // If a surface view is already present, repeated calls do nothing until resetUI clears the
        // container. A missing activity or player also makes this a no-op.
        if (surfaceContainer.getChildCount() == 0) {
            if (mActivity != null && mYCPlayer != null) {
                preStart();
            }
        }
    }

    public boolean isPreparing() {
        return mYCPlayer != null && mYCPlayer.isPreparing();
    }

    public boolean isPlaying() {
        return mYCPlayer != null && mYCPlayer.isPlaying();
    }

    /**
     * Release is skipped when the player is idle, but the screen flag and the layers are reset in
     * every case, so this also serves as a plain UI reset.
     */
    public void stopPlay() {
        if (isPreparing() || isPlaying()) {
            mYCPlayer.stopAndRelease();
        }
        setKeepScreenOn(false);
        resetUI();
    }

    private void resetUI() {
        // Posting runs the reset on the view's UI thread. Removing the pending hide runnable stops
        // a hide scheduled by onStartPlaying from firing after the thumbnail is shown again.
        // Clearing the surface container lets the next startPlay add a fresh view.
        post(new Runnable() {
            @Override
            public void run() {
                thumbContainer.removeCallbacks(mHideThumbRunnable);
                thumbContainer.setVisibility(VISIBLE);
                surfaceContainer.removeAllViews();
            }
        });
    }

    /**
     * Registered in preStart and removed in setup. Prepare errors, model errors, play errors, stop
     * and completion all route to resetUI; the remaining callbacks do nothing here.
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
            resetUI();
        }

        @Override
        public void onVideoSizeChanged(AbsPlayer ycPlayer, int videoWidth, int videoHeight) {
        }

        @Override
        public void onVideoModelError(AbsPlayer ycPlayer) {
            resetUI();
        }

        @Override
        public void onBufferingUpdate(AbsPlayer ycPlayer, int percent) {
        }

        @Override
        public void onInfo(int what, int extra) {
            // 10001: video rotation changed, extra carries the rotation
            if (what == 10001) {
                setVideoRotation(extra);
            }
        }

        @Override
        public void onStartPlaying(AbsPlayer ycPlayer) {
            // Scales using the size the player reports at the start of playback. When setup passed
            // no scalable type, FIT_XY is used.
            scaleVideoSize(ycPlayer.getVideoWidth(), ycPlayer.getVideoHeight(), mScalableType != null ? mScalableType : YCTextureView.ScalableType.FIT_XY);
            setKeepScreenOn(true);
            // The thumbnail is hidden 200 ms after playback starts rather than at once, and
            // resetUI cancels this if playback ends first.
            thumbContainer.postDelayed(mHideThumbRunnable, 200);
        }

        @Override
        public void onPausePlaying(AbsPlayer ycPlayer) {
            setKeepScreenOn(false);
        }

        @Override
        public void onStopPlaying(AbsPlayer ycPlayer) {
            setKeepScreenOn(false);
            resetUI();
        }

        @Override
        public void onPlayError(AbsPlayer ycPlayer, int what, int extra) {
            setKeepScreenOn(false);
            resetUI();
        }

        @Override
        public void onStartSeek(AbsPlayer ycPlayer) {
        }

        @Override
        public void onSeekComplete(AbsPlayer ycPlayer) {
        }

        @Override
        public void onCompletion(AbsPlayer ycPlayer) {
            setKeepScreenOn(false);
            resetUI();
        }
    };

    private Runnable mHideThumbRunnable = new Runnable() {
        @Override
        public void run() {
            thumbContainer.setVisibility(INVISIBLE);
        }
    };
}
