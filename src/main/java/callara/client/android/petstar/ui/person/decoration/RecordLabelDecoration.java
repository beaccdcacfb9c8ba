/*
 * Reserves a 52dp band above the row bound to the adapter's first item model and paints a 10dp
 * light strip across the top of it, then a text label. That row is found by comparing the child
 * holder's item id with the id of the model at index 0 of getItemModels(). show() and hide() flip
 * one flag that both getItemOffsets and onDraw read. They then invalidate the decorations, so the
 * offsets are worked out again and the band opens or collapses.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.utils.ScreenUtils;

public class RecordLabelDecoration extends RecyclerView.ItemDecoration {

    private String mLabel;
    private boolean mIsShow;
    /**
     * Both heights are in dp and converted to pixels on every use.
     */
    private static final int GRAY_HEIGHT = 10;
    private static final int DECORATION_HEIGHT = 52;
    private Paint mGrayPaint;
    private Rect mGrayRect = new Rect();
    private TextPaint mTextPaint;
    /**
     * Given at construction; hide and show invalidate it, and isFirstRecordItem reads holders from
     * it rather than from the parent argument, so the decoration belongs on this same
     * RecyclerView.
     */
    private RecyclerView mRecyclerView;

    public void hide() {
        mIsShow = false;
        mRecyclerView.invalidateItemDecorations();
    }

    public void show() {
        mIsShow = true;
        mRecyclerView.invalidateItemDecorations();
    }

    public RecordLabelDecoration (RecyclerView recyclerView, String label) {
        this(recyclerView, label, true);
    }

    public RecordLabelDecoration (RecyclerView recyclerView, String label, boolean show) {
        mLabel = label;
        mIsShow = show;
        mRecyclerView = recyclerView;
        mGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGrayPaint.setStyle(Paint.Style.FILL);
        mGrayPaint.setColor(0xfffafafa);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xff999999);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (isFirstRecordItem(parent, view) && mIsShow) {
            outRect.top = ScreenUtils.dp2px(view.getContext(), DECORATION_HEIGHT);
        }
    }

    /**
     * Matches by item id instead of position, so the result follows the first item model wherever
     * header models place it; with no item models it is false.
     */
    protected boolean isFirstRecordItem(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof YCEpoxyAdapter) {
            YCEpoxyAdapter epoxyAdapter = (YCEpoxyAdapter) adapter;
            if (epoxyAdapter.hasItemModel()) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                EpoxyModel<?> model = (EpoxyModel<?>) epoxyAdapter.getItemModels().get(0);
                if (holder != null && holder.getItemId() == model.id()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // When hidden, getItemOffsets also leaves the top at zero, so nothing needs drawing.
        if (!mIsShow) {
            return;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (isFirstRecordItem(parent, view)) {
                Context context = view.getContext();
                mGrayRect.left = parent.getLeft();
                // The strip fills the top 10dp of the 52dp gap, and the label's baseline lies 27dp
                // below the strip, 37dp into the band.
                mGrayRect.top = view.getTop() - ScreenUtils.dp2px(view.getContext(),
                        DECORATION_HEIGHT);
                mGrayRect.bottom = mGrayRect.top + ScreenUtils.dp2px(context, GRAY_HEIGHT);
                mGrayRect.right = parent.getRight();
                c.drawRect(mGrayRect, mGrayPaint);

                mTextPaint.setTextSize(ScreenUtils.dp2px(context, 13));
                c.drawText(mLabel, ScreenUtils.dp2px(context, 12),
                        mGrayRect.bottom + ScreenUtils.dp2px(context, 27), mTextPaint);
            }
        }
    }
}
