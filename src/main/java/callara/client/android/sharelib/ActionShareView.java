/*
 * Bottom-anchored DialogFragment that lists share targets as text rows built in code. It reports
 * the chosen position to an ActionShareListener. The Builder stores its two flags in the
 * fragment's arguments and shows the fragment under a fixed tag. onCreateDialog builds one row per
 * ITEM_TEXTS entry, skipping index 0 when the in-app row is hidden, then adds a cancel row.
 * mItemClicked separates a target choice from every other way of closing, so onDismiss calls
 * onCancle only for the latter.
 */
package callara.client.android.sharelib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * The share sheet: one row per target, in the order the callers' positions use (0 in-app, 1
 * Weibo, 2 QQ, 3 QZone, 4 WeChat, 5 WeChat Moments, 6 Facebook) and a cancel row. The in-app row
 * can be hidden; positions stay the same.
 */
public class ActionShareView extends DialogFragment {

    /** Click on a target row, or the sheet closed without a choice. */
    public abstract static class ActionShareListener {
        /**
         * Receives the index into ITEM_TEXTS, not the row's place on screen.
         */
        public abstract void onItemClick(int position);

        /**
         * Empty by default, so a listener overrides it only if it needs to hear about a dismissal
         * without a choice.
         */
        public void onCancle() {
        }
    }

    private static final String ARG_CANCEL_OUTSIDE = "cancelOutside";
    private static final String ARG_SHOW_INSIDE = "showInside";
    private static final String TAG = "actionShare";

    /**
     * This order fixes the positions reported to onItemClick. Inserting an entry shifts every
     * later position.
     */
    private static final int[] ITEM_TEXTS = {R.string.share_target_inside, R.string.share_target_weibo, R.string.share_target_qq,
            R.string.share_target_qzone, R.string.share_target_wechat, R.string.share_target_wechat_moments, R.string.share_target_facebook};

    /**
     * Not stored in the arguments, so after the fragment is recreated it stays null until set
     * again.
     */
    private ActionShareListener mActionShareListener;
    /**
     * Set before dismissing on a target click, so the onDismiss that follows does not report a
     * cancel.
     */
    private boolean mItemClicked;

    /** Options of one sheet, shown with show(). */
    public static class Builder {
        private final FragmentManager mFragmentManager;
        /**
         * Both flags default to true, matching the fallbacks read in onCreateDialog.
         */
        private boolean mCancelableOnTouchOutside = true;
        private boolean mIsShowInsideShareBtn = true;

        Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setIsShowInsideShareBtn(boolean show) {
            mIsShowInsideShareBtn = show;
            return this;
        }

        public ActionShareView show() {
            ActionShareView view = new ActionShareView();
            Bundle args = new Bundle();
            args.putBoolean(ARG_CANCEL_OUTSIDE, mCancelableOnTouchOutside);
            args.putBoolean(ARG_SHOW_INSIDE, mIsShowInsideShareBtn);
            view.setArguments(args);
            // show() commits the fragment transaction asynchronously, so the dialog is not yet up
            // when this returns. Setting the listener on the returned view right afterwards still
            // comes before any click.
            view.show(mFragmentManager, TAG);
            return view;
        }
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public void setActionShareListener(ActionShareListener listener) {
        mActionShareListener = listener;
    }

    public boolean isShowing() {
        // getDialog() is null until onCreateDialog has run, so this reports false just after
        // show().
        return getDialog() != null && getDialog().isShowing();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to an empty Bundle, so both flags default to true.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Context context = getActivity();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 density-independent pixels to pixels: at density 2.0 this is 32, and at 1.5
        // it is 24.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < ITEM_TEXTS.length; i++) {
            // Skipping still keeps i as the reported position. With the in-app row hidden, the
            // first row on screen still reports 1.
            if (i == 0 && !args.getBoolean(ARG_SHOW_INSIDE, true)) {
                continue;
            }
            // Copied into a final local for the anonymous listener, so each row captures its own
            // index.
            final int position = i;
            list.addView(newRow(context, ITEM_TEXTS[i], padding, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClicked = true;
                    // The sheet is dismissed before the callback runs. dismissAllowingStateLoss
                    // does not throw when the host's state has already been saved, as dismiss
                    // would.
                    dismissAllowingStateLoss();
                    if (mActionShareListener != null) {
                        mActionShareListener.onItemClick(position);
                    }
                }
            }));
        }
        list.addView(newRow(context, R.string.share_target_cancel, padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves mItemClicked false, so this dismissal is reported through onCancle.
                dismissAllowingStateLoss();
            }
        }));
        Dialog dialog = new Dialog(context);
        dialog.setContentView(list);
        // Controls only taps outside the window; the back key still cancels the dialog.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCEL_OUTSIDE, true));
        if (dialog.getWindow() != null) {
            // The window can be null, hence the check before moving the sheet to the bottom of the
            // screen.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    private static TextView newRow(Context context, int textRes, int padding, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setText(textRes);
        row.setGravity(Gravity.CENTER);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(listener);
        return row;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every way the sheet closes: the cancel row, back, an outside tap or a target
        // click. The flag is what tells a choice apart from the rest.
        if (!mItemClicked && mActionShareListener != null) {
            mActionShareListener.onCancle();
        }
    }
}
