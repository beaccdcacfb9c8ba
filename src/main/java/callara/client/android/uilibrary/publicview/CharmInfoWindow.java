/*
 * Shows a fixed charm information layout in a full-screen popup that stays open on outside
 * touches. Its close button records a statistics event and then dismisses the window. Exceptions
 * from showing or dismissing are printed rather than thrown.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.R;

public class CharmInfoWindow {

    private PopupWindow mPopupWindow;

    /**
     * Built once per instance; show can be called again to redisplay the same window.
     */
    public CharmInfoWindow(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.charm_info_view, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        contentView.findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Logged before dismissing, on every tap of the close button.
                UmengStatistics.addStatisticEvent(UmengStatistics.INVITE_CODE_WINDOW_CLOSE);
                dismiss();
            }
        });
    }

    public void show(View view) {
        try {
            mPopupWindow.showAsDropDown(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Does nothing unless the window is showing, so repeated calls are without effect.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
