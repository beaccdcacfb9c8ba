/*
 * Pull-to-zoom header for a RecyclerView: it paints a fill and a scaled bitmap behind the child
 * whose view id equals firstChildId, and a downward drag at the top of the list stretches that
 * area. Touch events feed a GestureDetector whose onScroll grows mOffset, getItemOffsets turns
 * mOffset into the header's top inset, and onDraw sizes the image to the header plus that inset.
 * On release an ObjectAnimator drives phaseY from 1 to 0 and onAnimationUpdate shrinks mOffset
 * back. Touches are seen only once the object is also added as an item touch listener.
 */
package callara.client.android.itemdecoration;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class PullZoomDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener, ValueAnimator.AnimatorUpdateListener
{
	/**
	 * Owned here once set: setImageBitmap recycles it when a different bitmap replaces it.
	 */
	private Bitmap mBitmap;
	private RecyclerView mRecyclerView;
	/**
	 * The header is found by comparing child view ids with this value, not by adapter position.
	 */
	private int mFirstChildId;
	/**
	 * Pull distance in pixels: onScroll adds half of each downward finger movement, getItemOffsets
	 * applies it as the header's top inset, and the release animation scales it back to zero.
	 */
	private float mOffset;

	private GestureDetector mGesture;

	/**
	 * Reset on every ACTION_DOWN; once a move qualifies it stays true, so the rest of the gesture
	 * is intercepted.
	 */
	private boolean mIsBeginToDrag;
	/**
	 * Value of mOffset at release; each animation frame multiplies it by mPhaseY.
	 */
	private float mDistanceY;

	/**
	 * Written by mObjectAnimator through setPhaseY; 1 keeps the full released offset, 0 removes
	 * it.
	 */
	protected float mPhaseY=1f;
	private ObjectAnimator mObjectAnimator;

    /**
     * Used for both the background fill and the bitmap, so setAlpha fades both.
     */
    private Paint mPaint;

	private float mInitialX;
	private float mInitialY;

	private ScaleType mScaleType= ScaleType.CENTER_CROP;

    private Matrix mMatrix;

    private DrawingController mController;

    /**
     * Header area computed in onDraw and also passed to the DrawingController; when the list has
     * no children the controller gets the value from the last draw that found the header.
     */
    private Rect mDrawingRect;

    private Rect mImageDrawingRect;

    public static enum ScaleType {
		CENTER_CROP,
		CENTER
	}

	public PullZoomDecoration(RecyclerView recycleView, int firstChildId)
	{
		this.mRecyclerView = recycleView;
		this.mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					// Position the first item with a one-pixel offset once the list is laid out
					((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, -1);
				}
			}
		});

        this.mDrawingRect = new Rect();

        this.mImageDrawingRect = new Rect();

		this.mFirstChildId = firstChildId;

		mGesture = new GestureDetector(recycleView.getContext(), new GestureListener());
		// The animator finds getPhaseY and setPhaseY by this property name, so renaming those
		// methods breaks the spring-back.
		mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseY", 1.0f, 0.0f);
		mObjectAnimator.setInterpolator(new DecelerateInterpolator());
		mObjectAnimator.setDuration(300);
		mObjectAnimator.addUpdateListener(this);
        mMatrix = new Matrix();
		this.mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFF4F4F4);
	}

    public void setDrawingController(DrawingController controller) {
        mController = controller;
    }

	public synchronized void setImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap, ScaleType.CENTER_CROP);
	}

	/**
	 * Giving a different bitmap, or null, recycles the old one, so callers must not draw the old
	 * bitmap afterwards. The lock shared with onDraw makes a swap from another thread wait for a
	 * draw in progress.
	 */
	public synchronized void setImageBitmap(Bitmap bitmap, ScaleType scaleType) {
		if (this.mBitmap != null && !this.mBitmap.equals(bitmap)) {
			this.mBitmap.recycle();
		}
		this.mBitmap = bitmap;
		this.mScaleType=scaleType;
		this.mRecyclerView.invalidate();
	}

    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		super.getItemOffsets(outRect, view, parent, state);
		// Only the header gets the inset, truncated to whole pixels; invalidateItemDecorations
		// makes RecyclerView call this again.
		if (view.getId() == this.mFirstChildId) {
			outRect.top = (int)this.mOffset;
		}
	}

	@Override
	public synchronized void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
	{
		super.onDraw(canvas, parent, state);

        int childCount = parent.getChildCount();

        if (childCount > 0) {
            View child = getFirstChild(parent);
            if (child == null) {
                return;
            }

            int left = 0;
            // Clamping to 0 makes the rect start at the top edge while the inset pushes the header
            // down, so the gap is filled too; a header scrolled up keeps its negative top and the
            // image moves with it. Example: mOffset 120 and a 300 px header give top 120 and
            // bottom 420, so the rect is 0..420 and the image grows.
            int top = Math.min(child.getTop(), 0);
            int right = parent.getWidth();
            int bottom = child.getBottom();

            mDrawingRect.set(left, top, right, bottom);
            canvas.drawRect(mDrawingRect, this.mPaint);

            drawImage(canvas, mDrawingRect);
        }

        // Runs after the fill and image, so controller drawing sits above them but below the
        // items.
        if (mController != null) {
            mController.onDraw(canvas, parent, state, mDrawingRect);
        }
	}

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // onDrawOver runs after the items, so this layer covers them.
        if (mController != null) {
            mController.onDrawOver(canvas, parent, state, mDrawingRect);
        }
    }

    /**
     * Null when the header is not among the attached children, for example once it has been
     * scrolled out; onDraw then draws nothing.
     */
    private View getFirstChild(RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getId() == this.mFirstChildId) {
                return child;
            }
        }

        return null;
    }

    /**
     * Subclasses can override this to draw the image in part of the header area; the default uses
     * all of it.
     */
    protected void setImageDrawingRect(Rect imageDrawingRect, Rect parentDrawingRect) {
        imageDrawingRect.set(parentDrawingRect);
    }

    protected void drawImage(Canvas canvas, Rect parentDrawingRect) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            Rect imageDrawingRect = this.mImageDrawingRect;
            setImageDrawingRect(imageDrawingRect, parentDrawingRect);

            int mImageWidth = mBitmap.getWidth();
            int mImageHeight = mBitmap.getHeight();

            canvas.save();
            // Clipping keeps a cropped or oversized image inside the header area, and the
            // translate lets the matrix from reSizeBitmap work in rect-local coordinates.
            canvas.clipRect(imageDrawingRect);
            canvas.translate(0, imageDrawingRect.top);
            reSizeBitmap(mMatrix, imageDrawingRect.width(), imageDrawingRect.height(), mImageWidth, mImageHeight);
            canvas.drawBitmap(mBitmap, this.mMatrix, this.mPaint);

            canvas.restore();
        }
    }
	
	/**
	 * CENTER_CROP takes the larger of the two fit scales so the image covers the rect, then
	 * centres it. Example: rect 1080x420 (ratio 2.57) and image 1000x500 (ratio 2) take the width
	 * branch, scale 1.08, scaled height 540, y shift (420-540)/2 = -60, so 60 px are clipped at
	 * top and bottom. CENTER only centres at natural size, with integer division dropping a half
	 * pixel.
	 */
	private void reSizeBitmap(Matrix matrix, int with, int height, int mImageWidth, int mImageHeight) {
		matrix.reset();
		if (this.mScaleType==ScaleType.CENTER_CROP) {
			float scale;
			float rectRatio = with * 1.0f / height;//比例
			float imageRatio = mImageWidth * 1.0f / mImageHeight;//比例
			if (rectRatio > imageRatio) {
				scale = with * 1.0f / mImageWidth;
			} else {
				scale = height * 1.0f / mImageHeight;
			}
			matrix.postScale(scale, scale);//根据content宽高计算比例
			matrix.postTranslate((with - mImageWidth * scale) / 2, (height - mImageHeight * scale) / 2);//使content居中
		} else if (this.mScaleType==ScaleType.CENTER) {
			matrix.postTranslate((with - mImageWidth) / 2, (height - mImageHeight) / 2);//使content居中
		}

    }

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
	{
		boolean interceptTouch = false;
		switch (e.getAction()) {
			// Passing the DOWN to the detector gives it the start point that later onScroll calls
			// need.
			case MotionEvent.ACTION_DOWN: {
				this.mIsBeginToDrag = false;

				this.mInitialY = e.getY();
				this.mInitialX = e.getX();

				this.mGesture.onTouchEvent(e);
			}
			break;
			case MotionEvent.ACTION_MOVE: {
				if (!this.mIsBeginToDrag)
				{
					// A drag starts only at the list top, moving down, and steeper than |dy/dx|
					// 0.5; 30 px down and 40 across gives 0.75 and qualifies. A purely vertical
					// move divides by zero in float arithmetic, giving infinity, which also
					// qualifies.
					if ((isRecyclerViewOnTop(rv)) && (e.getY() - this.mInitialY > 0.0F) && (Math.abs((e.getY() - this.mInitialY) / (e.getX() - this.mInitialX)) > 0.5D))
					{
						this.mIsBeginToDrag = true;
						// Cancels a running spring-back so it does not overwrite mOffset during
						// the new drag.
						stopScroll();
						// Returning true makes RecyclerView send the rest of the gesture to
						// onTouchEvent.
						interceptTouch = true;
					}
					else
					{
						interceptTouch = false;
					}
				}
				else {
					interceptTouch = true;
				}
			}
			break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				interceptTouch = this.mIsBeginToDrag;
				break;
		}
		return interceptTouch;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e)
	{
		switch (e.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE: {
				// Only moves reach the detector here; it received the DOWN in
				// onInterceptTouchEvent.
				this.mGesture.onTouchEvent(e);
			}
			break;
			case MotionEvent.ACTION_UP:
				scrollBack();
				break;
		}
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
	{
	}

	private void scrollBack()
	{
		// Taking a snapshot of mOffset makes every frame scale the released distance, not an
		// already-shrunk value.
		this.mDistanceY = this.mOffset;
		this.mObjectAnimator.setFloatValues(new float[0]);
		this.mObjectAnimator.start();
	}

	private void stopScroll()
	{
		this.mObjectAnimator.cancel();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		// Example: released at 120 px, a phase of 0.25 gives an offset of 30.
		this.mOffset = (this.mDistanceY * this.mPhaseY);
		this.mRecyclerView.invalidateItemDecorations();
	}

	private boolean isRecyclerViewOnTop(RecyclerView recyclerView)
	{
		boolean isTop = false;
		if (recyclerView.getChildCount() > 0)
		{
			View firstView = recyclerView.getChildAt(0);

			int firstVisibleItemPosition=recyclerView.getLayoutManager().getPosition(firstView);

			// Position 0 with a non-negative top means nothing is scrolled above; an empty list
			// counts as not at the top.
			if ((firstVisibleItemPosition == 0) && (firstView.getTop()>=0) )
			{
				isTop = true;
			}
			else {
				isTop = false;
			}
		}
		return isTop;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private GestureListener()
		{
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// distanceY is the previous y minus the current y, so a 40 px downward move gives -40
			// and adds 20 to mOffset; an upward move reduces it.
			mOffset -= distanceY / 2.0F;
			// The first call re-runs getItemOffsets for the new inset; the second redraws the
			// header image.
			mRecyclerView.invalidateItemDecorations();
            mRecyclerView.invalidate();
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return true;
		}
	}

	public float getPhaseY()
	{
		return this.mPhaseY;
	}

	/**
	 * Called by mObjectAnimator; onAnimationUpdate reads the value to rescale mOffset.
	 */
	public void setPhaseY(float mPhaseY)
	{
		this.mPhaseY = mPhaseY;
	}

    /**
     * Hooks that draw extra content using the header area onDraw computed.
     */
    public static interface DrawingController {
        void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state, Rect rect);

        void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state, Rect rect);
    }
}
