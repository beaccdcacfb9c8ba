/*
 * Plays a one-shot guide animation across an image, its shadow copy and a circle view, using eight
 * property animators started together in one AnimatorSet and staggered only by start delays.
 * Listeners on single animators pass state between stages: the circle progress is cleared when the
 * inner ring finishes, the shadow is shown when it starts growing, and the image scale is restored
 * as it fades back in. When the whole set ends, the caller's listener runs and release() drops the
 * set.
 */
package callara.client.android.petstar.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class MeGuideAnimationUtils implements IAnim {
    private CircleShadowView mCircle;
    private AnimatorSet animatorSet;
    private AnimatorListenerAdapter mAnimatorListener;
    private ImageView mImageView;
    private ImageView mImageViewShadow;

    /**
     * Views are only kept here and animated in start(). The listener may be null; in that case
     * nothing is notified at the end and release() is not called.
     */
    public MeGuideAnimationUtils(ImageView image, ImageView imageShadow, CircleShadowView circle, final AnimatorListenerAdapter animatorListener) {
        mCircle = circle;
        mImageView = image;
        mImageViewShadow = imageShadow;
        mAnimatorListener = animatorListener;
    }

    @Override
    public void start() {
        // A fresh set is built on each call, so start() can run again after release() has cleared
        // the previous one. Timeline in ms: image shrinks 0–300, outer ring 200–800, inner ring
        // 900–1500, shadow grows 1100–1700, shadow fades 1400–2000, image fades in 1500–2100, so
        // the set ends at 2100.
        animatorSet = new AnimatorSet();

        ObjectAnimator imageScaleYAnimator = ObjectAnimator.ofFloat(mImageView, "scaleY", 1f, 0f);
        imageScaleYAnimator.setDuration(300);
        imageScaleYAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator imageScaleXAnimator = ObjectAnimator.ofFloat(mImageView, "scaleX", 1f, 0f);
        imageScaleXAnimator.setDuration(300);
        imageScaleXAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator outerCircleAnimator = ObjectAnimator.ofFloat(mCircle, CircleShadowView.OUTER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
        outerCircleAnimator.setDuration(600);
        outerCircleAnimator.setStartDelay(200);
        outerCircleAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator innerCircleAnimator = ObjectAnimator.ofFloat(mCircle, CircleShadowView.INNER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
        innerCircleAnimator.setDuration(600);
        innerCircleAnimator.setStartDelay(900);
        innerCircleAnimator.setInterpolator(new DecelerateInterpolator());
        innerCircleAnimator.addListener(mListener);

        ObjectAnimator shadowImageScaleYAnimator = ObjectAnimator.ofFloat(mImageViewShadow, "scaleY", 0f, 1f);
        shadowImageScaleYAnimator.setDuration(600);
        shadowImageScaleYAnimator.setStartDelay(1100);
        shadowImageScaleYAnimator.addListener(mListener1);
        shadowImageScaleYAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator shadowImageScaleXAnimator = ObjectAnimator.ofFloat(mImageViewShadow, "scaleX", 0f, 1f);
        shadowImageScaleXAnimator.setDuration(600);
        shadowImageScaleXAnimator.setStartDelay(1100);
        shadowImageScaleXAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator shadowImageAlphaAnimator = ObjectAnimator.ofFloat(mImageViewShadow, "alpha", 1, 0);
        shadowImageAlphaAnimator.setDuration(600);
        shadowImageAlphaAnimator.setStartDelay(1400);
        shadowImageAlphaAnimator.setInterpolator(new LinearInterpolator());

        // This animates mImageView's alpha, not the shadow's. The image has sat at scale 0 since
        // 300 ms, and mListener2 resets its scale to 1 just as this alpha starts from 0, so the
        // image reappears by fading in rather than popping in.
        ObjectAnimator shadowImageAlphaAnimator1 = ObjectAnimator.ofFloat(mImageView, "alpha", 0, 1);
        shadowImageAlphaAnimator1.setDuration(600);
        shadowImageAlphaAnimator1.setStartDelay(1500);
        shadowImageAlphaAnimator1.addListener(mListener2);
        shadowImageAlphaAnimator1.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(imageScaleYAnimator, imageScaleXAnimator, outerCircleAnimator, innerCircleAnimator, shadowImageScaleYAnimator, shadowImageScaleXAnimator, shadowImageAlphaAnimator, shadowImageAlphaAnimator1);
        // The caller's end callback is tied to the whole set rather than to any single animator,
        // so it fires once, after the last animator ends at 2100 ms.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mAnimatorListener != null) {
                    mAnimatorListener.onAnimationEnd(animation);
                    release();
                }
            }
        });
        animatorSet.start();
    }

    // Resets both circle progresses once the inner circle has finished
    AnimatorListenerAdapter mListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mCircle.setInnerCircleRadiusProgress(0);
            mCircle.setOuterCircleRadiusProgress(0);
        }
    };

    /**
     * Keeps the shadow hidden until its scale-up actually begins at 1100 ms; mListener2 hides it
     * again once the image fade-in ends.
     */
    AnimatorListenerAdapter mListener1 = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            mImageViewShadow.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Restores both views for the next run. The image's scale is put back before it fades in, and
     * the shadow is hidden and returned to scale 1 and alpha 1 once the fade-in completes.
     */
    AnimatorListenerAdapter mListener2 = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            mImageView.setScaleX(1);
            mImageView.setScaleY(1);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mImageViewShadow.setVisibility(View.GONE);
            mImageViewShadow.setScaleX(1);
            mImageViewShadow.setScaleY(1);
            mImageViewShadow.setAlpha(1);
        }
    };

    @Override
    public void stop() {

    }

    /**
     * Drops the set and the caller's listener and puts the image back at full scale. After this, a
     * later run's end is no longer forwarded, because mAnimatorListener is null.
     */
    public void release() {
        animatorSet = null;
        mAnimatorListener = null;
        mImageView.setScaleX(1);
        mImageView.setScaleY(1);
    }
}
