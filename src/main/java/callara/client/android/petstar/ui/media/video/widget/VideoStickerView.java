/*
 * Draws one animated sticker, an array of frame bitmaps, over a video preview and lets the user
 * move, rotate, scale and delete it by touch. setWaterMark must run first: it builds the two
 * matrices and the point arrays that onDraw, the touch handlers and zoom all read. mBitmapMatrix
 * carries every transform, including mirror flips, and positions the bitmap. mStickerMatrix
 * carries the same translate, rotate and scale without flips and maps the corner and center points
 * used for the border, the handles and hit tests. play, preview and the nextFrame methods choose
 * which frame is drawn from the video time.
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

import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FloatMath;

public class VideoStickerView extends BaseStickerView {

    /**
     * Bounds on the cumulative scale kept in mStickerScaleSize; a gesture or zoom call is refused
     * when the product would reach either bound, so the scale stays strictly between 0.2 and 4.
     */
    public static final float MIN_SCALE_SIZE = 0.2f;
    public static final float MAX_SCALE_SIZE = 4f;
    /**
     * Position in the four-step cycle that doFlipSticker walks through.
     */
    private enum FlipStatus {TOP, LEFT, BOTTOM, RIGHT};

    private Bitmap mZoomBitmap;
    private float mZoomWidth, mZoomHeight;
    private Bitmap mDeleteBitmap;
    private float mDeleteWidth, mDeleteHeight;
    private Bitmap mInputBitmap;
    private Paint mPaint;
    private Paint mBorderPaint;
    private FlipStatus mFlipStatus = FlipStatus.TOP;
    private float mLastPointX;
    private float mLastPointY;
    private boolean mInZoom;
    private boolean mInFlip;
    private boolean mInMove;
    private boolean mInDelete;
    /**
     * Top_left --> Top_right --> Bottom_right --> Bottom_left --> center
     * */
    private float[] mOriginPoints;
    /**
     * Twelve floats refilled by onDraw from mOriginPoints through mStickerMatrix: indices 0 to 7
     * are the on-screen corners and 8 to 9 the center, which serves as the pivot for hit tests and
     * angle math. The values only change at the next draw.
     */
    private float[] mPoints;
    private RectF mOriginContentRect;
    /**
     * Axis-aligned bounds of the transformed sticker, so after a rotation a touch in the empty
     * corners of this box still starts a move.
     */
    private RectF mContentRect;
    /**
     * Touch bounds taken from the measured size at the first touch; the sticker center must stay
     * inside them while dragging.
     */
    private RectF mViewRect;
    private Bitmap[] mBitmaps;
    private Matrix mBitmapMatrix, mStickerMatrix;
    private StickerModel mStickerModel;
    /**
     * mFrameStep indexes mBitmaps, with -1 meaning the video time is outside the sticker's span;
     * mMills sums the elapsed milliseconds for nextFrame(int).
     */
    private int mFrameStep, mMills;
    private boolean mDrawControllers = true;
    /**
     * Product of all scale factors applied since setWaterMark, checked against the bounds above.
     */
    private float mStickerScaleSize = 1f;

    public VideoStickerView(Context context) {
        this(context, null);
    }

    public VideoStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.WHITE);

        // Copies mPaint's stroke settings, then adds translucency and a soft shadow for the border
        // and the handle icons.
        mBorderPaint = new Paint(mPaint);
        mBorderPaint.setColor(Color.parseColor("#B2ffffff"));
        mBorderPaint.setShadowLayer(ScreenUtils.dp2px(getContext(), 2), 0, 0, Color.parseColor("#33000000"));
    }

    /**
     * init the images of controller buttons
     * @param zoom image of zoom button
     * @param delete image of delete button
     * @param flip image of flip buttons
     * @param input image of input text button
     * */
    public void initControllerButton(Bitmap zoom, Bitmap delete, Bitmap flip, Bitmap input){
        // Handle sizes are cached because onDraw and the hit tests center each icon on a corner
        // point using half its width and height; this must run before the sticker is drawn focused
        // or touched.
        mZoomBitmap = zoom;
        mZoomWidth = mZoomBitmap.getWidth();
        mZoomHeight = mZoomBitmap.getHeight();

        mDeleteBitmap = delete;
        mDeleteWidth = mDeleteBitmap.getWidth();
        mDeleteHeight = mDeleteBitmap.getHeight();

        mInputBitmap = input;
    }

    @Override
    public StickerModel getStickerModel(){
        return mStickerModel;
    }

    /**
     * go to next frame
     * */
    @Override
    public void nextFrame(){
        // Loops back to frame 0 after the last frame, so with 3 frames the steps run 0, 1, 2, 0.
        if(mFrameStep < mBitmaps.length - 1){
            mFrameStep ++;
        } else {
            mFrameStep = 0;
        }
        postInvalidate();
    }

    @Override
    void nextFrame(int mills){
        // Elapsed time is summed until it reaches the sticker's frame interval, then the counter
        // resets to 0 and any overshoot is dropped. For example, an interval of 100 with ticks of
        // 40 advances on the third tick and restarts from 0, not 20.
        mMills += mills;
        if(mMills >= getStickerModel().stickerBean.getStickerSpaceTime()){
            nextFrame();
            mMills = 0;
        }
    }

    /**
     * if bitmap array's item has recycled
     * */
    private boolean hasBitmapRecycled(Bitmap[] bitmaps){
        // A null array counts as recycled, so onDraw draws nothing in that case, just as it does
        // for freed frames.
        if(bitmaps != null){
            for(Bitmap bitmap : bitmaps){
                if(bitmap.isRecycled()){
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * get the bitmap of current frame
     * */
    private Bitmap getDrawingBitmap(){
        return mBitmaps[mFrameStep];
    }

    /**
     * preview with time, and reset current frame
     * @param time the time of local video
     * */
    @Override
    public void play(int time){
        // Acts only when the frame index changes, so repeated calls within one frame interval
        // neither redraw nor notify the listener.
        int newStep = checkFrame(time);
        if(newStep != mFrameStep){
            mFrameStep = newStep;
            if(mFrameStep >= 0){
                setVisibility(VISIBLE);
                // Made non-focusable, which hides the border and handles in onDraw and disables
                // the delete hit in dispatchTouchEvent.
                setFocusable(false);
                if(mOnStickerListener != null){
                    mOnStickerListener.onStickerFrameUpdate(getStickerModel(), mFrameStep);
                }
                postInvalidate();
            } else {
                setVisibility(GONE);
            }
        }
    }

    private int checkFrame(int time){
        int step = -1;
        int from = mStickerModel.startTime;
        // The span is half-open: a time equal to from gives frame 0, and a time equal to to is
        // outside. Example: startTime 1000, interval 100 and time 1350 give 350 / 100 = 3 by
        // integer division.
        int to = from + getStickerModel().stickerBean.getSickerDuration();

        if(from <= time && to > time){
            step = (time - from) / getStickerModel().stickerBean.getStickerSpaceTime();
        }
        return step;
    }

    /**
     * preview with time, and reset current frame
     * @param time the time of local video
     * */
    @Override
    public void preview(int time){
        // Unlike play, this always sets the frame and sends no listener callback.
        mFrameStep = checkFrame(time);
        setVisibility(mFrameStep >= 0 ? VISIBLE : GONE);
        setFocusable(false);
    }

    /**
     * set watermark bitmap
     * @param bitmap the bitmap need to show
     * @param model put some params
     * */
    @Override
    public void setWaterMark(Bitmap[] bitmap, StickerModel model){
        mBitmaps = bitmap;
        // Each call resets the scale and builds fresh matrices, so earlier moves, rotations and
        // flips are discarded. The model then shares mBitmapMatrix, so later transforms show in
        // model.matrix.
        mStickerScaleSize = 1f;
        mStickerModel = model;

        float sticker_width = 0f, sticker_height = 0f;
        if(mBitmaps != null && mBitmaps.length > 0){
            sticker_width = model.stickerBean.width;
            sticker_height = model.stickerBean.height;
        }
        // Four corners clockwise from top-left followed by the center twice, twelve floats to
        // match mPoints; an empty or null bitmap array gives a zero-size sticker.
        mOriginPoints = new float[]{
                0, 0,
                sticker_width, 0,
                sticker_width, sticker_height,
                0, sticker_height,
                sticker_width / 2, sticker_height / 2,
                sticker_width / 2, sticker_height / 2
        };
        mPoints = new float[12];
        mOriginContentRect = new RectF(0, 0, sticker_width, sticker_height);
        mContentRect = new RectF();
        mBitmapMatrix = new Matrix();
        mStickerModel.matrix = mBitmapMatrix;
        mStickerMatrix = new Matrix();

        float transLeft = 0f;
        float transTop = 0f;
        if(bitmap != null){
            // Both offsets use the screen width, which centers the sticker in a square as wide as
            // the screen; for example, a width of 1080 with a 200 by 100 sticker gives 440 and
            // 490.
            transLeft = (ScreenUtils.getScreenWidth(getContext()) - sticker_width) / 2;
            transTop = (ScreenUtils.getScreenWidth(getContext()) - sticker_height) / 2;
        }
        translateSticker(transLeft, transTop);
    }

    private void translateSticker(float transX, float transY){
        // Both matrices get every translate, rotate and scale so that their mapped positions stay
        // together.
        mBitmapMatrix.postTranslate(transX, transY);
        mStickerMatrix.postTranslate(transX, transY);
        postInvalidate();
    }

    private void rotateSticker(float degrees){
        // The pivot is the sticker center mapped through the current bitmap matrix, so the
        // rotation happens in place rather than around the view origin.
        float[] newCenter = new float[2];
        mBitmapMatrix.mapPoints(newCenter, new float[]{
                getStickerModel().stickerBean.width / 2,
                getStickerModel().stickerBean.height / 2
        });
        mBitmapMatrix.postRotate(degrees, newCenter[0], newCenter[1]);
        mStickerMatrix.postRotate(degrees, newCenter[0], newCenter[1]);
        postInvalidate();
    }

    private void scaleSticker(float scale){
        // Same center pivot as rotateSticker, so the sticker grows or shrinks about its center.
        float[] newCenter = new float[2];
        mBitmapMatrix.mapPoints(newCenter, new float[]{
                getStickerModel().stickerBean.width / 2,
                getStickerModel().stickerBean.height / 2
        });
        mBitmapMatrix.postScale(scale, scale, newCenter[0], newCenter[1]);
        mStickerMatrix.postScale(scale, scale, newCenter[0], newCenter[1]);
        postInvalidate();
    }

    private void doFlipSticker(){
        float[] newCenter = new float[2];
        // Mirrors only mBitmapMatrix about the center, leaving mStickerMatrix, and with it the
        // border and handles, unchanged. The cycle alternates vertical and horizontal mirrors, and
        // after four flips the image is back in its starting orientation.
        mBitmapMatrix.mapPoints(newCenter, new float[]{
                getStickerModel().stickerBean.width / 2,
                getStickerModel().stickerBean.height / 2
        });
        if(mFlipStatus == FlipStatus.TOP){
            mBitmapMatrix.postScale(1, -1, newCenter[0], newCenter[1]);
            mFlipStatus = FlipStatus.LEFT;
        } else if(mFlipStatus == FlipStatus.LEFT){
            mBitmapMatrix.postScale(-1, 1, newCenter[0], newCenter[1]);
            mFlipStatus = FlipStatus.BOTTOM;
        } else if(mFlipStatus == FlipStatus.BOTTOM){
            mBitmapMatrix.postScale(1, -1, newCenter[0], newCenter[1]);
            mFlipStatus = FlipStatus.RIGHT;
        } else if(mFlipStatus == FlipStatus.RIGHT){
            mBitmapMatrix.postScale(-1, 1, newCenter[0], newCenter[1]);
            mFlipStatus = FlipStatus.TOP;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until setWaterMark has set the frames and matrices, and stops once any
        // frame is recycled or the view is detached.
        if(mBitmaps == null || hasBitmapRecycled(mBitmaps) || mBitmapMatrix == null){
            return;
        }
        // Refreshes the mapped corners, center and bounds on each draw; the touch code reads these
        // cached values.
        mStickerMatrix.mapPoints(mPoints, mOriginPoints);
        mStickerMatrix.mapRect(mContentRect, mOriginContentRect);
        canvas.save(Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG
        );

        canvas.drawBitmap(getDrawingBitmap(), mBitmapMatrix, mPaint);

        canvas.restore();

        // Controllers show only while the view is focusable, which play and preview turn off. The
        // border joins the four mapped corners, the delete icon sits on the top-left corner and
        // the zoom icon on the bottom-right.
        if(mDrawControllers && isFocusable()){
            canvas.drawLine(mPoints[0], mPoints[1], mPoints[2], mPoints[3], mBorderPaint);
            canvas.drawLine(mPoints[2], mPoints[3], mPoints[4], mPoints[5], mBorderPaint);
            canvas.drawLine(mPoints[4], mPoints[5], mPoints[6], mPoints[7], mBorderPaint);
            canvas.drawLine(mPoints[6], mPoints[7], mPoints[0], mPoints[1], mBorderPaint);

            canvas.drawBitmap(mDeleteBitmap, mPoints[0] - mDeleteWidth / 2, mPoints[1] -
                    mDeleteHeight / 2, mBorderPaint);
            canvas.drawBitmap(mZoomBitmap, mPoints[4] - mZoomWidth / 2, mPoints[5] -
                    mZoomHeight / 2, mBorderPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the frame array makes any later onDraw return early.
        mBitmaps = null;
        System.gc();
    }

    private boolean isInDelete(float x, float y){
        if(mDrawControllers){
            float point_x = mPoints[0];
            float point_y = mPoints[1];

            RectF deleteRect = new RectF(point_x - mDeleteWidth / 2, point_y -
                    mDeleteHeight / 2, point_x + mDeleteWidth / 2, point_y + mDeleteHeight / 2);
            if(deleteRect.contains(x, y)){
                return true;
            }
        }
        return false;
    }

    private boolean isInFlip(float x, float y){
        return false;
    }

    private boolean isInZoom(float x, float y){
        if(mDrawControllers){
            float point_x = mPoints[4];
            float point_y = mPoints[5];

            RectF zoomRect = new RectF(point_x - mZoomWidth / 2, point_y -
                    mZoomHeight / 2, point_x + mZoomWidth / 2, point_y + mZoomHeight / 2);
            if(zoomRect.contains(x, y)){
                return true;
            }
        }
        return false ;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Measured once, on the first touch; a later size change does not update it.
        if(mViewRect == null){
            mViewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Priority on down is the zoom handle, then delete (only while focusable), then
                // flip, then the sticker bounds. A touch matching none leaves all flags false, and
                // the event goes to the superclass.
                if(isInZoom(x, y)){
                    mInZoom = true;
                    mLastPointY = y;
                    mLastPointX = x;
                } else if(isFocusable() && isInDelete(x, y)){ // delete
                    mInDelete = true;
                } else if (isInFlip(x, y)){ // flip
                    mInFlip = true;
                } else if(mContentRect.contains(x, y)){ // move
                    mLastPointY = y;
                    mLastPointX = x;
                    mInMove = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(mInZoom){ // zoom
                    // The rotation is the change in the finger's angle around the center between
                    // the last and the current point. atan2 wraps at plus or minus 180 degrees,
                    // but a jump of about 360 degrees gives the same visual result.
                    float originDegree = calculateDegree(mLastPointX, mLastPointY);
                    float nowDegree = calculateDegree(event.getX(), event.getY());
                    float stickerRotate = nowDegree - originDegree;
                    rotateSticker(stickerRotate);
                    // Scale is the finger's distance from the center divided by a corner's
                    // distance from the center, using the corners mapped at the last draw. For
                    // example, a corner at 100 and a finger at 120 with a current scale of 1 give
                    // 1.2, which is applied because it lies within the bounds.
                    float nowLenght = calculateLength(mPoints[0], mPoints[1]);
                    float touchLenght = calculateLength(event.getX(), event.getY());

                    // This is the absolute difference, so scaling is skipped only when the two
                    // distances are equal.
                    if(FloatMath.sqrt((nowLenght - touchLenght) * (nowLenght - touchLenght)) > 0f){
                        float scale = touchLenght / nowLenght;
                        float nowsc = mStickerScaleSize * scale;
                        if(nowsc > MIN_SCALE_SIZE && nowsc < MAX_SCALE_SIZE){
                            scaleSticker(scale);
                            mStickerScaleSize = nowsc;
                        }
                    }
                    mLastPointX = x;
                    mLastPointY = y;
                } else if(mInMove){
                    float cX = x - mLastPointX;
                    float cY = y - mLastPointY;
                    mInZoom = false;
                    // Moves under 2 pixels are ignored, and the last point is updated only after a
                    // move, so small steps add up until they pass the threshold.
                    if(FloatMath.sqrt(cX * cX + cY * cY) > 2){
                        // Refuses a step that would put the sticker center outside the view
                        // bounds; the sticker then stays put while the finger keeps going.
                        if(canStickerMove(cX, cY)){
                            translateSticker(cX, cY);
                            mLastPointX = x;
                            mLastPointY = y;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Delete fires only when both the down and the up event land on the delete handle.
                if(isInDelete(x, y) && mInDelete){ //delete
                    doDeleteSticker();
                }

                if(isInFlip(x, y) && mInFlip){
                    doFlipSticker();
                }
            // ACTION_UP falls through to here, so every gesture ends with all flags and the last
            // point cleared.
            case MotionEvent.ACTION_CANCEL:
                mLastPointX = 0;
                mLastPointY = 0;
                mInZoom = false;
                mInMove = false;
                mInDelete = false;
                mInFlip = false;
                break;
            default: break;
        }


        // Any active gesture consumes the event, so the superclass and other views do not also
        // react; the listener hears onTouch once, at the down event.
        if(mInZoom || mInFlip || mInDelete || mInMove){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                if(mOnStickerListener != null){
                    mOnStickerListener.onTouch(getStickerModel());
                }
            }
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Scales about the center from code, with the same bounds as the gesture; it is ignored until
     * setWaterMark has built mPoints.
     */
    public void zoom(float scale){
        if(mPoints != null){
            float nowsc = mStickerScaleSize * scale;
            if(nowsc <= MIN_SCALE_SIZE || nowsc >= MAX_SCALE_SIZE){
                return;
            }
            scaleSticker(scale);
            mStickerScaleSize = nowsc;
        }
    }

    private void doDeleteSticker(){
        if(mOnStickerListener != null){
            mOnStickerListener.onDelete(getStickerModel());
        }
    }

    private boolean canStickerMove(float cx, float cy){
        // Tests where the center would land after the step; for example, a center at (300, 400)
        // with a (10, -5) step checks (310, 395).
        float px = cx + mPoints[8];
        float py = cy + mPoints[9];

        if(mViewRect.contains(px, py)){
            return true;
        }
        return false;
    }

    private float calculateLength(float point_x, float point_y){
        float px = point_x - mPoints[8];
        float py = point_y - mPoints[9];
        return FloatMath.sqrt(px * px + py * py);
    }

    private float calculateDegree(float point_x, float point_y){
        double delta_x = point_x - mPoints[8];
        double delta_y = point_y - mPoints[9];
        // Angle of the point around the sticker center in degrees, from -180 to 180, in screen
        // coordinates where y grows downward.
        double radians_float = Math.atan2 (delta_y, delta_x);
        return (float)Math.toDegrees(radians_float);
    }
}
