/*
 * Shows a bottom-anchored dialog with one full-width button per title and a separate cancel button
 * below them, built by Builder.show from a Bundle of arguments. onCreateDialog rebuilds the panel
 * from those arguments each time the dialog is made. Taps on a title button clear mCancelled and
 * then dismiss the dialog. The cancel button, the back key and an outside tap dismiss it without
 * clearing mCancelled. onDismiss then reports mCancelled to the listener as isCancel. mDismissed
 * keeps dismiss() from running twice for one showing.
 */
package callara.client.android.uilibrary.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of buttons rising from the bottom of the screen, with a cancel button under them.
 * The listener hears which button was tapped (by index) and when the sheet goes away.
 */
public class ActionSheet extends DialogFragment {
    /**
     * Keys of the arguments Bundle that Builder.show fills and onCreateDialog reads. The listener
     * is not among them, so a sheet the system rebuilds from saved state has a null listener and
     * skips its callbacks.
     */
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    /**
     * isCancel in onDismiss is true unless a title button was tapped; the cancel button, the back
     * key and an outside tap all give true.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheetListener mListener;
    /**
     * Starts true, is set false by Builder.show and onCreateDialog, and is set true again by
     * dismiss() and onDismiss.
     */
    private boolean mDismissed = true;
    /**
     * Only a title-button tap sets this false; onDismiss hands it to the listener as isCancel.
     */
    private boolean mCancelled = true;

    /**
     * The context argument is not used; onCreateDialog takes its context from the hosting
     * activity.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public boolean isDismissed() {
        return mDismissed;
    }

    @Override
    public void dismiss() {
        // A second call in the same showing, for example from a button and then from the caller,
        // returns here, so dismissAllowingStateLoss runs once.
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        // The state-loss variant does not throw when the tap lands after the activity has saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mDismissed = false;
        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // The grey panel shows through the 1-pixel bottom margins between the white buttons as
        // divider lines, and through the 8dp gap above the cancel button.
        panel.setBackgroundColor(0xfff2f2f2);
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        // Null when Builder.setOtherButtonTitles was never called; the sheet then holds only the
        // cancel button.
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                // Copied into a final local so the click listener reports this button's index in
                // the titles array, e.g. 0 for the first title.
                final int index = i;
                TextView button = createButton(context, titles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before dismiss() so that onDismiss, which reads it, passes
                        // isCancel false for this tap.
                        mCancelled = false;
                        dismiss();
                        if (mListener != null) {
                            mListener.onOtherButtonClick(ActionSheet.this, index);
                        }
                    }
                });
                panel.addView(button);
            }
        }
        TextView cancel = createButton(context, args.getString(ARG_CANCEL_TITLE));
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = dp(context, 8);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCancelled stays true, so the listener hears onDismiss(sheet, true) and no
                // button index.
                dismiss();
            }
        });
        panel.addView(cancel);
        dialog.setContentView(panel);
        // Falls back to true when the key is missing, matching the Builder's default.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true));
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity together with a match-parent width pins the sheet full-width to the
            // screen bottom; its height wraps the buttons.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The back key and outside taps reach this method without passing through dismiss(), so
        // the flag is set here as well.
        mDismissed = true;
        if (mListener != null) {
            mListener.onDismiss(this, mCancelled);
        }
    }

    private static TextView createButton(Context context, String title) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setTextSize(16);
        button.setTextColor(0xff333333);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(0xffffffff);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50));
        // This margin is 1 raw pixel, not dp, so the divider stays one pixel thick on every
        // density.
        params.bottomMargin = 1;
        button.setLayoutParams(params);
        return button;
    }

    private static int dp(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 50dp at density 1.5 gives 75.0 +
        // 0.5, which casts to 75, and 8dp at density 2.75 gives 22.0 + 0.5, which casts to 22.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        /**
         * Defaults to true, the same default that onCreateDialog uses when reading the argument.
         */
        private boolean mCancelableOnTouchOutside = true;
        private ActionSheetListener mListener;

        Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
            sheet.setArguments(args);
            sheet.mListener = mListener;
            // Set before show() so a dismiss() call right after show(), before onCreateDialog has
            // run, is not ignored.
            sheet.mDismissed = false;
            sheet.show(mFragmentManager, "ActionSheet");
            return sheet;
        }
    }
}
