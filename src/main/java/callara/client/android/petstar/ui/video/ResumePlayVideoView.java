/*
 * Video view that follows screen and visibility changes in both directions. It stops playback when
 * hidden or when the screen state is 0. It restarts when the window becomes visible, or when the
 * screen state is 1 and the screen is not locked. A receiver for ACTION_USER_PRESENT covers the
 * locked case and restarts playback after unlock. The receiver is registered on attach and
 * unregistered on detach, so each register is matched by one unregister.
 */
package callara.client.android.petstar.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.video.player.view.SamplePlayerView;

public class ResumePlayVideoView extends SamplePlayerView {

    private ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();

    public ResumePlayVideoView(Context context) {
        super(context);
    }

    public ResumePlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The filter holds only ACTION_USER_PRESENT, so onReceive sees nothing else while the view
        // is attached.
        getContext().registerReceiver(mScreenReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mScreenReceiver);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) { // 开屏
                startPlay();
            }
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            startPlay();
        } else {
            stopPlay();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == 1) {
            // On a locked screen nothing starts here. Playback waits for the ACTION_USER_PRESENT
            // broadcast that the receiver handles after unlock.
            if (ScreenUtils.isScreenLocked(BaseApplication.app)) {
            } else {
                startPlay();
            }
        } else if (screenState == 0) {
            stopPlay();
        }
    }
}
