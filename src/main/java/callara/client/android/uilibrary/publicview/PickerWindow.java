/*
 * Base class for popup pickers. It inflates one layout holding a CharacterPickerView and its
 * buttons, wraps it in a focusable full-size PopupWindow and wires the closing taps. Subclasses
 * fill the picker through showPicker and decide in onDone whether the chosen indexes close the
 * window.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * A full-screen popup with a CharacterPickerView and cancel / done buttons; done hands the
 * chosen indexes to onDone.
 */
abstract class PickerWindow {
    protected final Context mContext;
    private final PopupWindow mPopupWindow;
    protected final CharacterPickerView mPicker;

    PickerWindow(Context context) {
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.choice_common_string_window, null);
        // Focusable, so the popup takes key input such as back while it shows.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Transparent, so only the inflated layout is seen.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPicker = (CharacterPickerView) contentView.findViewById(R.id.picker);
        OnNotFastClickListener close = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        };
        // Taps on the root layout that no child catches close the window, as cancel does.
        contentView.findViewById(R.id.pop_root_layout).setOnClickListener(close);
        contentView.findViewById(R.id.cancel).setOnClickListener(close);
        contentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // onDone returns false to keep the window open.
                if (onDone(mPicker.getCurrentItems())) {
                    dismiss();
                }
            }
        });
    }

    protected abstract boolean onDone(int[] items);

    protected void showPicker(View anchor, List<String> items, int selected) {
        // Items are set before the selection, so the selected index refers to the new list.
        mPicker.setPicker(items);
        mPicker.setSelectOptions(selected);
        showAt(anchor);
    }

    protected void showAt(View anchor) {
        try {
            mPopupWindow.showAsDropDown(anchor);
        } catch (Exception e) {
            // The anchor's window may be gone already.
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        // The check makes dismiss on a closed window do nothing.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
