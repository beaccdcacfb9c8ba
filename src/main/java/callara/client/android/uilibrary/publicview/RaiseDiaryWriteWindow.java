/*
 * Builds a full-screen, focusable popup on a translucent black backdrop, with the guide picture
 * centred above an OK label. The constructor assembles everything once. show() places it at the
 * centre of the given view's window, and dismiss() takes it down; both print and swallow any
 * exception the popup throws. The OK label has no listener of its own, so taps on it reach the
 * root frame's listener like any other tap.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

/**
 * One-time guide over the raising page for writing a pet diary: the guide picture and an OK
 * button on a dimmed screen. A tap anywhere closes it.
 */
public class RaiseDiaryWriteWindow {

    private final Activity mActivity;
    private PopupWindow mPopupWindow;

    public RaiseDiaryWriteWindow(Activity activity) {
        mActivity = activity;
        FrameLayout contentView = new FrameLayout(activity);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView guideView = new ImageView(activity);
        guideView.setImageResource(R.drawable.raise_guide_tip_icon);
        panel.addView(guideView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView okView = new TextView(activity);
        okView.setText(R.string.pet_text_ok);
        okView.setTextColor(0xFFFFFFFF);
        okView.setTextSize(16);
        // Twelve dp in pixels. The label gets twice this at the sides, so 12dp gives 24dp left and
        // right and 12dp top and bottom.
        int padding = ScreenUtils.dp2px(activity, 12);
        okView.setPadding(padding * 2, padding, padding * 2, padding);
        panel.addView(okView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The listener sits on the full-screen root frame, so a tap on the picture, on the label
        // or on the dimmed area all close the window.
        contentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        // MATCH_PARENT on both sides makes the popup cover the whole window, and the last argument
        // makes it focusable, so it takes the touches instead of the page below.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        // This background is what dims the page: an alpha of 0xB3 is about 70 percent opaque
        // black.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xB3000000));
    }

    /**
     * The view is any view of the screen to show over; without one the activity's window is used.
     */
    public void show(View view) {
        // The view only serves to reach a window to show in; falling back to the decor view lets
        // callers pass null.
        if (view == null) {
            view = mActivity.getWindow().getDecorView();
        }
        try {
            // A failure to show is printed and ignored, so the guide simply does not appear.
            mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // The isShowing check makes a repeated dismiss, such as a second tap, do nothing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
