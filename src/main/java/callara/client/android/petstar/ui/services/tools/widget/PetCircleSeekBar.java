/*
 * Draws the rotating tick ring of the dial: 320 ticks around a circle whose geometry is shared
 * with PetCircleSeekBarLayout, with a numeric label on every tenth tick. Each tick and label is
 * drawn once at the bottom of the circle, and the canvas is rotated between draws. An outside
 * caller turns the dial through rotate, which adds to a running angle and redraws.
 */
package callara.client.android.petstar.ui.services.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

public class PetCircleSeekBar extends View {

    private Paint mValuePaint;

    /**
     * Tick count around the full circle, so ticks are 360 / 320 = 1.125 degrees apart.
     */
    public static final int NUM = 320;
    private RectF mRectF;
    private int mWidth;
    private static final int SHAPE_LONG = 9;
    private static final int SHAPE_MID = 6;
    private static final int SHAPE_SHORT = 3;

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    public PetCircleSeekBar(Context context) {
        super(context);
        // Horizontal positions use the screen width rather than the view's measured width.
        mWidth = ScreenUtils.getScreenWidth(BaseApplication.app);
        initView();
    }

    public PetCircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mWidth = ScreenUtils.getScreenWidth(BaseApplication.app);
        initView();
    }

    public PetCircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWidth = ScreenUtils.getScreenWidth(BaseApplication.app);
        initView();
    }

    private void initView() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mRectF = new RectF(mWidth / 2 - PetCircleSeekBarLayout.RADIUS,
                PetCircleSeekBarLayout.TOP,
                mWidth / 2 + PetCircleSeekBarLayout.RADIUS,
                2 * PetCircleSeekBarLayout.RADIUS + PetCircleSeekBarLayout.TOP);
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setColor(0xff999999);
        mValuePaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setStrokeWidth(1);
        mTextSize = ScreenUtils.sp2px(getContext(), TEXT_SIZE);
        mShapeShort = ScreenUtils.dp2px(getContext(), SHAPE_SHORT);
        mShapeMid = ScreenUtils.dp2px(getContext(), SHAPE_MID);
        mShapeLong = ScreenUtils.dp2px(getContext(), SHAPE_LONG);
        mShortTick = new Path();
        // Each tick is a 1 px wide rectangle centred on the screen's midline and rising from the
        // circle's bottom. Rotating the canvas moves it to every other position on the circle.
        mShortTick.addRect(new RectF(mWidth / 2 - 0.5f, mRectF.bottom - mShapeShort, mWidth / 2 + 0.5f, mRectF.bottom - 0.5f), Path.Direction.CCW);
        mMidTick = new Path();
        mMidTick.addRect(new RectF(mWidth / 2 - 0.5f, mRectF.bottom - mShapeMid, mWidth / 2 + 0.5f, mRectF.bottom + 0.5f), Path.Direction.CCW);
        mLongTick = new Path();
        mLongTick.addRect(new RectF(mWidth / 2 - 0.5f, mRectF.bottom - mShapeLong, mWidth / 2 + 0.5f, mRectF.bottom + 0.5f), Path.Direction.CCW);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xff666666);
        mTextPaint.setTextSize(mTextSize);
    }

    private int mShapeShort;
    private int mShapeLong;
    private int mShapeMid;

    private Path mShortTick;
    private Path mMidTick;
    private Path mLongTick;
    private static final int TEXT_SIZE = 8;

    private TextPaint mTextPaint;
    private int mTextSize;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The current angle is applied first, and then each step adds 1.125 degrees on top of the
        // previous rotation. The transforms build up, so tick i ends at mDegree + i * 1.125
        // degrees.
        canvas.rotate(mDegree, mRectF.centerX(), mRectF.centerY());
        drawBoard(canvas, 0);
        drawText(canvas, 0);
        for (int i = 1; i < NUM; i++) {
            canvas.rotate((float) 360 / NUM, mRectF.centerX(), mRectF.centerY());
            drawBoard(canvas, i);
            drawText(canvas, i);
        }
    }

    private void drawBoard(Canvas canvas, int position) {
        // Every tenth tick is long, every fifth that is not a tenth is mid-length, and the rest
        // are short.
        if (position % 10 == 0) {
            canvas.drawPath(mLongTick, mValuePaint);
        } else if (position % 5 == 0) {
            canvas.drawPath(mMidTick, mValuePaint);
        } else {
            canvas.drawPath(mShortTick, mValuePaint);
        }
    }

    private void drawText(Canvas canvas, int position) {
        if (position % 10 == 0) {
            // The label is half the tick index, wrapped after 80. Positions 0 to 150 read 0 to 75,
            // and positions 160 to 310 read 0 to 75 again, so each half turn shows the same scale.
            int value = position / 2;
            if (value >= 80) {
                value -= 80;
            }
            String text = String.valueOf(value);
            float width = mTextPaint.measureText(text);
            // Centred horizontally and drawn 16 dp above the circle's bottom, so the text sits
            // inside the tick marks.
            canvas.drawText(text, (mWidth - width) / 2, mRectF.bottom - ScreenUtils.dp2px(getContext(), 16), mTextPaint);
        }
    }

    private float mDegree = 0;

    /**
     * The angle keeps growing and is never wrapped here. Callers such as PetCircleSeekBarLayout
     * reduce it modulo 360 themselves.
     */
    public void rotate(float v) {
        mDegree += v;
        invalidate();
    }

    public float getRotate() {
        return mDegree;
    }
}
