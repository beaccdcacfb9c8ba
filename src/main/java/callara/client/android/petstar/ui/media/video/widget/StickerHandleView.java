/*
 * Draws one sticker's span on a scrolling timeline where THUMB_WIDTH pixels stand for one second
 * and the screen's horizontal center marks the current playback time. The span is a translucent
 * bar, and a selected sticker also gets a drag button over its middle. A tap on the bar reports
 * onStickerChoice. On a selected sticker, pressing the bar and dragging shifts startTime, and
 * release reports onStickerMove. touchButton carries the drag state from onDown through onScroll
 * to the ACTION_UP check.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.ScreenUtils;

public class StickerHandleView extends View {
    private final static int THUMB_WIDTH = ScreenUtils.dp2px(BaseApplication.app,30f);
    GestureDetector mGesture;
    boolean touchButton;
    private StickerModel mStickerModel;
    private Paint mPaint;
    private Paint mBitmapPaint;
    private Bitmap mButtonBitmap;
    private int mCurrentTime;
    private int mDuration;
    private int mColorWidth;
    private boolean mSelect = false;
    private OnStickerHandleListener mListener;

    public StickerHandleView(Context context, StickerModel model, Bitmap buttonBitmap) {
        super(context);
        mGesture = new GestureDetector(getContext(), new GestureListener());
        mButtonBitmap = buttonBitmap;
        mStickerModel = model;
        int sickerDuration = getStickerDuration();
        // Bar width in pixels: with THUMB_WIDTH 90 a 2500 ms sticker gets 225 px; multiplying
        // before the integer divide keeps part-seconds until the end.
        mColorWidth = THUMB_WIDTH * sickerDuration / 1000;

        mPaint = new Paint();
        mPaint.setColor(0x77f2473d);
        mPaint.setStyle(Paint.Style.FILL);

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public StickerModel getStickerModel() {
        return mStickerModel;
    }

    /**
     * Only the horizontal position is tested, with both edges excluded.
     */
    private boolean isEventInColor(MotionEvent event) {
        float x = event.getX();
        int left = getLeftMargin();
        return x > left && x < left + mColorWidth;
    }

    public void select() {
        mSelect = true;
        postInvalidate();
    }

    public void unSelect() {
        mSelect = false;
        postInvalidate();
    }

    public void setOnStickerHandleListener(OnStickerHandleListener listener) {
        this.mListener = listener;
    }

    private int getStickerDuration() {
        return mStickerModel.stickerBean.getSickerDuration();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getLeftMargin();
        drawColor(canvas, left);
        if (mSelect) {
            drawButton(canvas, left);
        }
    }

    private int getLeftMargin() {
        // On a 1080 px screen with startTime 4000, current time 2000 and THUMB_WIDTH 90, the bar
        // starts at 540 + 180 = 720.
        return (int) (ScreenUtils.getScreenWidth(getContext()) / 2 +
                (mStickerModel.startTime - mCurrentTime) / 1000f * THUMB_WIDTH);
    }

    private void drawButton(Canvas canvas, int left) {
        int ll = getBitmapLeft(left);
        // Centers the button vertically in the THUMB_WIDTH-tall band where the bar is drawn.
        int top = (THUMB_WIDTH - mButtonBitmap.getHeight()) / 2;
        canvas.drawBitmap(mButtonBitmap, ll, top, mBitmapPaint);
    }

    private void drawColor(Canvas canvas, int left) {
        canvas.drawRect(left, 0, left + mColorWidth, THUMB_WIDTH, mPaint);
    }

    private int getBitmapLeft(int left) {
        return left + (mColorWidth - mButtonBitmap.getWidth()) / 2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A release that ends a drag reports the new position and is consumed; moves during a drag
        // are consumed too, so the layout offers them to no lower sticker.
        if (event.getAction() == MotionEvent.ACTION_UP && touchButton && mListener != null) {
            mListener.onStickerMove(getStickerModel());
            return true;
        }
        return mGesture.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_MOVE && touchButton;
    }

    public void setProgress(int currentTime, int duration) {
        mCurrentTime = currentTime;
        mDuration = duration;
        postInvalidate();
    }

    public interface OnStickerHandleListener {
        void onStickerChoice(StickerModel stickerModel);

        void onStickerMove(StickerModel stickerModel);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A drag can only begin on a selected sticker with its bar under the press; returning
            // false lets the layout try lower stickers.
            touchButton = false;
            if (mSelect) {
                touchButton = isEventInColor(e);
            }
            return touchButton;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on the bar reports a choice whether or not the sticker is already selected.
            if (isEventInColor(e)) {
                if (mListener != null) {
                    mListener.onStickerChoice(getStickerModel());
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (touchButton) {
                // distanceX is the previous x minus the current x, so moving 45 px right with
                // THUMB_WIDTH 90 adds 500 ms. The clamp keeps the sticker inside the video: with
                // duration 10000 and a 2500 ms sticker, startTime stays within 0 to 7500.
                int nextStartTime = (int) (mStickerModel.startTime - distanceX * 1000f / THUMB_WIDTH);
                if (nextStartTime < 0) {
                    nextStartTime = 0;
                } else if (nextStartTime > (mDuration - getStickerDuration())) {
                    nextStartTime = mDuration - getStickerDuration();
                }
                mStickerModel.startTime = nextStartTime;
                postInvalidate();
            }
            return touchButton;
        }
    }
}
