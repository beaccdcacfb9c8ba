/*
 * Adds spacing and colored bands between Epoxy rows according to marker interfaces their models
 * implement. getItemOffsets reserves room: a 1px bottom line for Divider, extra bottom space for
 * Extra and top space for Space. onDraw then fills the Space gap above a row and the Divider line
 * below it with the model's color. Rows whose holder is not an EpoxyViewHolder get neither offsets
 * nor drawing.
 */
package callara.client.android.petstar.ui.raise.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

public class RaiseMainDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint = new Paint();

    public RaiseMainDecoration() {
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns null for any holder that is not an EpoxyViewHolder.
     */
    private EpoxyModel<?> getModel(RecyclerView parent, View view) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        EpoxyModel<?> model = null;
        if (holder != null && holder instanceof EpoxyViewHolder) {
            EpoxyViewHolder viewHolder = (EpoxyViewHolder) holder;
            model = viewHolder.getModel();
        }
        return model;
    }

    /**
     * 获取item的边距
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int bottom = 0;
        int top = 0;
        EpoxyModel<?> model = getModel(parent, view);
        if (model != null) {
            if (model instanceof Divider) {
                Divider divider = (Divider) model;
                // A Divider color of 0 reserves no line.
                bottom += divider.colorWith1Px() == 0 ? 0 : 1;
            }
            if (model instanceof Extra) {
                Extra extra = (Extra) model;
                // Offsets add up: a model that is both a Divider with a nonzero color and an Extra
                // of 16 gets a bottom of 17.
                bottom += extra.extraSpace();
            }

            if (model instanceof Space) {
                Space space = (Space) model;
                int[] data = space.spaceAndColor();
                if (data != null) {
                    // data[0] is the gap height in pixels above the row; data[1] is the fill color
                    // used in onDraw.
                    top += data[0];
                }
            }
        }

        outRect.top = top;
        outRect.bottom = bottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            EpoxyModel<?> model = getModel(parent, view);
            if (model != null) {
                int x = view.getLeft();
                int right = view.getRight();
                int left;
                int top;
                int bottom;

                // Fills the gap reserved above the view, from its top minus data[0] down to its
                // top, across the view's own left and right.
                if (model instanceof Space) {
                    Space space = (Space) model;
                    int[] data = space.spaceAndColor();
                    if (data != null) {
                        bottom = view.getTop();
                        top = bottom - data[0];
                        left = x;
                        //设置背景
                        mPaint.setColor(data[1]);
                        //画背景
                        c.drawRect(left, top, right, bottom, mPaint);
                    }
                }

                // Draws the 1px line right under the view where the bottom offset reserved it; any
                // Extra space below it stays unpainted.
                if (model instanceof Divider) {
                    Divider divider = (Divider) model;
                    left = x;
                    top = view.getBottom();
                    bottom = top + 1;
                    //设置背景
                    mPaint.setColor(divider.colorWith1Px());
                    //画背景
                    c.drawRect(left, top, right, bottom, mPaint);
                }

            }
        }
    }

    /**
     * colorWith1Px returns the line color; 0 means no space is reserved for it.
     */
    public interface Divider {
        int colorWith1Px();
    }

    /**
     * Extra bottom gap in pixels, which is not painted.
     */
    public interface Extra {
        int extraSpace();
    }

    /**
     * Returns {height, color} for the band above the row, or null for none.
     */
    public interface Space {
        int[] spaceAndColor();
    }

}
