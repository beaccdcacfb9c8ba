/*
 * Helpers that start a 200 ms horizontal slide on a view and return the animator already running.
 * One moves the view 25 pixels right and then hides it; the other brings it from 25 pixels back to
 * its resting position.
 */
package callara.client.android.petstar.ui.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorUtil {
    private AnimatorUtil() {
    }

    /**
     * The animator is started before it is returned, so callers get an animation already in
     * progress. When it ends, the view is set GONE with translationX left at 25, and the left-in
     * animator begins from that same offset.
     */
    public static ObjectAnimator getRightOutAnimator(final View view) {
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, "translationX", 0, 25);
        translationXAnim.setDuration(200);
        translationXAnim.start();
        translationXAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return translationXAnim;
    }

    public static ObjectAnimator getLeftInAnimator(View view) {
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, "translationX", 25, 0);
        translationXAnim.setDuration(200);
        translationXAnim.start();
        return translationXAnim;
    }
}
