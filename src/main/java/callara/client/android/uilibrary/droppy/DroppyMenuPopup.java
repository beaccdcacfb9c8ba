/*
 * Builds and shows a drop-down menu. Builder collects rows and separators in order, and build
 * creates the view tree once: a frame, a scroll view and a vertical list of text rows and lines,
 * with each row's click dismissing the popup and then calling the callback with the row's index.
 * Each show wraps that same menu view in a fresh frame and a new PopupWindow under the anchor, and
 * dismissing the window calls the DismissListener. Because the menu view is reused across shows,
 * it is detached from its previous frame first.
 */
package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.utils.LogUtils;

/**
 * A drop-down menu shown under its anchor view in a PopupWindow. The menu view is a frame whose
 * first child is a scroll view holding the rows; its layout params give the popup's size.
 */
public class DroppyMenuPopup {

    private static final String TAG = "DroppyMenuPopup";
    private static final int SEPARATOR_COLOR = 0xffe7e7e7;

    /**
     * Told when the popup closes, however it was closed.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private final Context mContext;
    private final View mAnchor;
    private final ViewGroup mMenuView;
    /**
     * Replaced by a new window on every show; isShowing and dismiss look only at the latest one.
     */
    private PopupWindow mPopupWindow;
    private DismissListener mDismissListener;

    private DroppyMenuPopup(Context context, View anchor, ViewGroup menuView) {
        mContext = context;
        mAnchor = anchor;
        mMenuView = menuView;
    }

    public View getMenuView() {
        return mMenuView;
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void show() {
        show(0, 0, 0, 0, 0, 0);
    }

    public void show(int xOffset, int yOffset) {
        show(0, 0, 0, 0, xOffset, yOffset);
    }

    /**
     * Shows the menu under the anchor, with the given margins around the menu view and the popup
     * moved by (xOffset, yOffset).
     */
    public void show(int marginLeft, int marginTop, int marginRight, int marginBottom, int xOffset, int yOffset) {
        // A second show while open is ignored instead of stacking another window.
        if (isShowing()) {
            return;
        }
        // A view can have only one parent; once the menu has been shown before, adding it to the
        // new frame without detaching would throw.
        if (mMenuView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mMenuView.getParent()).removeView(mMenuView);
        }
        ViewGroup.LayoutParams menuParams = mMenuView.getLayoutParams();
        // The menu view's own layout params, WRAP_CONTENT from build unless a caller changes them
        // through getMenuView, become its size inside the popup frame.
        int width = menuParams != null ? menuParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = menuParams != null ? menuParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout content = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        content.addView(mMenuView, params);

        // The window wraps the frame, so the margins become transparent room around the menu; the
        // final true makes the window focusable.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the menu or the back key close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // Fires for every way the window closes: an outside touch, the back key, a row click or
        // dismiss().
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
        try {
            // xOffset and yOffset move the popup from its default place below the anchor's
            // bottom-left corner.
            mPopupWindow.showAsDropDown(mAnchor, xOffset, yOffset);
        } catch (RuntimeException e) {
            // The anchor's window is gone, for example when its activity is finishing.
            LogUtils.e(TAG, "show failed", e);
        }
    }

    public void dismiss() {
        // Does nothing when no window was ever shown or it is already closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Collects the rows and separators in order, then builds the menu.
     */
    public static class Builder {
        private final Context mContext;
        private final View mAnchor;
        /**
         * Rows are DroppyMenuItem objects and separators are int arrays of four margins, kept in
         * one list so build preserves their order.
         */
        private final List<Object> mEntries = new ArrayList<>();
        private DroppyClickCallbackInterface mCallback;
        private boolean mTriggerOnAnchorClick = true;

        public Builder(Context context, View anchor) {
            mContext = context;
            mAnchor = anchor;
        }

        public Builder addMenuItem(DroppyMenuItem item) {
            mEntries.add(item);
            return this;
        }

        /**
         * Adds a one-pixel line between rows, inset by the given margins.
         */
        public Builder addSeparator(int left, int top, int right, int bottom) {
            // Margins are stored as left, top, right, bottom in pixels and become the line's
            // LinearLayout margins.
            mEntries.add(new int[]{left, top, right, bottom});
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface callback) {
            mCallback = callback;
            return this;
        }

        /**
         * When true, a click on the anchor view shows the built menu.
         */
        public Builder triggerOnAnchorClick(boolean trigger) {
            mTriggerOnAnchorClick = trigger;
            return this;
        }

        public DroppyMenuPopup build() {
            FrameLayout menuView = new FrameLayout(mContext);
            // WRAP_CONTENT both ways by default; show reads these params as the menu's size.
            menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ScrollView scrollView = new ScrollView(mContext);
            LinearLayout rows = new LinearLayout(mContext);
            rows.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(rows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            menuView.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final DroppyMenuPopup popup = new DroppyMenuPopup(mContext, mAnchor, menuView);
            float density = mContext.getResources().getDisplayMetrics().density;
            // Counts only menu items, so separators leave no gaps in the ids: item, separator,
            // item give ids 0 and 1.
            int id = 0;
            for (Object entry : mEntries) {
                if (entry instanceof DroppyMenuItem) {
                    rows.addView(createItemView((DroppyMenuItem) entry, id, popup, density),
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    id++;
                } else {
                    int[] margins = (int[]) entry;
                    View line = new View(mContext);
                    line.setBackgroundColor(SEPARATOR_COLOR);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(margins[0], margins[1], margins[2], margins[3]);
                    rows.addView(line, params);
                }
            }
            // Replaces any click listener already set on the anchor.
            if (mTriggerOnAnchorClick && mAnchor != null) {
                mAnchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.show();
                    }
                });
            }
            return popup;
        }

        private View createItemView(DroppyMenuItem item, final int id, final DroppyMenuPopup popup, float density) {
            TextView textView = new TextView(mContext);
            textView.setText(item.getTitle());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
            try {
                // Color.parseColor rejects malformed or null strings with an exception, and the
                // row then uses dark grey.
                textView.setTextColor(Color.parseColor(item.getTextColor()));
            } catch (RuntimeException e) {
                textView.setTextColor(Color.DKGRAY);
            }
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Rows are at least 44 dp tall with 16 dp side and 10 dp top and bottom padding; at
            // density 3 that is 132, 48 and 30 pixels.
            textView.setMinHeight((int) (44 * density));
            int horizontal = (int) (16 * density);
            int vertical = (int) (10 * density);
            textView.setPadding(horizontal, vertical, horizontal, vertical);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the callback runs, so the DismissListener has
                    // already fired when call is made.
                    popup.dismiss();
                    if (mCallback != null) {
                        mCallback.call(v, id);
                    }
                }
            });
            return textView;
        }
    }
}
