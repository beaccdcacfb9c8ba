/*
 * Adds fading effects to the pull-zoom header it extends. Every time the image is drawn, an alpha
 * is worked out from the top of the drawing rect and passed to setAlpha. The same alpha is pushed
 * to each registered ViewGradient, and these fade other views: a background colour, a pair of
 * drawables crossfaded against each other, or the view's own alpha. It also trims the image rect's
 * bottom by a margin. release() clears the gradient list.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YCPullZoomDecoration extends PullZoomDecoration {

    private Context mContext;
    private List<ViewGradient> mGradientList;
    private int mBottomMargin;

    public YCPullZoomDecoration (RecyclerView recyclerView, int firstChildId) {
        super(recyclerView, firstChildId);
        mContext = recyclerView.getContext();
        mGradientList = new ArrayList<>();
    }

    /**
     * Alpha is (top + 120dp) / 64dp + 1, clamped to 0..1 and scaled to 255. A top of -120dp or
     * more gives 255, -152dp gives 0.5 and so 127, and -184dp or less gives 0. Each gradient is
     * updated before the value is returned.
     */
    protected int computeTheAlpha(Context context, Rect rect) {
        int alpha = (int) (Math.min(1.0f, Math.max(0.0f, 1.0f * (rect.top + ScreenUtils.dp2px(context, 120)) / ScreenUtils.dp2px(context, 64) + 1)) * 255);
        Iterator<ViewGradient> itr = mGradientList.iterator();
        while (itr.hasNext()) {
            ViewGradient viewGradient = itr.next();
            viewGradient.onGradient(alpha);
        }
        return alpha;
    }

    public void setBottomMargin(int margin) {
        mBottomMargin = margin;
    }

    // 通过改变view的背景色实现透明度变化
    public void addViewBackgroundColorForGradient(View view, int backgroundColor) {
        mGradientList.add(new ViewBackgroundColorGradient(view, backgroundColor));
    }

    private class ViewBackgroundColorGradient implements ViewGradient {

        private int backGroundColor;
        private View view;

        protected ViewBackgroundColorGradient(View v, int color) {
            view = v;
            backGroundColor = color;
        }

        @Override
        public void onGradient(int alpha) {
            if (view != null) {
                // The background's alpha runs against the image's, e.g. image alpha 255 makes it
                // transparent and 0 makes it opaque in the given RGB.
                view.setBackgroundColor(Color.argb(255 - alpha, Color.red(backGroundColor), Color.green(backGroundColor), Color.blue(backGroundColor)));
            }
        }

        @Override
        public void release() {
            view = null;
        }
    }

    // 通过改变view的背景图实现透明度变化
    public void addViewDrawableForGradient(View view, Drawable drawable, Drawable antiDrawable) {
        mGradientList.add(new ViewBackgroundDrawableGradient(view, drawable, antiDrawable));
    }

    private class ViewBackgroundDrawableGradient implements ViewGradient {

        private View view;
        private Drawable drawable;
        private Drawable inverseDrawable;

        protected ViewBackgroundDrawableGradient(View v, Drawable d, Drawable invDrawable) {
            view = v;
            drawable = d;
            inverseDrawable = invDrawable;
        }

        @Override
        public void onGradient(int alpha) {
            if (view != null) {
                if (drawable != null) {
                   // The two drawables crossfade: their alphas always add up to 255, and
                   // invalidate repaints the view with them.
                   drawable.setAlpha(alpha);
                }
                if (inverseDrawable != null) {
                    inverseDrawable.setAlpha(255 - alpha);
                }
                view.invalidate();
            }
        }

        @Override
        public void release() {
            // Restores both drawables to full opacity before dropping the references.
            view = null;
            inverseDrawable.setAlpha(255);
            drawable.setAlpha(255);
            drawable = null;
            inverseDrawable = null;
        }
    }

    public void addViewForGradient(View view) {
        addViewForGradient(view, true);
    }

    // 通过view.setAlpha实现透明度变化
    public void addViewForGradient(View view, boolean reverse) {
        // The view starts invisible until the first draw. With reverse true, the default, it shows
        // 1 - alpha/255, so it is fully visible only once the image alpha reaches 0.
        view.setAlpha(0.0f);
        mGradientList.add(new SimpleGradient(view, reverse));
    }

    public void addViewGradient(ViewGradient gradient) {
        mGradientList.add(gradient);
    }

    private interface ViewGradient {
        void onGradient(int alpha);
        void release();
    }

    private class SimpleGradient implements ViewGradient {

        private View view;
        private boolean reverse;

        private SimpleGradient(View view, boolean reverse) {
            this.view = view;
            this.reverse = reverse;
        }

        @Override
        public void onGradient(int alpha) {
            float a = alpha/255.0f;
            view.setAlpha(reverse ? 1.0f - a : a);
        }

        @Override
        public void release() {
            view = null;
        }
    }

    @Override
    protected void drawImage(Canvas c, Rect drawingRect) {
        // The alpha is computed, and the gradients updated, before the superclass draws with it.
        setAlpha(computeTheAlpha(mContext, drawingRect));
        super.drawImage(c, drawingRect);
    }

    @Override
    protected void setImageDrawingRect(Rect imageDrawingRect, Rect parentDrawingRect) {
        imageDrawingRect.set(parentDrawingRect);
        // Copies the parent rect and then raises its bottom by mBottomMargin, which is 0 until
        // setBottomMargin is called.
        imageDrawingRect.bottom = parentDrawingRect.bottom - mBottomMargin;
    }

    public void release() {
        // Only empties the list; each gradient's own release is not called, so later draws just
        // stop touching those views.
        mGradientList.clear();
    }
}
