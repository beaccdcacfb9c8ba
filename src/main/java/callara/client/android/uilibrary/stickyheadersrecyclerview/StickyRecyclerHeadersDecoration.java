/*
 * Works from the adapter's header ids alone: a row starts a group when its id is non-negative and
 * differs from the previous row's. getItemOffsets leaves the header's height above each such row,
 * and onDrawOver paints headers into that space, pinning the first visible row's header at the top
 * until the next group's header pushes it up. Header views are created, bound, measured and laid
 * out once per id and cached in mHeaders until invalidateHeaders.
 */
package callara.client.android.uilibrary.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the group headers of a StickyRecyclerHeadersAdapter in a vertical list: space for a
 * header is left above the first row of each group, and the header of the group at the top stays
 * pinned there until the next group's header pushes it up.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter mAdapter;
    /**
     * Keyed by header id; a header keeps its bound content until invalidateHeaders, even if rows
     * move.
     */
    private final Map<Long, RecyclerView.ViewHolder> mHeaders = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION, as for a row being removed, gets no offset.
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            // The first call for an id creates and measures the header here, during layout.
            outRect.top = getHeaderView(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        int count = parent.getChildCount();
        // -1 means nothing is pinned yet; ids below 0 are skipped earlier, so no real id matches
        // it.
        long drawnTopId = -1;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long headerId = mAdapter.getHeaderId(position);
            if (headerId < 0) {
                continue;
            }
            // Only the first visible child is pinned; if it has no header, nothing is pinned this
            // frame.
            if (i == 0) {
                // The top row's header is pinned, pushed up by the next group's first row.
                View header = getHeaderView(parent, position);
                // The header sits just above its row but never above 0: with a 40 px header, a row
                // top of 100 gives 60 and a row top of 10 gives 0.
                int top = Math.max(0, child.getTop() - header.getHeight());
                View next = findNextGroupStart(parent, i, headerId);
                if (next != null) {
                    // Push-up example: the next group's first row at 70 with a 40 px header puts
                    // that header at 30, so a 40 px pinned header must end there: top = 30 - 40 =
                    // -10, sliding 10 px off the top.
                    top = Math.min(top, next.getTop() - getHeaderView(parent, parent.getChildAdapterPosition(next)).getHeight() - header.getHeight());
                }
                drawHeader(canvas, parent, header, top);
                drawnTopId = headerId;
            } else if (startsGroup(position) && headerId != drawnTopId) {
                View header = getHeaderView(parent, position);
                drawHeader(canvas, parent, header, child.getTop() - header.getHeight());
            }
        }
    }

    /**
     * Drops the cached header views, for when the data behind them changed.
     */
    public void invalidateHeaders() {
        mHeaders.clear();
    }

    /**
     * True when the row at position has a header and is the first row of its group.
     */
    public boolean startsGroup(int position) {
        long headerId = mAdapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        // Example with ids 1, 1, 2, -1, 2: groups start at 0, 2 and 4, since the row after -1
        // differs from it.
        return position == 0 || mAdapter.getHeaderId(position - 1) != headerId;
    }

    private View findNextGroupStart(RecyclerView parent, int from, long headerId) {
        // Scans only the children after from, in child order.
        for (int i = from + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsGroup(position) && mAdapter.getHeaderId(position) != headerId) {
                return child;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private View getHeaderView(RecyclerView parent, int position) {
        long headerId = mAdapter.getHeaderId(position);
        // A cached header is returned without being bound again.
        RecyclerView.ViewHolder holder = mHeaders.get(headerId);
        if (holder == null) {
            holder = mAdapter.onStickyCreateHeaderViewHolder(parent);
            // Bound with the position that first asked; for a pinned top row this can be a row
            // from the middle of its group.
            mAdapter.onBindStickyHeaderViewHolder(holder, position);
            View header = holder.itemView;
            if (header.getLayoutParams() == null) {
                // Defaults to full width and wrapped height so the measure below has parameters to
                // read.
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The width is exact to the list width less its padding; the height is unspecified so
            // the header picks its own. Example: a 1080 px list with 16 px padding each side gives
            // a MATCH_PARENT header 1048 px.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            // Laid out at 0,0; where it appears on screen comes from the canvas translation in
            // drawHeader.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            mHeaders.put(headerId, holder);
        }
        return holder.itemView;
    }

    private void drawHeader(Canvas canvas, RecyclerView parent, View header, int top) {
        // save and restore keep the translation from reaching later drawing on the same canvas.
        canvas.save();
        // Shifted to the list's left padding, matching the width the header was measured with.
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }
}
