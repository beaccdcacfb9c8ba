/*
 * Makes the list's top edge look like a card with rounded corners by erasing two small corner
 * shapes after all rows are drawn. onDrawOver builds a left and a right corner path once. Each
 * path is bounded by the corner point and a quarter circle of radius 4 dp, and both are drawn with
 * a CLEAR transfer mode so the pixels they cover become transparent.
 */
package callara.client.android.petstar.ui.raise.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class CardRoundCornerDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private Paint mExtraPaint;
    private int mDp4;

    private Path mLeftCornerPath;
    private Path mRightCornerPath;
    private RectF mRect = new RectF();

    private PorterDuffXfermode mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public CardRoundCornerDecoration(Context context) {
        mDp4 = ScreenUtils.dp2px(context, 4);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setXfermode(mPorterDuffXfermode);
        mPaint.setColor(ContextCompat.getColor(context, R.color.vi));

        mExtraPaint = new Paint();
        mExtraPaint.setStyle(Paint.Style.FILL);
        mExtraPaint.setColor(ContextCompat.getColor(context, R.color.title_bar_transparent_bg));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        mRect.set(0, 0, parent.getWidth(), parent.getHeight());
        mExtraPaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.white));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Clear the top corners so the list looks like a rounded card
        if (mLeftCornerPath == null) {
            // mRect serves as the arc's bounds: a 2*mDp4 square in the corner, so the circle's
            // radius is mDp4. The left path runs from (0,0) down to (0,mDp4), along the arc from
            // 180 to 270 degrees to (mDp4,0), and closes back to the origin. It encloses only the
            // area outside the curve.
            mRect.set(0, 0, mDp4 * 2, mDp4 * 2);

            mLeftCornerPath = new Path();
            mLeftCornerPath.moveTo(0, 0);
            mLeftCornerPath.lineTo(0, mDp4);
            mLeftCornerPath.arcTo(mRect, 180, 90, false);
            mLeftCornerPath.close();
        }

        if (mRightCornerPath == null) {
            // Width is read once, at the first draw, and the cached path is reused after that.
            // With width 1080 and mDp4 12, the arc square spans x 1056 to 1080, and the arc runs
            // from (1068,0) to (1080,12).
            int width = parent.getWidth();
            mRect.set(width - mDp4 * 2, 0, width, mDp4 * 2);

            mRightCornerPath = new Path();
            mRightCornerPath.moveTo(width, 0);
            mRightCornerPath.lineTo(width - mDp4 * 2, 0);
            mRightCornerPath.arcTo(mRect, 270, 90, false);
            mRightCornerPath.close();
        }

        mExtraPaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.title_bar_transparent_bg));
        c.drawPath(mLeftCornerPath, mPaint);
        c.drawPath(mRightCornerPath, mPaint);
    }
}
