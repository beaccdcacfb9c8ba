/*
 * Draws one header view pinned over the top of a RecyclerView whose items are Epoxy models. The
 * header shows the DynamicBean of the model in the first attached child, and taps on the drawn
 * header are passed on to its real child views. onDrawOver finds that bean and rebinds and
 * re-measures the ChoiceDynamicTitleView only when the bean id changes, after invalidate() or
 * after onSkinChange(). It then draws the view shifted up by an offset while a
 * ChoiceDynamicInfoModel row scrolls out. Tap handling reads mShowStickerView and mOffset as left
 * by the last draw, and subclasses supply the click actions through the abstract callbacks.
 */
package callara.client.android.petstar.ui.dynamic.choice.decoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceMoreImageModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceSingleImageModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceThreeImageModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceTwoImageModel;
import callara.client.android.petstar.ui.dynamic.choice.view.ChoiceDynamicTitleView;
import callara.client.android.uilibrary.epoxy.IYCModel;

/**
 * The header view is not added to any parent here, so it gets no touch events of its own; taps
 * reach it only through the GestureDetector fed from onInterceptTouchEvent.
 */
public abstract class ChoiceDynamicStickyHeadDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private RecyclerView mRecyclerView;
    /**
     * Measured and laid out by hand at (0,0) so that draw() and the child bounds used in tap
     * dispatch are valid.
     */
    private ChoiceDynamicTitleView mStickerView;
    /**
     * True when the last onDrawOver found a bean; inStickyArea reads it so taps are only taken
     * while a header is drawn.
     */
    private boolean mShowStickerView;
    private GestureDetector mTapDetector;

    /**
     * the position of the sticker view.
     */
    private int mOffset;
    /**
     * Bean last bound to the header; null forces a rebind on the next draw, and it is the bean
     * handed to most click callbacks.
     */
    private DynamicBean mCurrentDynamicBean;
    /**
     * Set by onSkinChange and cleared after the next rebind, so new skin colours are applied once
     * even when the bean id is unchanged.
     */
    private boolean isChangeTheme = false;

    public ChoiceDynamicStickyHeadDecoration(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
        mStickerView = new ChoiceDynamicTitleView(recyclerView.getContext());
        // measureStickerView reads these params: full parent width and the view's natural height.
        mStickerView.setLayoutParams(new ViewGroup.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        mStickerView.setShareTitleClickListener(new ChoiceDynamicTitleView.OnShareTitleViewListener() {
            @Override
            public void onClickShareTitle() {
                // The callbacks pass the bean currently shown in the header, not the bean of the
                // row the user scrolled past.
                ChoiceDynamicStickyHeadDecoration.this.onClickShareTitle(mCurrentDynamicBean);
            }

            @Override
            public void onClickUser() {
                ChoiceDynamicStickyHeadDecoration.this.onClickUser(mCurrentDynamicBean);
            }

            @Override
            public void onClickPet() {
                ChoiceDynamicStickyHeadDecoration.this.onClickPet(mCurrentDynamicBean);
            }

            @Override
            public void onClickAttention() {
                ChoiceDynamicStickyHeadDecoration.this.onClickAttention(mCurrentDynamicBean);
            }

            @Override
            public void onClickTopicLink(DynamicBean dynamicBean, TopicBean topicBean) {
                // The topic link callback passes the beans supplied by the title view rather than
                // mCurrentDynamicBean.
                ChoiceDynamicStickyHeadDecoration.this.onClickTopicLink(dynamicBean, topicBean);
            }
        });
    }

    public abstract void onClickShareTitle(DynamicBean dynamicBean);
    public abstract void onClickUser(DynamicBean dynamicBean);
    public abstract void onClickPet(DynamicBean dynamicBean);
    public abstract void onClickAttention(DynamicBean dynamicBean);
    public abstract void onClickTopicLink(DynamicBean dynamicBean, TopicBean topicBean);

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Null when the list is empty or the first child is not one of the recognised models; then
        // nothing is drawn and taps are not intercepted.
        DynamicBean dynamicBean = getFirstIYCModel(parent);
        mShowStickerView = dynamicBean != null;
        if (mShowStickerView) {
            // setUp and measuring run only when needed, not on every frame; ids are compared so a
            // new bean object for the same item does not rebind.
            if (mCurrentDynamicBean == null
                    || isChangeTheme
                    || dynamicBean.getId() != mCurrentDynamicBean.getId()){
                mCurrentDynamicBean = dynamicBean;
                mStickerView.setUp(dynamicBean, false);
                // Measure after setUp so the height reflects the new content; getStickyOffset and
                // inStickyArea both depend on that height.
                measureStickerView(parent);
                if(isChangeTheme){
                    isChangeTheme = false;
                }
            }
            c.save();
            // Stored so that tap handling can convert touch y into header coordinates using the
            // same shift as the drawing.
            mOffset = getStickyOffset(parent);
            c.translate(0, mOffset);
            mStickerView.draw(c);
            c.restore();
        }
    }

    /**
     * Invalidate the drawing decoration.
     */
    public void invalidate() {
        // Clearing the cached bean forces a rebind on the next draw even if the first item's id
        // has not changed.
        mCurrentDynamicBean = null;
        mRecyclerView.invalidateItemDecorations();
    }

    /**
     * Width is exact at the parent's width, and the height spec is unspecified so the WRAP_CONTENT
     * view takes its natural height; the view is then laid out at the origin.
     */
    private void measureStickerView(ViewGroup parent) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                0, mStickerView.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                0, mStickerView.getLayoutParams().height);

        mStickerView.measure(childWidth, childHeight);
        mStickerView.layout(0, 0, mStickerView.getMeasuredWidth(),
                mStickerView.getMeasuredHeight());
        mStickerView.requestLayout();
    }

    /**
     * Looks only at child 0, the first attached child. Title and info models carry a DynamicBean
     * directly, while the media models carry a MediaBean, which is returned only when it is a
     * DynamicBean instance; anything else gives null.
     */
    private DynamicBean getFirstIYCModel(RecyclerView parent) {
        if (parent.getChildCount() > 0) {
            View firstView = parent.getChildAt(0);
            if (firstView != null) {
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(firstView);
                if (viewHolder != null) {
                    if(viewHolder instanceof EpoxyViewHolder) {
                        EpoxyViewHolder epoxyViewHolder = (EpoxyViewHolder) viewHolder;
                        EpoxyModel<?> model = epoxyViewHolder.getModel();
                        if (model != null) {
                            if(model instanceof ChoiceDynamicTitleModel
                                    || model instanceof ChoiceDynamicInfoModel) {
                                IYCModel<DynamicBean> yCModel = (IYCModel<DynamicBean>) model;
                                return yCModel.getData();
                            } else if(model instanceof ArticleModel
                                    || model instanceof DynamicSampleVideoModel
                                    || model instanceof ChoiceSingleImageModel
                                    || model instanceof ChoiceTwoImageModel
                                    || model instanceof ChoiceThreeImageModel
                                    || model instanceof ChoiceMoreImageModel) {
                                IYCModel<MediaBean> yCModel = (IYCModel<MediaBean>) model;
                                if(yCModel.getData() instanceof DynamicBean){
                                    return (DynamicBean) yCModel.getData();
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives a non-zero offset only when the first child is a ChoiceDynamicInfoModel whose bottom
     * is above the header's height. Example: header height 120, row bottom 80 gives offset -40, so
     * the header is drawn from y=-40 and its bottom meets the row's bottom. For every other model
     * the header stays at 0.
     */
    private int getStickyOffset(RecyclerView parent) {
        int offset = 0;
        if (parent.getChildCount() > 0) {
            if (parent.getChildCount() > 0) {
                View firstView = parent.getChildAt(0);
                if (firstView != null) {
                    RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(firstView);
                    if (viewHolder != null) {
                        if(viewHolder instanceof EpoxyViewHolder) {
                            EpoxyViewHolder epoxyViewHolder = (EpoxyViewHolder) viewHolder;
                            EpoxyModel<?> model = epoxyViewHolder.getModel();
                            if (model != null && model instanceof ChoiceDynamicInfoModel) {
                                int bottom = viewHolder.itemView.getBottom();
                                if (bottom < mStickerView.getHeight()) {
                                    offset = bottom - mStickerView.getHeight();
                                }
                            }
                        }
                    }
                }
            }
        }
        return offset;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returns true only when the detector reports a handled gesture, which here means a single
        // tap up inside the header. The list then takes that event instead of its children, and
        // all other touches pass through.
        return mTapDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (inStickyArea(e)) {
                // Converts the touch y into header coordinates. Example: offset -40 and a tap at
                // y=30 give y=70 inside the header.
                float[] newEvent = new float[]{e.getX(), e.getY() - mOffset};
                if (dispatchTouchEvent(newEvent, mStickerView)) {
                    mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                }
                // Consumed even when no clickable child was hit, so a tap on the header never
                // reaches the list item drawn beneath it.
                return true;
            }
            return false;
        }

        /**
         * Subtracts the group's own position, turning a point in the group's parent space into the
         * group's local space, where its children's bounds live.
         */
        public float[] getHeaderPoint(View parent, float[] oldEvent) {
            float x = oldEvent[0] - parent.getLeft();
            float y = oldEvent[1] - parent.getTop() ;
            float[] newPoint = new float[2];
            newPoint[0] = x;
            newPoint[1] = y;
            return newPoint;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Depth-first search: non-group children first, then nested groups recursively, then the
         * group itself. The first clickable hit wins, so a clickable leaf is preferred over a
         * clickable container that covers it.
         */
        private boolean dispatchTouchEvent(float[] point, ViewGroup parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!isViewGroup(child)) {
                    if (handleEvent(getHeaderPoint(parent, point), child)) {
                        return true;
                    }
                }
            }

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (isViewGroup(child)) {
                    if (dispatchTouchEvent(getHeaderPoint(parent, point), (ViewGroup) child)) {
                        return true;
                    }
                }
            }

            return handleEvent(point, parent);
        }

        private boolean handleEvent(float[] point, View view) {
            // x must fall strictly inside the bounds, but y gets 16 px of slack on each side.
            // Example: a child spanning top 50 to bottom 90 accepts any y with 34 < y < 106.
            if (point[0] > view.getLeft() && point[0] < view.getRight()
                    && point[1] < view.getBottom()+16 && point[1] > view.getTop()-16) {
                // Only clickable views count; performClick runs the view's listener and the caller
                // then plays the click sound.
                if (view.isClickable()) {
                    view.performClick();
                    return true;
                }
            }
            return false;
        }

        private boolean isViewGroup(View view) {
            return view instanceof ViewGroup;
        }
    }

    private boolean inStickyArea(MotionEvent e) {
        float yPosition = e.getY();
        // Compares against the header's visible bottom. Example: height 120 and offset -40 mean
        // only taps with y < 80 count.
        return mShowStickerView && yPosition < mStickerView.getHeight() + mOffset;
    }

    /**
     * Takes effect on the next onDrawOver; this does not request a redraw itself.
     */
    public void onSkinChange(){
        isChangeTheme = true;
    }
}
