/*
 * Shows scrolling text in a dialog with no title, pinned to the bottom edge at full width. The
 * Builder collects the text and the outside-touch setting, stores them in the fragment's arguments
 * and shows the fragment. onCreateDialog reads them back from there, so a fragment recreated by
 * the FragmentManager builds the same dialog.
 */
package callara.client.android.uilibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A panel of text rising from the bottom of the screen.
 */
public class CustomBottomView extends DialogFragment {
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        // The title feature has to be removed before setContentView, or the window rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setText(getArguments().getCharSequence(ARG_CONTENT));
        text.setTextSize(14);
        text.setTextColor(0xff333333);
        text.setPadding(padding, padding, padding, padding);
        // The ScrollView lets long text scroll instead of pushing the panel past the screen.
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(0xffffffff);
        scroll.addView(text);
        dialog.setContentView(scroll);
        // Defaults to true when the argument is absent.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width, and only as tall as its content, at the bottom of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Collects settings. Nothing is shown until show(), and each show() makes a new fragment.
     */
    public static class Builder {
        private final FragmentManager mFragmentManager;
        private CharSequence mContent;
        private boolean mCancelableOnTouchOutside = true;

        Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        /** Plain or styled (e.g. Html.fromHtml) text. */
        public Builder setContent(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public CustomBottomView show() {
            CustomBottomView view = new CustomBottomView();
            Bundle args = new Bundle();
            args.putCharSequence(ARG_CONTENT, mContent);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
            view.setArguments(args);
            // Uses a fixed tag, so several shown panels share the same tag.
            view.show(mFragmentManager, "CustomBottomView");
            return view;
        }
    }
}
