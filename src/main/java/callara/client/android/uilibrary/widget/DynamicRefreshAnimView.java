/*
 * A banner view that shows a localized message containing a refresh count, fades the text in, then
 * slides the whole view upward and hides it again. The layout is inflated into the view at
 * construction, and the view starts hidden. Each start() call cancels any running animation set
 * before it builds a new one, so only one run is active at a time. The fade-in listener makes the
 * view visible when the run begins. The slide-out listener restores GONE, zero translation and
 * zero text alpha whether the run ends or is cancelled, so every run starts from the same state.
 */
package callara.client.android.uilibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;

public class DynamicRefreshAnimView extends RelativeLayout {
    private TextView mTextView;
    private AnimatorSet mAnimatorSet;

    public DynamicRefreshAnimView(Context context) {
        super(context);
        initView();
    }

    public DynamicRefreshAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicRefreshAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly. Setting GONE
     * here keeps the banner off screen until start() is called.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(dravidor.client.android.R.layout.activity_dynamic_refresh_view, this);
        mTextView = (TextView) rootView.findViewById(R.id.text);
        setVisibility(GONE);
    }

    public void start(int refreshCount) {
        // Cancelling the previous set fires its slide-out cancel handler, which resets visibility,
        // translation and alpha before the new run is built.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        // The count is passed as text into the format template. For example, refreshCount 5 is
        // inserted as "5".
        mTextView.setText(String.format(PetStringUtil.getString(dravidor.client.android.R.string.update_dynamic_count), String.valueOf
                (refreshCount)));
        ObjectAnimator alphaInAnimator = ObjectAnimator.ofFloat(mTextView, "alpha", 0.0f,1.0f).setDuration(500);
        alphaInAnimator.setInterpolator(new AccelerateInterpolator());
        alphaInAnimator.addListener(new AnimatorListenerWrapper(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationCancel(animation);
                DynamicRefreshAnimView.this.setVisibility(VISIBLE);
            }
        });

        // With the 700 ms start delay, the fade runs from 0 to 500 ms and the slide from 700 to
        // 1000 ms, so the two never overlap even though the set plays them together. The slide
        // moves the view up 300 px.
        ObjectAnimator translationOutAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f,
                -300f).setDuration(300);
        translationOutAnimator.setInterpolator(new AccelerateInterpolator());
        translationOutAnimator.setStartDelay(700);
        translationOutAnimator.addListener(new AnimatorListenerWrapper(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationCancel(animation);
                DynamicRefreshAnimView.this.setVisibility(GONE);
                DynamicRefreshAnimView.this.setTranslationY(0f);
                mTextView.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                DynamicRefreshAnimView.this.setVisibility(GONE);
                DynamicRefreshAnimView.this.setTranslationY(0f);
                mTextView.setAlpha(0f);
            }
        });
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(alphaInAnimator, translationOutAnimator);
        mAnimatorSet.start();
    }


    /**
     * Implements all four callbacks as no-ops, so the anonymous listeners above override only the
     * callbacks they need.
     */
    private static class AnimatorListenerWrapper implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
