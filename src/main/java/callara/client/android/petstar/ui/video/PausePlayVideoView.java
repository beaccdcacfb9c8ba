/*
 * Video view that pauses on its own but never resumes: it calls stopPlay when its window stops
 * being visible or when the screen state is 0, and has no startPlay call. A double-click listener
 * set through setOnDoubleClickListener changes how surface taps are wired.
 * setUpSurfaceViewListener checks for that listener when it runs, so the listener must be set
 * before then to take effect.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.video.player.view.SamplePlayerView;
import callara.client.android.video.player.view.YCTextureView;

public class PausePlayVideoView extends SamplePlayerView implements ViewUtils.OnDoubleClickListener {

    public PausePlayVideoView(Context context) {
        super(context);
    }

    public PausePlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE) {
            stopPlay();
        }
    }

    @Override
    protected void setUpSurfaceViewListener(YCTextureView surfaceView) {
        // With a listener, taps go through ViewUtils' click detector: single taps reach
        // onSurfaceSingleClick and double taps reach mListener. Without one, the base class keeps
        // its own surface handling.
        if (mListener != null) {
            ViewUtils.registerDoubleClickListener(surfaceView, this);
        } else {
            super.setUpSurfaceViewListener(surfaceView);
        }
    }

    @Override
    public void OnSingleClick(View view) {
        onSurfaceSingleClick();
    }

    @Override
    public void OnDoubleClick(View view) {
        if (mListener != null) {
            mListener.onDoubleClick(view);
        }
    }

    private OnDoubleClickListener mListener;

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        mListener = listener;
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == 0) {
            stopPlay();
        }
    }
}
