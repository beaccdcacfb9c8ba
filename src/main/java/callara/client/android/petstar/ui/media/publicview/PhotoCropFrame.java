/*
 * Draws a mask over the whole view, with a rectangular hole of a given size cut out of its center,
 * to show which area a crop keeps. The size is set through setContentFrame as a width and height
 * pair, and nothing is drawn until it has been set. The hole is erased by painting the rectangle
 * with a CLEAR transfer mode, so the view needs its own layer, which initView sets up.
 */
package callara.client.android.petstar.ui.media.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.R;

/**
 * 裁剪图片遮罩
 */

public class PhotoCropFrame extends View {
    private Paint mPaint;
    private int[] mContentSize;

    public PhotoCropFrame(Context context) {
        super(context);
        initView();
    }

    public PhotoCropFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoCropFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layer gives CLEAR its own buffer to erase, so the hole shows whatever lies behind
        // this view.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * 设置内容区域
     */
    public void setContentFrame(int[] contentFrame) {
        // Index 0 is the width and index 1 the height; the array is kept as given, not copied.
        mContentSize = contentFrame;
        invalidate();
    }

    /**
     * 获取内容区域
     */
    public int[] getContentSize() {
        return mContentSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mContentSize != null) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            canvas.drawColor(0x99f4f4f4);
            // Centers the hole: in a view 1080 wide with a content width of 800, left is 140 and
            // right is 940. If the content is wider than the view, left goes negative and the hole
            // covers the full width.
            int left = (w - mContentSize[0]) / 2;
            int right = left + mContentSize[0];
            int top = (h - mContentSize[1]) / 2;
            int bottom = top + mContentSize[1];
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
