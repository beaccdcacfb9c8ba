/*
 * Draws, over the list, a header view that sits inside the first visible child, so it stays pinned
 * at the top, and pushes it up as that child scrolls away. The adapter gives the id of that header
 * view for each position. The same object listens to touches: events landing in the visible header
 * area have their Y shifted by the first child's top. hasDown records whether the gesture began
 * there, and the listener never intercepts, so shifted events continue through normal dispatch.
 */
package callara.client.android.itemdecoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class StickerItemDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private StickyRecyclerHeadersAdapter mAdapter;
    /**
     * True when the current gesture's DOWN fell inside the header area; later moves are shifted
     * only then.
     */
    private boolean hasDown;

    public StickerItemDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View firstView = parent.getChildAt(0);
        if (firstView == null) {
            return;
        }
        int firstViewPosition = parent.getLayoutManager().getPosition(firstView);
        if (firstViewPosition >= 0) {
            // No view with that id inside the first child means no header is drawn.
            View headLayout = firstView.findViewById(mAdapter.getStickerHeaderViewId(firstViewPosition));
            if (headLayout != null) {
                // firstView 的 bottom 小于 header 高度时，把 header 向上推出
                int bottom = firstView.getBottom();
                int headerLayoutHeight = headLayout.getHeight();
                c.save();
                // With a header 100 tall and the child's bottom at 40, the header is drawn 60
                // higher, so only its lower 40 pixels show.
                if (bottom < headerLayoutHeight) {
                    c.translate(0, bottom - headerLayoutHeight);
                }
                headLayout.draw(c);
                // Undoes the translation so drawing done on this canvas afterwards is not shifted.
                c.restore();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView parent, MotionEvent e) {
        View firstView = parent.getChildAt(0);
        if (firstView == null) {
            return false;
        }
        int firstViewPosition = parent.getLayoutManager().getPosition(firstView);
        // Every position that onDrawOver draws a header for is handled here, including the
        // first item.
        if (firstViewPosition >= 0) {
            View headLayout = firstView.findViewById(mAdapter.getStickerHeaderViewId(firstViewPosition));
            if (headLayout != null) {
                int bottom = firstView.getBottom();//得到firstView的bottom
                int headerLayoutHeight = headLayout.getHeight();//header原本的高度
                // Matches the visible part drawn in onDrawOver: the smaller of bottom and header
                // height, here 40 in the example above.
                int intercept = bottom < headerLayoutHeight ? bottom : headerLayoutHeight;
                if (e.getY() > 0 && e.getY() < intercept) {//只处理需要拦截的区域
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        hasDown = true;
                        e.setLocation(e.getX(), e.getY() + firstView.getTop());
                    } else {
                        if (hasDown) {
                            e.setLocation(e.getX(), e.getY() + firstView.getTop());
                        }
                    }
                } else {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        hasDown = false;//不拦截DOWN，也得把Flag还原
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
