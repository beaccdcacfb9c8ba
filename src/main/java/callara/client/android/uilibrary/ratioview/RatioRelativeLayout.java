/*
 * Measures the datum side from its incoming spec, derives the other side from the stored ratio,
 * and measures the layout with both sides fixed. setRatio stores mode and ratio and requests a new
 * layout so the change takes effect.
 */
package callara.client.android.uilibrary.ratioview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that keeps a width:height ratio: the datum side is measured as usual and the
 * other side follows. With no ratio set it measures like a RelativeLayout.
 */
public class RatioRelativeLayout extends RelativeLayout {
    private RatioDatumMode mDatumMode;
    private float mWidthRatio;
    private float mHeightRatio;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(RatioDatumMode datumMode, float widthRatio, float heightRatio) {
        mDatumMode = datumMode;
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A missing mode or a ratio part at or below zero falls back to normal measuring, which
        // also avoids dividing by zero below.
        if (mDatumMode == null || mWidthRatio <= 0 || mHeightRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (mDatumMode == RatioDatumMode.DATUM_WIDTH) {
            // The spec size is used whatever the spec mode, so an UNSPECIFIED spec of size 0
            // yields a 0 by 0 layout.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 with ratio 4:3 gives 300 * 3 / 4 = 225; fractions are cut off by
            // the int cast.
            int height = (int) (width * mHeightRatio / mWidthRatio);
            // Both sides are passed as EXACTLY so the RelativeLayout takes these sizes and lays
            // its children out inside them.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example: height 200 with ratio 16:9 gives 200 * 16 / 9 = 355.5, truncated to 355.
            int width = (int) (height * mWidthRatio / mHeightRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
