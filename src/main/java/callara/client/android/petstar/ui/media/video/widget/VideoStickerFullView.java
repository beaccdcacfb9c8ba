/*
 * Draws one animated sticker scaled to the screen width, stepping through its frame bitmaps either
 * from the video time or from a fixed tick. The parent layout supplies the frames, model and
 * delete icon through initControllerButton and setWaterMark before the view is shown. play and
 * preview map a video time to a frame index and hide the view outside the sticker's time window.
 * nextFrame(int) advances frames while the video is paused. Focus doubles as the selected state:
 * only a focused view draws the delete icon and accepts a tap on it.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.ScreenUtils;

public class VideoStickerFullView extends BaseStickerView {

    /**
     * Computed once at class load from the application context; it is both the icon's drawing
     * offset and its hit-box offset.
     */
    private static final int MARGIN = ScreenUtils.dp2px(BaseApplication.app, 12);
    private Paint mPaint;
    private Paint mBorderPaint;
    private int mFrameStep;
    private int mMills;
    private Bitmap[] mBitmaps;
    private StickerModel mStickerModel;
    private Matrix mBitmapMatrix;
    private Bitmap mDeleteBitmap;
    private float mDeleteWidth;
    private float mDeleteHeight;
    private boolean mInDelete;

    public VideoStickerFullView(Context context) {
        this(context, null);
    }

    public VideoStickerFullView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStickerFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.WHITE);

        // Copies the base paint, then changes colour and adds a shadow; it is used only for the
        // delete icon.
        mBorderPaint = new Paint(mPaint);
        mBorderPaint.setColor(Color.parseColor("#B2ffffff"));
        mBorderPaint.setShadowLayer(ScreenUtils.dp2px(getContext(), 2),
                0, 0, Color.parseColor("#33000000"));
    }

    public void initControllerButton(Bitmap deleteBitmap){
        mDeleteBitmap = deleteBitmap;
        mDeleteWidth = mDeleteBitmap.getWidth();
        mDeleteHeight = mDeleteBitmap.getHeight();
    }

    @Override
    public StickerModel getStickerModel() {
        return mStickerModel;
    }

    @Override
    public void nextFrame() {
        // Wraps to the first frame after the last one, so the animation loops.
        if (mFrameStep < mBitmaps.length - 1) {
            ++mFrameStep;
        } else {
            mFrameStep = 0;
        }
        postInvalidate();
    }

    @Override
    void nextFrame(int mills) {
        // Accumulates tick time and advances one frame per sticker interval; with 50 ms ticks and
        // a 100 ms interval, every second call moves a frame.
        mMills += mills;
        if (mMills >= getStickerModel().stickerBean.getStickerSpaceTime()) {
            nextFrame();
            mMills = 0;
        }
    }

    private boolean hasBitmapRecycled(Bitmap[] bitmaps) {
        // Counts a missing array or any missing or recycled frame as recycled, so onDraw never
        // draws a freed bitmap.
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap == null || bitmap.isRecycled()) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    private Bitmap getDrawingBitmap() {
        return mBitmaps[mFrameStep];
    }

    @Override
    public void play(int time) {
        int step = checkFrame(time);
        // Acts only when the frame index changes, so repeated progress updates at the same frame
        // neither notify the listener nor redraw.
        if (step != mFrameStep) {
            mFrameStep = step;
            if (mFrameStep >= 0) {
                setVisibility(VISIBLE);
                // Playback drops the selection, so the delete icon is hidden while the video runs.
                setFocusable(false);
                if (mOnStickerListener != null) {
                    mOnStickerListener.onStickerFrameUpdate(getStickerModel(), mFrameStep);
                }
                postInvalidate();
            } else {
                setVisibility(GONE);
            }
        }
    }

    private int checkFrame(int time) {
        int from = mStickerModel.startTime;
        int to = from + mStickerModel.stickerBean.getSickerDuration();
        int step = -1;
        // The window is half-open: e.g. start 1000, duration 2000 and interval 100 map time 1550
        // to frame 5, while time 3000 gives -1.
        if (from <= time && to > time) {
            step = (time - from) / getStickerModel().stickerBean.getStickerSpaceTime();
        }
        return step;
    }

    @Override
    public void preview(int time) {
        mFrameStep = checkFrame(time);
        // Unlike play, preview updates the frame and visibility without notifying the listener or
        // forcing a redraw.
        setVisibility(mFrameStep >= 0 ? VISIBLE : GONE);
        setFocusable(false);
    }

    @Override
    public void setWaterMark(Bitmap[] bitmaps, StickerModel model) {
        mBitmaps = bitmaps;
        mStickerModel = model;
        float width = 0;
        float height = 0;
        if (mBitmaps != null && mBitmaps.length > 0) {
            width = model.stickerBean.width;
            height = model.stickerBean.height;
        }
        mBitmapMatrix = new Matrix();
        // The model holds this same matrix object, so code reading the model sees the scale
        // applied here.
        mStickerModel.matrix = mBitmapMatrix;
        reSizeStickerToFull(mBitmapMatrix, width, height);
    }

    /**
     * 重新定义大小的时候需要计算缩放比例，然后根据比例乘以高宽
     */
    private void reSizeStickerToFull(Matrix matrix, float w, float h) {
        float scale;
        float screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Divides the screen width by the longer side: 400x200 and 200x400 on a 1080 px screen
        // both get a scale of 2.7.
        if (w / h > 1) {
            scale = screenWidth / w;
        } else {
            scale = screenWidth / h;
        }
        matrix.postScale(scale, scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmaps == null || hasBitmapRecycled(mBitmaps) || mBitmapMatrix == null) {
            return;
        } else {
            Bitmap bitmap = getDrawingBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, mBitmapMatrix, mPaint);
            }
            if (isFocusable()) {
                canvas.drawBitmap(mDeleteBitmap, MARGIN, MARGIN, mBorderPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the reference is dropped; the bitmaps themselves stay in the parent layout's cache
        // and are recycled there.
        mBitmaps = null;
        System.gc();
    }

    private boolean isInDelete(float x, float y) {
        RectF rectF = new RectF(MARGIN, MARGIN,
                MARGIN + mDeleteWidth, MARGIN + mDeleteHeight);
        return rectF.contains(x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A delete needs both the press and the release inside the icon, and the press
                // must happen while the view is selected.
                if (isFocusable() && isInDelete(x, y)) {
                    mInDelete = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isInDelete(x, y) && mInDelete) {
                    doDeleteSticker();
                }
            // ACTION_UP falls through here so the pending-delete flag is always cleared after a
            // release.
            case MotionEvent.ACTION_CANCEL:
                mInDelete = false;
                break;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOnStickerListener != null) {
                mOnStickerListener.onTouch(getStickerModel());
            }
        }
        // Consumes every event, so touches within this view never reach views beneath it.
        return true;
    }

    private void doDeleteSticker() {
        if (mOnStickerListener != null) {
            mOnStickerListener.onDelete(getStickerModel());
        }
    }
}
