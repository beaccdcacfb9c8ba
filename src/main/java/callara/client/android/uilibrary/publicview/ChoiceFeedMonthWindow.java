/*
 * Builds one label per month, from 1 up to ownerAge × 12, and hands them to
 * PickerWindow.showPicker with a zero-based starting index. onDone turns the chosen index back
 * into a month count by adding one, so the list position and the month always differ by one.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.petstar.R;

/**
 * Picks for how many months a pet has been kept: 1 month up to the owner's age in years
 * (at least a year).
 */
public class ChoiceFeedMonthWindow extends PickerWindow {

    public interface OnChoiceMothListener {
        void onChoiceMonth(int month);
    }

    private OnChoiceMothListener mListener;

    public ChoiceFeedMonthWindow(Context context) {
        super(context);
    }

    public void setChoiceMonthListener(OnChoiceMothListener listener) {
        mListener = listener;
    }

    /**
     * Opens on month; ownerAge bounds the list.
     */
    public void show(View anchor, int month, int ownerAge) {
        // An ownerAge of 0 or below still gives 12 entries; an ownerAge of 3 gives 36.
        int maxMonth = Math.max(1, ownerAge) * 12;
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= maxMonth; i++) {
            items.add(mContext.getString(R.string.uilib_age_months, i));
        }
        // Months count from 1 but picker indices count from 0, so month 5 opens on index 4.
        showPicker(anchor, items, month - 1);
    }

    @Override
    protected boolean onDone(int[] items) {
        if (mListener != null) {
            // Index 4 is reported as month 5.
            mListener.onChoiceMonth(items[0] + 1);
        }
        return true;
    }
}
