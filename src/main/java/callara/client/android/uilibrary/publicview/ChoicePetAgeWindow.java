/*
 * Offers pet ages from 1 to MAX_MONTH months as a single column of text labels, and reports the
 * pick back as a month count together with its label. The labels are built once in the constructor
 * by getAgeText. Picker index maps to months as index + 1, so show subtracts 1 and onDone adds it
 * back.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.petstar.R;

/**
 * Picks a pet's age in months, 1 to MAX_MONTH; the listener gets the months and their text
 * ("2 years 3 months").
 */
public class ChoicePetAgeWindow extends PickerWindow {
    public static final int MAX_MONTH = 300;

    public interface OnChoiceBirthMonthListener {
        void onChoice(ChoicePetAgeWindow window, int month, String monthStr);
    }

    private OnChoiceBirthMonthListener mListener;
    /**
     * Holds MAX_MONTH labels, where index i is the label for i + 1 months. onDone reads the
     * reported label from here.
     */
    private final List<String> mItems = new ArrayList<>();

    public ChoicePetAgeWindow(Context context) {
        super(context);
        for (int month = 1; month <= MAX_MONTH; month++) {
            mItems.add(getAgeText(context, month));
        }
    }

    public void setOnChoiceBirthMonthListener(OnChoiceBirthMonthListener listener) {
        mListener = listener;
    }

    public void show(View anchor, int month) {
        showPicker(anchor, mItems, month - 1);
    }

    @Override
    protected boolean onDone(int[] items) {
        if (mListener != null) {
            // Index 0 reports 1 month, and the last index reports MAX_MONTH.
            mListener.onChoice(this, items[0] + 1, mItems.get(items[0]));
        }
        return true;
    }

    /**
     * Age text of a number of months: whole years, the months left, or both.
     */
    public static String getAgeText(Context context, int month) {
        // For 27 months this gives 2 years and 3 months, which uses the combined string. 12 gives
        // 1 year and 0 months, which uses the years-only string. 5 gives 0 years, which uses the
        // months-only string.
        int years = month / 12;
        int months = month % 12;
        if (years == 0) {
            return context.getString(R.string.uilib_age_months, months);
        }
        if (months == 0) {
            return context.getString(R.string.uilib_age_years, years);
        }
        return context.getString(R.string.uilib_age_years_months, years, months);
    }
}
