/*
 * Builds a two-level year and month picker from the configured year range, opens it on a given
 * year and month, and turns the picked indexes back into a year and a 1-based month when the user
 * confirms. Indexes map in a straight line: year index i is minYear + i, and month index j is
 * month j + 1. show and onDone must therefore use the same offsets. With noFuture set, a pick
 * later than the current month is rejected before the listener hears of it.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Picks a year and a month between minYear and maxYear. With noFuture set, a month after the
 * current one is refused with futureTip and the window stays open.
 */
public class ChoiceMonthWindow extends PickerWindow {

    public interface OnChoiceMonthListener {
        void onChoice(ChoiceMonthWindow window, int year, int month);
    }

    private final String mFutureTip;
    private final int mMaxYear;
    private final int mMinYear;
    private final boolean mNoFuture;
    private OnChoiceMonthListener mListener;

    public ChoiceMonthWindow(Context context, String futureTip, int maxYear, int minYear, boolean noFuture) {
        super(context);
        mFutureTip = futureTip;
        mMaxYear = maxYear;
        mMinYear = minYear;
        mNoFuture = noFuture;
    }

    public void setOnChoiceMonthListener(OnChoiceMonthListener listener) {
        mListener = listener;
    }

    public void show(View anchor, int year, int month) {
        List<String> years = new ArrayList<>();
        List<List<String>> months = new ArrayList<>();
        // Every year gets the same twelve months, 1 to 12. An empty range, where minYear is
        // greater than maxYear, yields no rows.
        for (int y = mMinYear; y <= mMaxYear; y++) {
            years.add(String.valueOf(y));
            List<String> yearMonths = new ArrayList<>();
            for (int m = 1; m <= 12; m++) {
                yearMonths.add(String.valueOf(m));
            }
            months.add(yearMonths);
        }
        mPicker.setPicker(years, months, null);
        // Converts the year and month to indexes. With minYear 2015, year 2018 and month 3 select
        // indexes 3 and 2. The third column is unused, so its index is 0.
        mPicker.setSelectOptions(year - mMinYear, month - 1, 0);
        showAt(anchor);
    }

    @Override
    protected boolean onDone(int[] items) {
        // Reverses the offsets used in show, so indexes 3 and 2 give back year 2018 and month 3.
        int year = mMinYear + items[0];
        int month = items[1] + 1;
        if (mNoFuture) {
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to match the picker's 1-based months.
            int nowMonth = now.get(Calendar.MONTH) + 1;
            // If now is month 3 of the current year, month 4 of that year or any month of a later
            // year is refused, while month 3 itself passes.
            if (year > nowYear || (year == nowYear && month > nowMonth)) {
                ToastUtils.show(mContext, mFutureTip);
                return false;
            }
        }
        // The listener is told only after the future check has passed.
        if (mListener != null) {
            mListener.onChoice(this, year, month);
        }
        return true;
    }
}
