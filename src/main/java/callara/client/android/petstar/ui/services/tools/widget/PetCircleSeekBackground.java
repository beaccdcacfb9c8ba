/*
 * Draws the fixed backdrop of the circular dial: a thin grey outline, a wide light band just
 * inside it, a white disc with a soft shadow inside the band, and a cursor drawable. Its geometry
 * comes from RADIUS and TOP in PetCircleSeekBarLayout, so it lines up with the rotating ticks in
 * PetCircleSeekBar.
 */
package callara.client.android.petstar.ui.services.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class PetCircleSeekBackground extends View {

    private Paint mBackgroundPaint;
    private Paint mShadowPaint;
    private Paint mCirclePaint;
    private RectF mRectF;
    /**
     * Width of the light band, and also the gap between the outer outline and the white disc.
     */
    public static final int STOKE_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 46);

    public PetCircleSeekBackground(Context context) {
        super(context);
        initView();
    }

    public PetCircleSeekBackground(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PetCircleSeekBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // A software layer is used because setShadowLayer on shapes, as opposed to text, is not
        // drawn with hardware acceleration on many Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // A square of side 2 * RADIUS, centred on the screen width, whose top sits at the negative
        // TOP. Its bottom is at -521 + 720 = 199 dp, so only the lower arc of the circle is
        // visible.
        mRectF = new RectF(screenWidth / 2 - PetCircleSeekBarLayout.RADIUS,
                PetCircleSeekBarLayout.TOP,
                screenWidth / 2 + PetCircleSeekBarLayout.RADIUS,
                2 * PetCircleSeekBarLayout.RADIUS + PetCircleSeekBarLayout.TOP);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.LTGRAY);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(1);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.WHITE);
        mShadowPaint.setShadowLayer(17, 0, 0, 0x0c000000);
        // Copying mCirclePaint keeps the anti-alias flag and STROKE style, so the band is drawn as
        // a thick ring rather than a filled disc.
        mBackgroundPaint = new Paint(mCirclePaint);
        mBackgroundPaint.setColor(0xfff7f7f7);
        mBackgroundPaint.setStrokeWidth(STOKE_WIDTH);
        mCursorDrawable = getResources().getDrawable(R.drawable.pet_seek_cursor);
        // The cursor's top sits at the band's inner edge at the bottom of the circle, and it is
        // centred horizontally on the dial.
        int top = (int) (mRectF.centerY() + PetCircleSeekBarLayout.RADIUS - STOKE_WIDTH);
        int left = (int) (mRectF.centerX() - mCursorDrawable.getIntrinsicWidth() / 2);
        mCursorDrawable.setBounds(left, top, left + mCursorDrawable.getIntrinsicWidth(), top + mCursorDrawable.getIntrinsicHeight());
        mCirclePath = new Path();
        mCirclePath.addArc(mRectF, 0, 360);
    }

    private Path mCirclePath;

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing order matters: the band goes over the outline, the white disc and its shadow
        // go over the band's inner edge, and the cursor goes on top.
        super.onDraw(canvas);
        drawCircle(canvas);
        drawBackground(canvas);
        drawShadow(canvas);
        mCursorDrawable.draw(canvas);
    }

    private Drawable mCursorDrawable;

    private void drawCircle(Canvas canvas) {
        canvas.drawPath(mCirclePath, mCirclePaint);
    }

    private void drawBackground(Canvas canvas) {
        // The stroke is centred on RADIUS - STOKE_WIDTH / 2 and is STOKE_WIDTH wide, so the band
        // spans from RADIUS - STOKE_WIDTH out to RADIUS and meets the outline exactly.
        canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), PetCircleSeekBarLayout.RADIUS - STOKE_WIDTH / 2, mBackgroundPaint);
    }

    private void drawShadow(Canvas canvas) {
        // mShadowPaint keeps the default FILL style, so this draws a solid white disc that covers
        // everything inside the band.
        canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), PetCircleSeekBarLayout.RADIUS - STOKE_WIDTH, mShadowPaint);
    }
}
