/*
 * Backs a month calendar that marks the days that have notices. The model keeps the shown year and
 * month, the millis of that month's first day, the selected day and month, and today's date. The
 * NoticeCalendarView reads these through a listener installed on first bind. setData and
 * updateDate push changes straight into the bound holder. Notices are matched to days by whole-day
 * offsets from mStarTime, and the notices of a tapped day go to the subclass through
 * onDateSelected.
 */
package callara.client.android.petstar.ui.pet.model;

import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.NoticeCalendarBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.view.NoticeCalendarView;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class NoticeCalendarModel extends YCEpoxyModelWithHolder<NoticeCalendarModel.NoticeCalendarHolder> {

    private GetNoticeCalendarListBean mCalendarListBean;
    private int mYear;
    private int mMonth;
    /**
     * Millis of day 1 of the shown month, the origin from which getNoticeBean counts day offsets.
     */
    private long mStarTime = 0;
    private boolean hasBind;
    private NoticeCalendarHolder mBoundHolder;

    /**
     * The selection starts on today's day and month; only the day and month are stored, not a
     * year.
     */
    private int mSelectDay = 0;
    private int mSelectMonth = 0;

    /**
     * Today's date, captured once at construction and compared against by isToday.
     */
    private int cYear;
    private int cMonth;
    private int cDay;

    public NoticeCalendarModel(GetNoticeCalendarListBean calendarListBean, int year, int month) {
        this.mCalendarListBean = calendarListBean;
        this.mYear = year;
        this.mMonth = month;
        mStarTime = TimeUtils.getMillsFromDate(year, month, 1);

        cYear = TimeUtils.getYear(System.currentTimeMillis());
        cMonth = TimeUtils.getMonth(System.currentTimeMillis());
        cDay = TimeUtils.getDay(System.currentTimeMillis());
        mSelectMonth = cMonth;
        mSelectDay = cDay;
    }

    /**
     * Replaces the notice list and redraws the bound calendar. With no holder yet, the new data is
     * drawn on the first bind.
     */
    public void setData(GetNoticeCalendarListBean calendarListBean) {
        this.mCalendarListBean = calendarListBean;
        bindData(getHolder());
    }

    /**
     * Stores the new month and redraws the bound calendar, then moves mStarTime to day 1 of that
     * month so later day lookups count from it.
     */
    public void updateDate(int year, int month) {
        this.mYear = year;
        this.mMonth = month;
        bindData(getHolder());
        mStarTime = TimeUtils.getMillsFromDate(year, month, 1);
    }

    /**
     * The calendar takes two spans of the grid.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return 2;
    }

    @Override
    protected NoticeCalendarHolder createNewHolder() {
        return new NoticeCalendarHolder();
    }

    @Override
    public void bind(NoticeCalendarHolder holder) {
        super.bind(holder);

        // The listener and initial data are set only on the first bind of each holder. Later
        // changes arrive through setData and updateDate. The listener reads the fields when it is
        // called, so it sees those updates.
        if (!hasBind || holder != mBoundHolder) {
            hasBind = true;
            mBoundHolder = holder;
            bindData(holder);
            holder.calendarView.setNoticeCalendarListener(new NoticeCalendarView.NoticeCalendarListener() {
                @Override
                public void onDateSelect(int year, int month, int day) {
                    mSelectDay = day;
                    mSelectMonth = mMonth;

                    List<NoticeCalendarBean> noticeCalendarBeanList = getNoticeBean(day);
                    onDateSelected(noticeCalendarBeanList);
                }

                @Override
                public boolean isFinished(int year, int month, int day) {
                    List<NoticeCalendarBean> noticeCalendarBeanList = getNoticeBean(day);
                    if (noticeCalendarBeanList.size() > 0) {
                        return noticeCalendarBeanList.get(0).isFinished == 1;
                    }
                    return false;
                }

                @Override
                public boolean hasNotice(int year, int month, int day) {
                    List<NoticeCalendarBean> noticeCalendarBeanList = getNoticeBean(day);
                    return noticeCalendarBeanList.size() > 0;
                }

                @Override
                public boolean isSelected(int year, int month, int day) {
                    // Compares against mMonth rather than the month argument, so the highlight
                    // follows the month being shown.
                    return (mSelectDay == day && mSelectMonth == mMonth);
                }

                @Override
                public boolean isToday(int year, int month, int day) {
                    return year == cYear && month == cMonth && day == cDay;
                }
            });
        }
    }

    public abstract void onDateSelected(List<NoticeCalendarBean> noticeCalendarBeanList);

    /**
     * Scans every notice in the current list and returns a new list on each call. The list is
     * empty when the bean or its calendars are null.
     */
    public List<NoticeCalendarBean> getNoticeBean(int day) {
        List<NoticeCalendarBean> noticeCalendarBeanList = new ArrayList<>();

        if (mCalendarListBean != null && mCalendarListBean.calendars != null) {
            for (NoticeCalendarBean calendarBean : mCalendarListBean.calendars) {
                // day of month, counted from the first day of the shown month
                int d = (int) ((calendarBean.noticeTime - mStarTime) / (24 * 60 * 60 * 1000) + 1);
                if (d == day) {
                    noticeCalendarBeanList.add(calendarBean);
                }
            }
        }
        return noticeCalendarBeanList;
    }

    /**
     * Looks up the stored selected day using the offsets of the month now shown.
     */
    public List<NoticeCalendarBean> getSelectedNoticeBean() {
        return getNoticeBean(mSelectDay);
    }

    private void bindData(NoticeCalendarHolder holder) {
        if (holder == null) {
            return; // not drawn yet: its first bind draws the latest month and data
        }
        // After updateData, the height the view reports is written into its layout params, so the
        // item's height follows the new month.
        holder.calendarView.updateData(mYear, mMonth);
        ViewGroup.LayoutParams params = holder.calendarView.getLayoutParams();
        params.height = holder.calendarView.getMeasureHeight();
        holder.calendarView.setLayoutParams(params);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_notice_calendar_layout;
    }

    /**
     * The holder resolves the calendar view once per item view.
     */
    class NoticeCalendarHolder extends YCEpoxyHolder {
        NoticeCalendarView calendarView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            calendarView = (NoticeCalendarView) itemView.findViewById(R.id.calendar);
        }
    }
}
