/*
 * Floats a randomly chosen like icon upward along a random cubic Bezier path inside a 100 dp by
 * 200 dp area, with a small rotation wobble. initView measures one random drawable's intrinsic
 * size and sizes a single ImageView to it at the bottom center; later icons reuse that size. Each
 * starLikeAnim call swaps in a new icon and builds the path: start, end and two control points
 * whose x ranges depend on which half of the width starPointX lies in, so the path swings across.
 * The path and rotation then run together for 3 seconds.
 */
package callara.client.android.uilibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.anim.BezierEvaluator;
import callara.client.android.uilibrary.anim.BezierListener;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class ShareLikeAnimView extends RelativeLayout {

    private ImageView mImageView;
    private int mWidth;
    private int mHeight;
    private int dWidth;
    private int dHeight;
    /**
     * Shared by getStarPoint, which sets it, and by the end and control point methods, which read
     * it to pick a half.
     */
    private int starPointX=0;

    public ShareLikeAnimView(Context context) {
        super(context);
        initView();
    }

    public ShareLikeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareLikeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        Drawable d = ContextCompat.getDrawable(BaseApplication.app,getRandomImageResource());
        // If the drawable is null, dWidth and dHeight stay 0 and the ImageView gets 0 by 0 layout
        // params.
        if(d!=null) {
            dWidth = d.getIntrinsicWidth();
            dHeight = d.getIntrinsicHeight();
        }

        mWidth = ScreenUtils.dp2px(getContext(), 100);
        mHeight = ScreenUtils.dp2px(getContext(), 200);

        LayoutParams lp = new LayoutParams(dWidth, dHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mImageView = new ImageView(getContext());
        mImageView.setLayoutParams(lp);
        addView(mImageView);
    }


    private ValueAnimator getBezierAnim() {
        // The control points are computed here, before getStarPoint refreshes starPointX, so they
        // read the start x from the previous call (0 on the first run).
        BezierEvaluator evaluator = new BezierEvaluator(getBezierPointF1(),
                getBezierPointF2());

        ValueAnimator animator = ValueAnimator.ofObject(evaluator, getStarPoint(), getEndPoint());
        animator.addUpdateListener(new BezierListener(mImageView));
        animator.setTarget(mImageView);
        animator.setDuration(3000);
        return animator;
    }

    private PointF getStarPoint() {
        // x ranges over [0, mWidth - dWidth), keeping the icon inside the area. For example, with
        // mWidth 300 and dWidth 60, start x is below 240 and the half boundary is 120.
        starPointX = (int) ((mWidth - dWidth) * Math.random());
        int starPointY=mHeight-dHeight;
        return new PointF(starPointX, starPointY);
    }

    private PointF getEndPoint() {
        int endPointX;
        // A start in the right half gets an end in the left half, and the reverse. With a range of
        // 240, start x 180 gives end x in [0, 120), while start x 50 gives end x in [120, 240).
        if (starPointX > (mWidth - dWidth) / 2) {
            endPointX = (int) ((mWidth - dWidth) / 2 * Math.random());
        } else {
            endPointX = (int) ((mWidth - dWidth)/2+(mWidth - dWidth) / 2 * Math.random());
        }
        return new PointF(endPointX, 0);
    }

    private PointF getBezierPointF1() {
        PointF pointF = new PointF();
        // The control x stays on the start's side of the midpoint. With a range of 240, a start
        // above 120 gives x in [120, 240) and otherwise x in (0, 120].
        if (starPointX> (mWidth - dWidth) / 2) {
            pointF.x = (int) ((mWidth - dWidth) / 2+(mWidth - dWidth) / 2 * Math.random());
        } else {
            pointF.x = (int) ((mWidth - dWidth) / 2-(mWidth - dWidth) / 2 * Math.random());
        }
        // The first control point sits in the lower half of the area (y from mHeight/2 up to
        // mHeight), the second in the upper half.
        pointF.y = (float) ((mHeight / 2) + mHeight / 2 * Math.random());
        return pointF;
    }

    private PointF getBezierPointF2() {
        PointF pointF = new PointF();
        if (starPointX > (mWidth - dWidth) / 2) {
            pointF.x = (int) ((mWidth - dWidth) / 2+(mWidth - dWidth) / 2 * Math.random());
        } else {
            pointF.x = (int) ((mWidth - dWidth) / 2-(mWidth - dWidth) / 2 * Math.random());
        }
        pointF.y = (float) ((mHeight / 2) - mHeight / 2 * Math.random());
        return pointF;
    }

    public void starLikeAnim(Animator.AnimatorListener animatorListener) {
        mImageView.setImageResource(getRandomImageResource());
        ValueAnimator bezierValueAnimator = getBezierAnim();
        AnimatorSet finalSet = new AnimatorSet();
        // Rotates from 0 to a random angle under 30 degrees and back to 0, over the same 3000 ms
        // as the path.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(mImageView, View.ROTATION, 0, (float) (30 * Math.random()), 0);
        rotationAnim.setDuration(3000);
        finalSet.setTarget(mImageView);
        finalSet.playTogether(rotationAnim, bezierValueAnimator);
        // The caller's listener is attached to the whole set, so its end callback fires after both
        // the path and the rotation finish.
        finalSet.addListener(animatorListener);
        finalSet.start();
    }

    public int getRandomImageResource() {
        int[] AnimResArray = new int[] {R.drawable.ic_like_1,
                R.drawable.ic_like_2,
                R.drawable.ic_like_3,
                R.drawable.ic_like_4,
                R.drawable.ic_like_5,
                R.drawable.ic_like_6,
                R.drawable.ic_like_7,
                R.drawable.ic_like_8,
                R.drawable.ic_like_9,
                R.drawable.ic_like_10,
                R.drawable.ic_like_11,
                R.drawable.ic_like_12,
                R.drawable.ic_like_13,
                R.drawable.ic_like_14,
                R.drawable.ic_like_15,
                R.drawable.ic_like_16,
                R.drawable.ic_like_17,
                R.drawable.ic_like_18,};
        // Rounding random * 18 yields 0 to 18, and % 18 folds 18 back to 0. Index 0 therefore
        // covers both rounded ends and is picked about twice as often as each other icon.
        int value = (int)Math.round(Math.random() * 18) % 18;
        if(value >= AnimResArray.length){
            value = 0;
        }
        return AnimResArray[value];
    }


}
