/*
 * Shows a full-screen popup with a one-column picker over a fixed array of strings given at
 * construction. show fills the picker from that array and preselects a row. Done reads the
 * selected row, checks it against the array bounds, and passes both the index and the string to
 * OnChoiceWeightListener before closing.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.Arrays;

import dravidor.client.android.R;

public class ChoiceCommentStringWindow {
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private String[] mData;
    private OnChoiceWeightListener mOnChoiceWeightListener;

    public ChoiceCommentStringWindow(Context context, String[] data) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.choice_common_string_window, null);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        mPopupWindow.setTouchable(true); // 设置PopupWindow可触摸
        mPopupWindow.setOutsideTouchable(false); // 设置非PopupWindow区域不可触摸
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        // The array is kept by reference and read again on every show and done, so later changes
        // to its elements show up in the picker.
        mData = data;

        mCommonPicker = (CharacterPickerView) contentView.findViewById(R.id.picker);

        // Tapping the backdrop or Cancel closes the window without calling the listener.
        contentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                int[] items = mCommonPicker.getCurrentItems();
                int index = items[0];
                // An out-of-range row, such as -1 from an empty picker, skips the listener; both
                // branches still dismiss.
                if (index >= 0 && index < mData.length) {
                    String s = mData[index];
                    if (mOnChoiceWeightListener != null) {
                        // The listener receives the row index and the string at that row, so for
                        // data {"a","b","c"} with row 1 selected it gets (1, "b").
                        mOnChoiceWeightListener.onChoice(ChoiceCommentStringWindow.this, index, s);
                    }
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setOnChoiceWeightListener(OnChoiceWeightListener listener) {
        mOnChoiceWeightListener = listener;
    }

    public void show(View parent, int defaultIndex) {
        // The picker is rebuilt from the array on every show, so repeated shows reflect the
        // current array contents.
        mCommonPicker.setPicker(Arrays.asList(mData));
        // defaultIndex is a row index into mData, not a value.
        mCommonPicker.setSelectOptions(defaultIndex);
        try {
            // Exceptions from showing are printed and swallowed, leaving the window hidden.
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Does nothing when the window is not showing.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnChoiceWeightListener {
        void onChoice(ChoiceCommentStringWindow window, int index, String name);
    }
}
