/*
 * Draws a date column to the left of record rows in a RecyclerView and reserves vertical space
 * above those rows to hold it. Each child's Epoxy model is checked for the DateDecoration
 * interface. Its two flags decide whether a year, a day, both or nothing is drawn, and its
 * timestamp supplies the value. getItemOffsets opens the top gaps per row, and onDraw paints the
 * year and day text into them. One TextPaint and one Rect are shared by every draw, so size and
 * colour are set again before each piece of text.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.Date;

/**
 * 日历Record时间轴下面,在RecyclerView 上绘制时间轴左侧日期.
 */

public class RecordDateDecoration extends RecyclerView.ItemDecoration {

    /**
     * Implemented by Epoxy models that want a date label: isShowYear and isShowDate choose what is
     * drawn, and getDate gives the time in milliseconds handed to the date utilities.
     */
    public interface DateDecoration {
        boolean isShowYear();
        boolean isShowDate();
        long getDate();
    }

    /**
     * Month names in calendar order; drawDate reads index getMonth minus one, so March (3) reads
     * index 2, and it assumes getMonth returns 1 to 12.
     */
    public static final int[] MONTH_RES = {R.string.month_1, R.string.month_2,
            R.string.month_3, R.string.month_4, R.string.month_5,
            R.string.month_6, R.string.month_7, R.string.month_8,
            R.string.month_9, R.string.month_10, R.string.month_11,
            R.string.month_12};

    private TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Rect mTextRect = new Rect();

    /**
     * Returns the row's model only when the holder is an EpoxyViewHolder whose model implements
     * DateDecoration; any other row gives null, which the three helpers below turn into false or
     * 0.
     */
    private DateDecoration posterItem(RecyclerView recyclerView, View view) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder != null && holder instanceof EpoxyViewHolder) {
            EpoxyViewHolder viewHolder = (EpoxyViewHolder) holder;
            EpoxyModel<?> model = viewHolder.getModel();
            if (model != null && model instanceof DateDecoration) {
               return (DateDecoration) model;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private boolean isYearPosition(RecyclerView recyclerView, View view) {
        DateDecoration dateModel = posterItem(recyclerView, view);
        return dateModel != null ? dateModel.isShowYear() : false;
    }

    private boolean isDayPosition(RecyclerView recyclerView, View view) {
        DateDecoration dateModel = posterItem(recyclerView, view);
        return dateModel != null ? dateModel.isShowDate() : false;
    }

    private long getMills(RecyclerView recyclerView, View view) {
    	DateDecoration dateModel = posterItem(recyclerView, view);
    	return dateModel != null ? dateModel.getDate() : 0;
    }

    private boolean isRecordView(View view) {
        return view.getId() == R.id.record_item;
    }

    /**
     * The year check comes first, so a row that shows both year and day gets the 78dp gap only,
     * which holds the year 30dp above the row and the day text drawn from the row top.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (isYearPosition(parent, view)) {
            outRect.top = ScreenUtils.dp2px(view.getContext(), 78);
        } else {
            // The first day row after the headers skips the 30dp gap and falls through to the
            // record check, so it gets 10dp if it is a record view.
            if (isDayPosition(parent, view) && !isTheFirstDayPosition(parent, view)) {
                outRect.top = ScreenUtils.dp2px(view.getContext(), 30);
            } else if (isRecordView(view)) {
                outRect.top = ScreenUtils.dp2px(view.getContext(), 10);
            }
        }
    }

    /**
     * True when the row's adapter position equals the header count, e.g. with 2 headers position 2
     * is the first content row; any adapter other than YCEpoxyAdapter gives false.
     */
    private boolean isTheFirstDayPosition(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof YCEpoxyAdapter) {
            YCEpoxyAdapter epoxyAdapter = (YCEpoxyAdapter) adapter;
            int headCount = epoxyAdapter.getHeaderModelsCount();
            int adapterPosition = recyclerView.getChildAdapterPosition(view);
            if (adapterPosition == headCount) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            // Only views with the record_item id are painted, so a DateDecoration model on another
            // view gets a gap but no text.
            if (isRecordView(view)) {
                if (isYearPosition(parent, view)) {
                    drawYear(c, view, getMills(parent, view));
                }
                if (isDayPosition(parent, view)) {
                    drawDate(c, view, getMills(parent, view));
                }
            }
        }
    }

    /**
     * Today's date draws the localized string at 16dp; any other day draws a two-digit day at
     * 22dp, e.g. 7 becomes "07", with a month label below it.
     */
    private void drawDate(Canvas c, View view, long timeMills) {
        boolean isToday = DateUtils.isSameDay(timeMills, System.currentTimeMillis());

        Context context = view.getContext();

        mTextPaint.setColor(0xff999999);

        String date = null;
        if (isToday) {
            mTextPaint.setTextSize(ScreenUtils.dp2px(context, 16));
            date = PetStringUtil.getString(R.string.pet_text_624);
        } else {
            mTextPaint.setTextSize(ScreenUtils.dp2px(context, 22));
            int day = TimeUtils.getDay(timeMills);
            date = (day < 10 ? "0": "") + day;
        }
        mTextPaint.getTextBounds(date, 0, date.length(), mTextRect);
        // Adding the text bounds' height to the row top puts the top of the glyphs at about the
        // row's top edge.
        int baseline = view.getTop() + mTextRect.height();
        c.drawText(date, ScreenUtils.dp2px(context, 12), baseline, mTextPaint);
        
        // The month is drawn smaller and lighter, 8dp plus its own height below the day's
        // baseline; today's label has none.
        if (!isToday) {
        	int index = TimeUtils.getMonth(timeMills) - 1;
            mTextPaint.setTextSize(ScreenUtils.dp2px(context, 9));
            mTextPaint.setColor(0xffcccccc);
            String month = context.getString(MONTH_RES[index]);
            mTextPaint.getTextBounds(month, 0, month.length(), mTextRect);
            int monthBaseLine = baseline + mTextRect.height() + ScreenUtils.dp2px(context, 8);
            c.drawText(month, ScreenUtils.dp2px(context, 12), monthBaseLine, mTextPaint);
        }
    }

    private void drawYear(Canvas c, View view, long timeMills) {
    	Date date = new Date();
    	date.setTime(timeMills);
        mTextPaint.setTextSize(ScreenUtils.dp2px(view.getContext(), 16));
        mTextPaint.setColor(0xffcccccc);
        // The year sits 30dp above the row top, inside the 78dp gap opened for year rows.
        c.drawText(String.valueOf(DateUtils.getYear(date)), ScreenUtils
                .dp2px(view.getContext(), 12), view.getTop()
                - ScreenUtils.dp2px(view.getContext(), 30), mTextPaint);
    }
}
