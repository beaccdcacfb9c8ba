/*
 * Shows a horizontally scrolling strip of video thumbnails, one per second, each THUMB_WIDTH wide,
 * placed between a leading and a trailing spacer that are each half the screen wide, so the screen
 * centre works as a playhead. loadThumb builds the adapter from the duration, clears stored
 * thumbs, then requests one thumb per second and refreshes each item as results arrive. release
 * cancels whichever request is current. getScrollOffsetWithTime and scrollOffsetWithTime convert
 * between the centre position and a time in milliseconds, with thumbs at adapter positions 1..n
 * after the head.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoThumbRecyclerView extends RecyclerView {
    /**
     * Pixel width of one second of video; every conversion between time and scroll offset
     * multiplies or divides by it.
     */
    private static final int THUMB_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 30);
    private ThumbAdapter mThumbAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Video length in milliseconds, set by loadThumb; it picks the shorter final thumb and sets
     * that thumb's width.
     */
    private int mDuration;
    private String mVideoPath;

    /**
     * Holds the clear request, then the thumb request once the clear completes, so release cancels
     * whichever stage is running.
     */
    private Controller mLoadThumbController;

    private TextPaint mTimePaint;

    private int mProgress;

    public VideoThumbRecyclerView(Context context) {
        super(context);
        initView();
    }

    public VideoThumbRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoThumbRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        mTimePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTimePaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));
        mTimePaint.setColor(getContext().getResources().getColor(R.color.c999999));
        mLayoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false){
        };
        setLayoutManager(mLayoutManager);
        setHorizontalScrollBarEnabled(false);
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, State state) {
                super.onDrawOver(c, parent, state);
                int childCount = getChildCount();
                for(int i=0; i<childCount; i++){
                    View childView = getChildAt(i);
                    // Subtracting one skips the head spacer, so the thumb at adapter position k is
                    // labelled with second k-1; the head gets -1, which never passes the % 5
                    // check.
                    int position = mLayoutManager.getPosition(childView) -1;
                    if(position % 5 == 0){
                        String time = position + "s";
                        float width = mTimePaint.measureText(time);
                        // Centres the label on the child's left edge, the boundary where that
                        // second starts.
                        float left = childView.getLeft() - width / 2;
                        // Baseline sits below the child's half-height by half a thumb width plus
                        // 12dp.
                        float top = childView.getBottom() / 2 + THUMB_WIDTH / 2 + + ScreenUtils.dp2px(getContext(), 12);
                        c.drawText(time, left, top, mTimePaint);
                    }
                }
            }
        });
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Slows flings to a third of their horizontal speed and drops vertical velocity; 3000 px/s
        // becomes 1000 px/s.
        return super.fling(velocityX / 3, 0);
    }

    /**
     * Returns the start of each one-second slot: duration 3500 gives [0, 1000, 2000, 3000]; zero
     * or negative duration gives an empty list, leaving only head and foot.
     */
    private List<Integer> getPreviewMills(int duration){
        List<Integer> millsList = new ArrayList<>();
        for(int i=0;i<duration; i += 1000){
            millsList.add(i);
        }
        return millsList;
    }

    /**
     * Each call replaces the adapter; the time and offset methods rely on the layout it creates.
     */
    public void loadThumb(String videoPath, int duration){
        mVideoPath = videoPath;
        mDuration = duration;

        final List<Integer> millsList = getPreviewMills(duration);
        mThumbAdapter = new ThumbAdapter(millsList);
        setAdapter(mThumbAdapter);
        // The thumb request starts only from the clear request's completion callback, so stored
        // thumbs are cleared before new ones are produced.
        mLoadThumbController = VideoController.getInstance().clearAllVideoThumbs(AccountManager.getInstance().getLoginAccount(), new Listener<Boolean>() {
            @Override
            public void onComplete(Controller controller) {
                mLoadThumbController =  VideoController.getInstance().getVideoThumbs(AccountManager.getInstance().getLoginAccount(), videoPath, getThumbList(millsList), new Listener<Integer>() {
                    @Override
                    public void onNext(Controller controller, Integer result) {
                        // Each emitted result is passed to updateItem so the item rebinds and
                        // onUpdateViews picks up its thumb file.
                        mThumbAdapter.updateItem(result);
                    }
                });
            }
        });

    }

    /**
     * Converts millisecond starts to whole seconds, e.g. [0, 1000, 2000] becomes [0, 1, 2],
     * matching model / 1000 in ThumbItem.
     */
    private List<Integer> getThumbList(List<Integer> millsList){
        List<Integer> thumbList = new ArrayList<>();
        for(Integer mills : millsList){
            thumbList.add(mills / 1000);
        }
        return thumbList;
    }

    public void release(){
        if(mLoadThumbController != null){
            mLoadThumbController.cancelController();
        }
    }

    /**
     * Returns the time in milliseconds under the screen's horizontal centre, or 0 when no children
     * are laid out.
     */
    public int getScrollOffsetWithTime() {
        int duration = 0;
        int childCount = getChildCount();
        if(childCount > 0) {
            int offset = ScreenUtils.getScreenWidth(getContext()) / 2;
            View itemView = findChildViewUnder(offset, THUMB_WIDTH / 2);
            int position = mLayoutManager.getPosition(itemView);
            // If the centre is over the foot spacer, the last thumb is measured from instead.
            if(getChildViewHolder(itemView) instanceof CommonRcvAdapter.RcvAdapterFootItem){
                position --;
            }
            View view = mLayoutManager.findViewByPosition(position);
            // With 90 px thumbs and a centre at 540, a child at position 3 with left 495 gives
            // (3-1)*1000 + 45*1000/90 = 2500 ms; position 1 uses the same formula in integer
            // arithmetic.
            if(position == 1){
                duration = (offset - view.getLeft()) * 1000 / THUMB_WIDTH;

            } else {
                duration = (int) ((position - 1) * 1000 + (offset - view.getLeft()) * 1000f / THUMB_WIDTH);
            }
        }
        return duration;
    }

    /**
     * The list is moved progress/1000*THUMB_WIDTH pixels from its start; because the head is half
     * a screen wide, that puts the time progress under the screen centre.
     */
    public void scrollOffsetWithTime(int progress){
        int defHeadWidth = ScreenUtils.getScreenWidth(getContext()) / 2;
        float scrollSpace = progress / 1000f * THUMB_WIDTH;
        // While the distance is within the head spacer, the head stays the anchor and shifts left
        // by it; 300 ms with 90 px thumbs gives an offset of -27.
        if(scrollSpace < defHeadWidth) {
            mLayoutManager.scrollToPositionWithOffset(0, - (int) scrollSpace);
        } else {
            // With 90 px thumbs and a 540 px head, progress 8000 gives a distance of 720, position
            // (720-540)/90 = 2 and space 0. Adapter position 3 (second 2) then sits at the left
            // edge, leaving second 8 at the centre.
            int position = (int) ((scrollSpace - defHeadWidth) / THUMB_WIDTH);
            float space = (scrollSpace - defHeadWidth) % THUMB_WIDTH;
            mLayoutManager.scrollToPositionWithOffset(position + 1, - (int) space);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // super always receives the event, so scrolling still runs; only the result changes: false
        // for ACTION_DOWN and ACTION_UP, true otherwise.
        super.onTouchEvent(e);
        if(e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP){
            return false;
        }
        return true;
    }

    private class ThumbAdapter extends CommonRcvAdapter<Integer> {

        ThumbAdapter(List<Integer> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, Integer item) {
            // Type 2 marks a slot with less than a full second left: duration 3500 makes the 3000
            // item type 2, while duration 3000 makes every item type 1.
            if(mDuration - item >= 1000) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public AdapterItem<Integer> onCreateItem(int type) {
            return new ThumbItem(type);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView(){
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The view's context is cast to Activity, so this view must be created with an
            // Activity context.
            return new ThumbHeadItem((Activity) VideoThumbRecyclerView.this.getContext(), VideoThumbRecyclerView.this);
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new ThumbFootItem((Activity) VideoThumbRecyclerView.this.getContext(), VideoThumbRecyclerView.this);
        }
    }

    private class ThumbHeadItem extends AdapterHeadItem {

        public ThumbHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.video_thumb_space_layout;
        }

        @Override
        public void onBindViews(View containerView) {
            super.onBindViews(containerView);
            // Half a screen of leading space lets the first thumb's left edge start at the screen
            // centre.
            containerView.getLayoutParams().width = ScreenUtils.getScreenWidth(containerView.getContext()) / 2;
        }
    }

    private class ThumbFootItem extends AdapterFootItem {

        public ThumbFootItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.video_thumb_space_layout;
        }

        @Override
        public void onBindViews(View containerView) {
            super.onBindViews(containerView);
            // Half a screen of trailing space lets the end of the last thumb be scrolled to the
            // centre.
            containerView.getLayoutParams().width = ScreenUtils.getScreenWidth(containerView.getContext()) / 2;
        }
    }

    private class ThumbItem extends AdapterItem<Integer> {

        FrescoImageView imageView;
        private int viewType;

        ThumbItem(int viewType){
            this.viewType = viewType;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.video_thumb_item_layout;
        }

        @Override
        public void onBindViews(View containerView) {
            super.onBindViews(containerView);
            imageView = (FrescoImageView) root.findViewById(R.id.icon);
            ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
            // Every thumb starts at THUMB_WIDTH; reSize narrows the final one during update.
            layoutParams.width = THUMB_WIDTH;
            containerView.setLayoutParams(layoutParams);

        }

        @Override
        public void onUpdateViews(Integer model, int position) {
            super.onUpdateViews(model, position);
            // The stored thumb for second model / 1000 is looked up on every bind, so an item
            // refreshed through updateItem shows the file once it exists.
            File file = VideoController.getInstance().getVideoThumb(AccountManager.getInstance().getLoginAccount(), mVideoPath, model / 1000);
            if(file != null && file.exists()){
                imageView.setImageURI(Uri.fromFile(file));
            } else {
                // Clears a recycled view's previous image while this second has no thumb yet.
                imageView.setImageURI(Uri.EMPTY);
            }
            reSize();
        }

        @Override
        public void onClickItem(Integer event, int position) {

        }

        @Override
        public void onLongClickItem(Integer event, int position) {

        }

        // The last thumb only covers the remaining fraction of a second
        private void reSize(){
            if(viewType == 2){
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                // Duration 3500 with 90 px thumbs gives 90 * 500 / 1000 = 45 px.
                layoutParams.width = (int) (THUMB_WIDTH * (mDuration % 1000) / 1000f);
                root.setLayoutParams(layoutParams);
            }
        }
    }
}
