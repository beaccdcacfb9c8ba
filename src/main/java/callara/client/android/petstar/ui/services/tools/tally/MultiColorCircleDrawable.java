/*
 * Draws the tally ring chart. getSweepAngles turns the reports' percents into degrees in list
 * order. draw lays the arcs end to end from twelve o'clock, each in getColor of its list index.
 * TallyMapItem uses the same getColor by row position, so a row's dot matches its arc. The
 * drawable keeps the list it was given and computes the angles again on every draw.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import callara.client.android.library.bean.TallyReportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The ring chart of the tally report: one arc per report, as long as its percent, in the colour
 * of its position (the list rows use the same colours). Without reports the ring is grey.
 */
public class MultiColorCircleDrawable extends Drawable {

    /**
     * Ten colours that repeat in order; both the ring and the list rows take them through
     * getColor.
     */
    public static final int[] COLORS = {
            0xFFFF9A3C, 0xFF5B9DFF, 0xFFF6708A, 0xFF4FC08D, 0xFFC27BF0,
            0xFFF5B82E, 0xFF36B5E8, 0xFF8BC34A, 0xFFEF5350, 0xFF7E57C2
    };

    /**
     * Shown as a full ring when no report has a positive share.
     */
    private static final int EMPTY_COLOR = Color.parseColor("#e7e7e7");

    private final List<TallyReportBean> mReports;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public MultiColorCircleDrawable(List<TallyReportBean> reports) {
        // A null list is treated as empty, which draws the grey ring.
        mReports = reports != null ? reports : new ArrayList<TallyReportBean>();
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public static int getColor(int position) {
        // The colour list wraps around: position 12 takes COLORS[2], the same colour as position
        // 2.
        return COLORS[Math.abs(position) % COLORS.length];
    }

    /**
     * Sweep of each report in degrees. Percents are taken as shares of their sum, so the arcs
     * always close the ring (50 and 30 give 225 and 135 degrees).
     */
    static float[] getSweepAngles(List<TallyReportBean> reports) {
        float[] sweeps = new float[reports.size()];
        float sum = 0;
        for (TallyReportBean report : reports) {
            // Negative percents count as 0, so they neither take space nor shrink the others.
            sum += Math.max(0f, report.percent);
        }
        if (sum <= 0) {
            // All zeros are returned here, which draw reads as an empty chart.
            return sweeps;
        }
        for (int i = 0; i < reports.size(); i++) {
            sweeps[i] = Math.max(0f, reports.get(i).percent) * 360f / sum;
        }
        return sweeps;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        // For a 160 px bounds the stroke is 20 px. The oval radius is (160 - 20) / 2 = 70 px, so
        // the outer edge of the stroke, 80 px from the centre, just touches the bounds.
        float stroke = size / 8f;
        mPaint.setStrokeWidth(stroke);
        float half = (size - stroke) / 2f;
        mOval.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
                bounds.exactCenterX() + half, bounds.exactCenterY() + half);
        float[] sweeps = getSweepAngles(mReports);
        float total = 0;
        for (float sweep : sweeps) {
            total += sweep;
        }
        if (total <= 0) {
            mPaint.setColor(EMPTY_COLOR);
            canvas.drawArc(mOval, 0, 360, false, mPaint);
            return;
        }
        // Starts at twelve o'clock, clockwise.
        float start = -90f;
        for (int i = 0; i < sweeps.length; i++) {
            // A zero sweep is skipped, but i still counts it, so later arcs keep the colour of
            // their own list row.
            if (sweeps[i] <= 0) {
                continue;
            }
            mPaint.setColor(getColor(i));
            canvas.drawArc(mOval, start, sweeps[i], false, mPaint);
            start += sweeps[i];
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the ring is drawn and the corners stay clear, so the drawable is not opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
