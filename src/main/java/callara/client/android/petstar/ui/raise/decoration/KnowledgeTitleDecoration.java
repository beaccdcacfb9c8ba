/*
 * Draws a collapsing header over a RecyclerView: a background fill, an optional bitmap, a dark
 * overlay, a white fade layer and an ellipsized title, all painted in onDrawOver on top of the
 * list. Each frame it finds the child whose id equals the given header id and turns that child's
 * scroll position into an offset from 0 to 1. That offset slides the header up until only its
 * bottom 44dp remains, fades in the white layer and darkens the title text. setImageBitmap swaps
 * the bitmap and its scale mode, and setTitle clears the cached ellipsized title so the next draw
 * rebuilds it.
 */
package callara.client.android.petstar.ui.raise.decoration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

/**
 * 带头部粘性的decoration
 */
public class KnowledgeTitleDecoration extends RecyclerView.ItemDecoration {
    //总长度
    public static final int TITLE_HEIGHT = 150;

    /**
     * Chooses how reSizeBitmap fits the bitmap into the header area.
     */
    public enum ScaleType {
        CENTER_CROP,//图片centerCrop
        CENTER//图片center
    }

    private ScaleType mScaleType = ScaleType.CENTER_CROP;

    //标题
    private String mTitle;
    //背景paint
    private Paint mBitmapPaint;

    //渐变paint
    private Paint mFrontPaint;

    //最后滑动高度
    private float mLastOffset;

    private TextPaint mTextPaint;

    private Bitmap mBitmap;

    private Matrix mMatrix;

    /**
     * Cached ellipsized title; null means drawText rebuilds it from mTitle on the next frame.
     */
    private CharSequence mDrawingString;

    /**
     * Header height in pixels, converted once from TITLE_HEIGHT dp.
     */
    private int mHeadHeight;
    /**
     * View id of the list child whose position drives the collapse.
     */
    private int mHeadLayoutId;

    private Context mContext;

    public KnowledgeTitleDecoration(Context context, String title, int headLayoutId) {
        this.mTitle = title;

        this.mHeadLayoutId = headLayoutId;

        mMatrix = new Matrix();
        mContext = context;
        mBitmapPaint = new Paint();
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint.setColor(ContextCompat.getColor(context, R.color.f4f4f4));

        mFrontPaint = new Paint();
        mFrontPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(ScreenUtils.sp2px(context, 18));

        mHeadHeight = ScreenUtils.dp2px(context, TITLE_HEIGHT);
    }

    public void setTitle(String title) {
        this.mTitle = title;
        mDrawingString = null;
    }


    /**
     * 重置并设置Bitmap的变换矩阵
     * 按ScaleType.CENTER_CROP或ScaleType.CENTER处理图片
     */
    private void reSizeBitmap(Matrix matrix, int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        // Resetting first keeps each frame's scale and translate from stacking on the previous
        // frame's matrix.
        matrix.reset();
        if (mScaleType == ScaleType.CENTER_CROP) {
            float viewScale = viewWidth * 1.0f / viewHeight;
            float imageScale = bitmapWidth * 1.0f / bitmapHeight;
            float scale;
            // CENTER_CROP scales by the ratio that makes the bitmap cover the area, then centers
            // it; e.g. view 1080x450 and bitmap 500x500 give viewScale 2.4 > 1, scale 2.16, scaled
            // height 1080, y shift (450-1080)/2 = -315, cropping equally top and bottom.
            if (viewScale > imageScale) {
                scale = viewWidth * 1.0f / bitmapWidth;
            } else {
                scale = viewHeight * 1.0f / bitmapHeight;
            }

            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - bitmapWidth * scale) / 2F, (viewHeight - bitmapHeight * scale) / 2F);
        } else if (mScaleType == ScaleType.CENTER) {
            // CENTER only centers without scaling; the shifts use integer division, so an odd
            // difference drops half a pixel.
            matrix.postTranslate((viewWidth - bitmapWidth) / 2, (viewHeight - bitmapHeight) / 2);
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Null when the header child is not among the attached children, which getTitleOffset
        // treats as fully collapsed.
        View firstChildView = getHeaderViewById(parent);

        float titleOffset = getTitleOffset(firstChildView);
        // Moves the header up by at most its height minus 44dp; e.g. a 450px header with 44dp at
        // 132px and offset 0.5 gives -(318*0.5) = -159.
        int headMarginTop = (int) (-(mHeadHeight - ScreenUtils.dp2px(mContext, 44)) * titleOffset);
        // Limits the header drawing to the band at the top of the list.
        c.clipRect(0, 0, parent.getWidth(), mHeadHeight);
        // The save/restore pair scopes the translate to the background and bitmap; the overlay and
        // text below take headMarginTop as an explicit offset instead.
        c.save();

        c.translate(0, headMarginTop);
        c.drawRect(0, 0, parent.getWidth(), mHeadHeight, mBitmapPaint);
        drawBitmap(c, parent.getWidth(), mHeadHeight);
        c.restore();

        this.mLastOffset = titleOffset;
        //画渐变效果
        drawFrontGround(c, parent.getWidth(), mHeadHeight, getFrontAlpha(titleOffset), headMarginTop);

        // Title sits 12dp from the left with its baseline 12dp above the header's bottom edge, so
        // it stays inside the 44dp band once collapsed.
        drawText(c, ScreenUtils.dp2px(mContext, 12), mHeadHeight - ScreenUtils.dp2px(mContext, 12), getTextColor(titleOffset), headMarginTop);

    }

    private View getHeaderViewById(RecyclerView recyclerView) {
        View headerView = null;
        // Scans only the attached children and returns the first with a matching id, or null.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            headerView = recyclerView.getChildAt(i);
            if (headerView.getId() == mHeadLayoutId) {
                break;
            }
            headerView = null;
        }

        return headerView;
    }

    private void drawBitmap(Canvas c, int width, int height) {
        // Nothing is drawn when no bitmap is set or it has already been recycled by
        // setImageBitmap.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            reSizeBitmap(mMatrix, width, height, mBitmap.getWidth(), mBitmap.getHeight());
            c.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        }
    }

    private void drawFrontGround(Canvas c, int width, int height, int alpha, int headMarginTop) {
        mFrontPaint.setAlpha(100);
        mFrontPaint.setColor(ContextCompat.getColor(mContext, R.color.c4B000000));
        c.drawRect(0, headMarginTop, width, height + headMarginTop, mFrontPaint);
        // The white layer's alpha is set after setColor because setColor replaces the paint's
        // alpha with the color's own.
        mFrontPaint.setColor(ContextCompat.getColor(mContext, R.color.white));
        mFrontPaint.setAlpha(alpha);
        c.drawRect(0, headMarginTop, width, height + headMarginTop, mFrontPaint);
    }

    //这里就是画标题的地方，传入偏移度来达到标题与头部下移的动画
    private void drawText(Canvas canvas, int positionX, int positionY, int textColor, int headMarginTop) {
        mTextPaint.setColor(textColor);
        // Ellipsizes once per title to the canvas width with the ellipsis at the end.
        if (mDrawingString == null) {
            mDrawingString = TextUtils.ellipsize(mTitle, mTextPaint, canvas.getWidth(), TextUtils.TruncateAt.END);
        }

        canvas.drawText(mDrawingString.toString(), positionX, positionY + headMarginTop, mTextPaint);
    }

    /**
     * 设置Bitmap
     * 图片为ScaleType.CENTER_CROP显示
     */
    public synchronized void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, ScaleType.CENTER_CROP);
    }

    /**
     * 设置Bitmap
     * 图片按图片类型scaleType显示，支持CENTER_CROP和ScaleType.CENTER
     */
    public synchronized void setImageBitmap(Bitmap bitmap, ScaleType scaleType) {
        // Recycles the previous bitmap unless the same object is passed again, so callers must not
        // reuse a bitmap after replacing it here.
        if (this.mBitmap != null && !this.mBitmap.equals(bitmap)) {
            this.mBitmap.recycle();
        }
        this.mBitmap = bitmap;
        this.mScaleType = scaleType;
    }

    /**
     * Maps offset 0..1 from white to dark gray: 0 gives 255, 0.5 gives 150, 1 gives 255-209 = 46.
     */
    public int getTextColor(float offset) {
        int value = (int) (255 - 209 * offset);
        return Color.rgb(value, value, value);
    }

    /**
     * White overlay alpha grows with the offset: 0 at 0, 108 at 0.5, 217 at 1.
     */
    public int getFrontAlpha(float offset) {
        return (int) (217 * offset);
    }

    //静态国定为44dp（和顶部固定高度一样，此处可以做动态减少dp），
    //滑动超出范围则不再改变，固定显示高度为44dp
    private float getTitleOffset(View firstChild) {
        if (firstChild != null) {
            // headerH is the part of the header that can scroll away; with headerH 300, top 0
            // gives ratio 1 and offset 0, top -150 gives 0.5, and top -300 or lower clamps to 0,
            // giving offset 1.
            float headerH = firstChild.getHeight() - ScreenUtils.dp2px(firstChild.getContext(), 44);
            int top = firstChild.getTop();
            return 1.0f - Math.max((headerH + top) / headerH, 0.0f);
        }
        // No attached header child means it has scrolled away, so the header is drawn fully
        // collapsed.
        return 1.0f;
    }
}
