/*
 * Flips vertically through the views that a MarqueeFactory made. setMarqueeFactory links the two
 * both ways, so the factory's setData calls back into refreshViews. refreshViews swaps the
 * children in and keeps flipping only if flipping was on before.
 */
package callara.client.android.uilibrary.publicview.MarqueeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Vertical marquee: shows the views of its MarqueeFactory one at a time, each sliding up out as
 * the next slides in, every interval while flipping.
 */
public class MarqueeView extends ViewFlipper {
    private static final int ANIM_DURATION = 500;

    private MarqueeFactory<? extends View, ?> mMarqueeFactory;

    public MarqueeView(Context context) {
        super(context);
        initView();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The incoming view moves from one own height below up to its place. The outgoing view
        // moves from its place up by one own height. Both run 500 ms, so one view pushes the other
        // out.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Milliseconds each item stays before the next one comes in.
     */
    public void setInterval(int interval) {
        setFlipInterval(interval);
    }

    public void setMarqueeFactory(MarqueeFactory<? extends View, ?> marqueeFactory) {
        if (mMarqueeFactory != null && mMarqueeFactory != marqueeFactory) {
            // Unlinks the old factory so its later setData no longer rebuilds this view.
            mMarqueeFactory.attachedToMarqueeView(null);
        }
        mMarqueeFactory = marqueeFactory;
        // The factory must not be null, since it is used here without a check.
        marqueeFactory.attachedToMarqueeView(this);
        refreshViews();
    }

    /**
     * Puts the factory's current views in place of the old ones, from the first.
     */
    void refreshViews() {
        boolean flipping = isFlipping();
        stopFlipping();
        removeAllViews();
        if (mMarqueeFactory != null) {
            List<? extends View> views = mMarqueeFactory.getMarqueeViews();
            for (View view : views) {
                // addView rejects a view that already has a parent, so each view is first taken
                // out of any old parent.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // Flipping restarts only if it was on and there are at least two views. Otherwise the
        // caller must call startFlipping itself.
        if (flipping && getChildCount() > 1) {
            startFlipping();
        }
    }
}
