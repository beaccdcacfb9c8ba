/*
 * Shows a full-screen year, month and day picker that covers a configurable year range. show
 * rebuilds the static column lists with the real day count of each month, and preselects a date
 * after a short delay. Done turns the selected rows into a calendar date and checks it, in order,
 * against today, an optional maximum and an optional minimum. Any failing check shows a toast and
 * keeps the window open. Only a date that passes every check reaches OnChoiceDayListener, and the
 * window then closes.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dravidor.client.android.R;

public class ChoiceDayWindow {
    private View mContentView;
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private OnChoiceDayListener mOnChoiceDayListener;

    /**
     * These are the default scroll bounds, giving 201 year rows from 1900 to 2100.
     */
    public static final int MAX_YEAR = 2100;
    public static final int MIN_YEAR = 1900;
    private static final int MIN_MONTH = 1;
    private static final int MIN_DAY = 1;
    private static final int MAX_MONTH = 12;
    private static final int MAX_DAY = 31;
    private String mChoiceMaxDateTipString;
    private String mChoiceMinDateTipString;

    /**
     * A maximum date of 0 means unset. Done enforces the maximum only when year, month and day are
     * all positive, and the minimum below follows the same rule.
     */
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    private int mMaxDay = 0;

    private int mMinYear = 0;
    private int mMinMonth = 0;
    private int mMinDay = 0;

    private String mChoiceFutureTimeTipString;

    /**
     * This is the date preselected when show gets an out-of-range date. A valid show overwrites
     * it, and the value then carries over to later shows.
     */
    private int mCurrentYear = 1990;
    private int mCurrentMonth = 1;
    private int mCurrentDay = 1;

    /**
     * Year row 0 is mMinScrollYear, so picker row r stands for year mMinScrollYear + r.
     */
    private int mMaxScrollYear;
    private int mMinScrollYear;

    /**
     * These lists are static, so every instance shares them and each show call refills them for
     * its own year range.
     */
    private static List<String> sYearItems = new ArrayList<>();
    private static List<List<String>> sMonthItems = new ArrayList<>();
    private static List<List<List<String>>> sDayItems = new ArrayList<>();

    public ChoiceDayWindow(Context context) {
        // Passing a null tip turns off the future-date check, so future dates are allowed.
        this(context, null);
    }

    public ChoiceDayWindow(Context context, String choiceFutureTimeTipString) {
        this(context, choiceFutureTimeTipString, MAX_YEAR, MIN_YEAR);
    }

    public ChoiceDayWindow(Context context, String choiceFutureTimeTipString, int maxScrollYear, int minScrollYear) {
        mMaxScrollYear = maxScrollYear;
        mMinScrollYear = minScrollYear;

        mChoiceFutureTimeTipString = choiceFutureTimeTipString;

        mContentView = LayoutInflater.from(context).inflate(R.layout.choice_day_window, null);
        mPopupWindow = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        mPopupWindow.setTouchable(true); // 设置PopupWindow可触摸
        mPopupWindow.setOutsideTouchable(false); // 设置非PopupWindow区域不可触摸
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);


        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the dim backdrop whatever the reason for the dismissal.
                mContentView.setBackgroundColor(0);
            }
        });

        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                int[] items = mCommonPicker.getCurrentItems();
                // Rows map to values by offset, so with a minimum of 1900 and rows {90, 1, 27} the
                // date is 1990-02-28.
                int year = items[0] + mMinScrollYear;
                int month = items[1] + 1;
                int day = items[2] + 1;

                // Today is read on each tap, not when the window is built.
                long time = System.currentTimeMillis();
                int currentYear = TimeUtils.getYear(time);
                int currentMonth = TimeUtils.getMonth(time);
                int currentDay = TimeUtils.getDay(time);
                if (mChoiceFutureTimeTipString != null) {
                    // This compares year, then month, then day, so 2024-06-05 counts as after a
                    // current date of 2024-05-30 because its month is greater.
                    if (year > currentYear ||
                            (year == currentYear && month > currentMonth) ||
                            (year == currentYear && currentMonth == month && day > currentDay)) {
                        ToastUtils.show(BaseApplication.app, mChoiceFutureTimeTipString);
                        return;
                    }
                }
                // The toast uses the tip stored by setMaxDate, and the window stays open so the
                // user can change the date.
                if (mMaxYear > 0 && mMaxMonth > 0 && mMaxDay > 0) {
                    if (year > mMaxYear ||
                            (year == mMaxYear && month > mMaxMonth) ||
                            (year == mMaxYear && mMaxMonth == month && day > mMaxDay)) {
                        ToastUtils.show(BaseApplication.app, mChoiceMaxDateTipString);
                        return;
                    }
                }

                if (mMinYear > 0 && mMinMonth > 0 && mMinDay > 0) {
                    if (year < mMinYear ||
                            (year == mMinYear && month < mMinMonth) ||
                            (year == mMinYear && mMinMonth == month && day < mMinDay)) {
                        ToastUtils.show(BaseApplication.app, mChoiceMinDateTipString);
                        return;
                    }
                }
                if (mOnChoiceDayListener != null) {
                    mOnChoiceDayListener.onChoice(ChoiceDayWindow.this, year, month, day);
                }
                dismiss();
            }
        });
    }

    /**
     * No validation is done. A 0 in any of the three parts leaves the maximum unenforced.
     */
    public void setMaxDate(int year, int month, int day, String mChoiceMaxDateTipString) {
        mMaxYear = year;
        mMaxMonth = month;
        mMaxDay = day;

        this.mChoiceMaxDateTipString = mChoiceMaxDateTipString;
    }

    public void setMinDate(int year, int month, int day, String mChoiceMinDateTipString) {
        mMinYear = year;
        mMinMonth = month;
        mMinDay = day;

        this.mChoiceMinDateTipString = mChoiceMinDateTipString;
    }

    public void setMinDate(long time, String mChoiceMinDateTipString) {
        // A time of 0 or less keeps the previous minimum date but still replaces the tip text.
        if (time > 0) {
            mMinYear = TimeUtils.getYear(time);
            mMinMonth = TimeUtils.getMonth(time);
            mMinDay = TimeUtils.getDay(time);
        }
        this.mChoiceMinDateTipString = mChoiceMinDateTipString;
    }

    public void setOnChoiceDayListener(OnChoiceDayListener listener) {
        mOnChoiceDayListener = listener;
    }

    public void show(View parent, int year, int month, int day) {
        sYearItems.clear();
        sMonthItems.clear();
        sDayItems.clear();
        // Builds one month list and one day list per year in the range, so the default range
        // builds 201 × 12 day lists.
        for (int i = mMinScrollYear; i <= mMaxScrollYear; i++) {
            sYearItems.add(String.valueOf(i));

            List<String> months = new ArrayList<>();
            List<List<String>> monthDays = new ArrayList<>();
            for (int j = MIN_MONTH; j <= MAX_MONTH; j++) {
                months.add(String.valueOf(j));
                List<String> days = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, so j - 1 is needed. For example, set(1900, 1, 1)
                // is February 1900, whose actual maximum is 28.
                calendar.set(i, j - 1, 1);
                int dayCount = calendar.getActualMaximum(Calendar.DATE);
                for (int k = MIN_DAY; k <= dayCount; k++) {
                    days.add(String.valueOf(k));
                }
                monthDays.add(days);
            }
            sMonthItems.add(months);
            sDayItems.add(monthDays);
        }
        mCommonPicker.setPicker(sYearItems, sMonthItems, sDayItems);
        // Day is only checked against 31, whatever the month. Out-of-range input keeps the
        // previous mCurrent* values.
        if (year >= mMinScrollYear
                && year <= mMaxScrollYear
                && month >= MIN_MONTH
                && month <= MAX_MONTH
                && day >= MIN_DAY
                && day <= MAX_DAY) {
            mCurrentYear = year;
            mCurrentMonth = month;
            mCurrentDay = day;
        }

        // The backdrop starts transparent and is dimmed only after the popup has been shown.
        mContentView.setBackgroundColor(0);
        try {
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            // Dimming the backdrop and selecting the rows are delayed by 100 ms after showing.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                    Calendar calendar = Calendar.getInstance();
                    // The day limit comes from the year and month passed to show. For 2000-02-30,
                    // February 2000 has 29 days, so day row 0 is selected instead of row 29.
                    calendar.set(year, month - 1, 1);
                    int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    mCommonPicker.setSelectOptions(mCurrentYear - mMinScrollYear, mCurrentMonth - 1,
                            mCurrentDay > maxDay ? 0 : mCurrentDay - 1);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                // The background is reset here as well as in the dismiss listener, so the dim
                // layer is cleared before the window closes.
                mContentView.setBackgroundColor(0);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnChoiceDayListener {
        void onChoice(ChoiceDayWindow window, int year, int month, int day);
    }
}
