/*
 * Shows a horizontal strip of tags in a RecyclerView where one tag can be selected, with an arrow
 * image hinting that more tags lie off to the right. Data arrives through setup. The selection
 * changes either by a tap on an item or by choiceItem; both paths store the chosen tag id, rebind
 * all items, scroll the choice into view and then show or hide the arrow. The arrow only changes
 * when the estimated total width of the items exceeds the screen width, and it slides in or out
 * through two animators, each of which cancels the other. Touches, taps and data changes are
 * reported to the single OnClickTagListener, if one is set.
 */
package callara.client.android.petstar.ui.dynamic.moments.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.TagBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.anim.AnimatorUtil;
import callara.client.android.petstar.ui.dynamic.moments.adapteritem.MomentPostTagItem;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

/**
 * 以recycleview为基础
 */
public class MomentPostHorizonTagView extends RelativeLayout {

	private LayoutInflater mLayoutInflater;
	private RecyclerView mRecyclerView;
	private TagAdapter mTagAdapter;
	private ControllerUtils mControllerUtils;
	private Controller mGetTagController;
	private ImageView mArrorImg;
	private ObjectAnimator mLefInAnim, mRightOutAnim;
	
	/**
	 * Id of the selected tag; it starts at 0, so a tag whose tagId is 0 is drawn as selected until
	 * another tag is chosen.
	 */
	private int mTagType = 0;
	private OnClickTagListener mOnClickTagListener;
	/**
	 * Cached estimate of the summed item width in pixels; while it is 0 canScrollHorizontally
	 * measures again, and once it is positive it is reused as is.
	 */
	private int mRecyclerViewAllChildWidth = 0;
	public MomentPostHorizonTagView(Context context) {
		super(context);
		initView();
	}

	public MomentPostHorizonTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MomentPostHorizonTagView(Context context, AttributeSet attrs, int defStyleAttr, LayoutInflater layoutInflater) {
		super(context, attrs, defStyleAttr);
		mLayoutInflater = layoutInflater;
		initView();

	}

	public MomentPostHorizonTagView(Context context, AttributeSet attrs, LayoutInflater layoutInflater) {
		super(context, attrs);
		mLayoutInflater = layoutInflater;
		initView();
	}

	public MomentPostHorizonTagView(Context context, LayoutInflater layoutInflater) {
		super(context);
		mLayoutInflater = layoutInflater;
		initView();
	}

	private void initView() {
		// Constructors that receive an inflater set it before calling this, so only the others
		// fall back to one built from the context.
		if (mLayoutInflater == null) {
			mLayoutInflater = LayoutInflater.from(getContext());
		}
		mLayoutInflater.inflate(R.layout.layout_horizon_tag, this);
		mArrorImg = (ImageView)findViewById(R.id.img_arror);
		// The arrow takes the current skin's drawable when one exists and otherwise keeps whatever
		// the layout gave it.
		Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_arror_right_blue");
		if(drawable != null){
			mArrorImg.setImageDrawable(drawable);
		}
		mRecyclerView = (RecyclerView) findViewById(R.id.horizontal_view);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		mTagAdapter = new TagAdapter(null);
		mRecyclerView.setAdapter(mTagAdapter);
		mRecyclerView.requestDisallowInterceptTouchEvent(true);
		// Reports a touch start or drag as onTouchView(true) and a lift or cancel as
		// onTouchView(false); returning false leaves the event to the RecyclerView, so scrolling
		// and item clicks still work.
		mRecyclerView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent e) {
				if (e != null) {
					int action = MotionEventCompat.getActionMasked(e);
					if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
						if (mOnClickTagListener != null) {
							mOnClickTagListener.onTouchView(true);
						}
					} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
						if (mOnClickTagListener != null) {
							mOnClickTagListener.onTouchView(false);
						}
					}
				}
				return false;
			}
		});
		mRecyclerView.addOnScrollListener(mOnScrollListener);
	}

	/**
	 * 当前recycleview的子项总宽度是否超出屏幕宽度
	 */
	private boolean canScrollHorizontally(){
		// Without a view, an adapter or data there is nothing to scroll, so the arrow logic treats
		// the strip as fitting on screen.
		if(mRecyclerView == null || mTagAdapter == null || mTagAdapter.isDataEmpty()){
			return false;
		}
		try {
			if(mRecyclerViewAllChildWidth > 0){
				return mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext()) ? true : false;
			}
			// The total is estimated as the first laid-out child's decorated width times the item
			// count. For example, 8 tags of 150 px give 1200 px, which counts as scrollable on a
			// 1080 px wide screen. If no child is laid out yet, the width stays 0 and the next
			// call measures again.
			View itemView = mRecyclerView.getLayoutManager().getChildAt(0);
			int childWidth = 0;
			if(itemView != null){
				childWidth = mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(itemView);
				LogUtils.e("CAN SCROOL HORIZONTALLY  childWidth : "+childWidth);
			}
			int recycleChildWidth = mTagAdapter.getDataCount() * childWidth;
			mRecyclerViewAllChildWidth = recycleChildWidth;
			LogUtils.e("CAN SCROOL HORIZONTALLY : "+recycleChildWidth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
	}

	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Once scrolling settles, the arrow slides back in unless the last tag is fully
			// visible; with 10 tags it returns when item 7 is the last fully visible one, and it
			// is left as it is when item 9 is.
			if(!canScrollHorizontally()){
				mArrorImg.setVisibility(GONE);
			}else{
				LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
				int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
				LogUtils.e("horizonTagView : "+lastVisiblePosition);
				if(lastVisiblePosition < mTagAdapter.getDataCount() - 1){
					leftInAnim();
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if(!canScrollHorizontally()){
				mArrorImg.setVisibility(GONE);
			}else{
				// A scroll of more than 2 px toward later items while the arrow shows slides it
				// out, so small jitters and scrolls back toward the start leave it in place.
				if(mArrorImg.getVisibility() == VISIBLE && dx > 2){
					rightOutAnim();
				}
			}

		}
	};

	/**
	 * 箭头从左边滑入
	 */
	private void leftInAnim(){
		// Cancelling the opposite animation first keeps the two from driving the arrow at the same
		// time.
		if(mRightOutAnim != null){
			mRightOutAnim.cancel();
		}
		mArrorImg.setVisibility(VISIBLE);
		// The first call only obtains the animator from AnimatorUtil; later calls start it here
		// unless it is already running.
		if(mLefInAnim == null){
			mLefInAnim = AnimatorUtil.getLeftInAnimator(mArrorImg);
		}else{
			if(!mLefInAnim.isRunning()){
				mLefInAnim.start();
			}
		}
	}

	/**
	 * 箭头向右滑出
	 */
	private void rightOutAnim(){
		if(mLefInAnim != null){
			mLefInAnim.cancel();
		}
		// Same create-once pattern as leftInAnim: the animator is kept and restarted on later
		// calls.
		if(mRightOutAnim == null){
			mRightOutAnim = AnimatorUtil.getRightOutAnimator(mArrorImg);
		}else{
			if(!mRightOutAnim.isRunning()){
				mRightOutAnim.start();
			}
		}

	}

	public void onCheckData(boolean force) {
		if (!mTagAdapter.isDataEmpty() && force) {
		}
	}

	/**
	 * Releases the adapter, drops controller listeners and detaches the scroll listener, so the
	 * arrow no longer reacts to scrolling.
	 */
	public void release() {
		if (mTagAdapter != null) {
			mTagAdapter.release();
		}

		if (mControllerUtils != null) {
			mControllerUtils.clearAllControllerListener();
			mControllerUtils = null;
		}

		if (mRecyclerView != null) {
			mRecyclerView.removeOnScrollListener(mOnScrollListener);
		}
	}

	public void resetView() {
		// Setting the same adapter again makes the RecyclerView rebind every item, and the arrow
		// drawable is reloaded so a skin change takes effect.
		mRecyclerView.setAdapter(mTagAdapter);
		if(mArrorImg != null){
			Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_arror_right_blue");
			if (drawable != null) {
				mArrorImg.setImageDrawable(drawable);
			}
		}
	}

	private class TagAdapter extends CommonRcvAdapter<TagBean> {

		protected TagAdapter(List<TagBean> data) {
			super(data);
		}

		@Override
		public AdapterItem<TagBean> onCreateItem(int type) {
			return new MomentPostTagItem() {
				@Override
				public void onUpdateViews(TagBean model, int position) {
					super.onUpdateViews(model, position);
					// An item is drawn selected exactly when its tagId matches mTagType, which is
					// why every item is rebound after each selection change.
					tvTag.setSelected(model.tagId == mTagType);
				}

				@Override
				public void onClickItem(TagBean model, int position) {
					super.onClickItem(model, position);
					// Tapping the tag that is already selected does nothing, so the listener only
					// hears about real changes.
					if (model != null && mTagType != model.tagId) {
						mTagType = model.tagId;
						TagAdapter.this.notifyDataSetChanged();
						scrollToSelPosition(position);
						if (mOnClickTagListener != null) {
							mOnClickTagListener.onClickItem(position, model);
						}

						// The arrow is kept for any choice before the last two items and hidden
						// for the last two; with 10 tags, positions 0 to 7 bring it in if hidden,
						// and positions 8 and 9 send it out if shown.
						if(canScrollHorizontally()){
							if(position < mTagAdapter.getDataCount() - 2){
								if(mArrorImg.getVisibility() == GONE){
									leftInAnim();
								}
							}else{
								if(mArrorImg.getVisibility() == VISIBLE){
									rightOutAnim();
								}
							}
						}
					}
				}
			};
		}
	}
	
	/**
	 * Selects a tag by id rather than by position; if no item has that id, nothing is highlighted
	 * and the strip scrolls to position 0.
	 */
	public void choiceItem(int tagId){
		mTagType = tagId;
		mTagAdapter.notifyDataSetChanged();
		int selPosition = 0;
		List<TagBean> list = mTagAdapter.getData();
		// The loop does not stop on a match, so with duplicate ids the last match wins.
		for (int i=0; i<list.size(); i++) {
			if(list.get(i).tagId == tagId){
				selPosition = i;
			}
		}
		scrollToSelPosition(selPosition);
		if(canScrollHorizontally()){
			if(selPosition < mTagAdapter.getDataCount() - 2){
				if(mArrorImg.getVisibility() == GONE){
					leftInAnim();
				}
			}else{
				if(mArrorImg.getVisibility() == VISIBLE){
					rightOutAnim();
				}
			}
		}
	}
	
	private void scrollToSelPosition(int position) {
		int scrollPosition = position;
		// For an item in the middle, scrolling goes one step past it, away from the centre of the
		// visible range, so a neighbour becomes visible too. With items 2 to 6 fully visible the
		// centre is 4; choosing 5 scrolls to 6, and choosing 3 scrolls to 2. The first and last
		// items are scrolled to directly.
		if(position != 0 && position != mTagAdapter.getDataCount()-1){
			LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
			int firstVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
			int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
			int centerVisiblePosition = (lastVisiblePosition + firstVisiblePosition) / 2;
			if (position > centerVisiblePosition) {
				scrollPosition = position + 1;
			}else{
				scrollPosition = position - 1;
			}
		}
		mRecyclerView.getLayoutManager().scrollToPosition(scrollPosition);
	}
	
    public void setup(List<TagBean> result){
		// Null or empty results are ignored, and the current tags stay on screen.
		if (result == null || result.isEmpty()) {
			return;
		}
		mTagAdapter.setData(result);
        // The arrow is shown at once without animation; only later scroll callbacks and selections
        // hide it again.
        mArrorImg.setVisibility(VISIBLE);
        if (mOnClickTagListener != null) {
            mOnClickTagListener.onUpdateDate();
        }
    }
    
    public void setOnClickTagListener(OnClickTagListener onClickTagListener) {
        mOnClickTagListener = onClickTagListener;
    }
    
    /**
     * onClickItem fires after a tap selects a new tag, onTouchView fires with true while a finger
     * is down or moving on the strip and with false on lift or cancel, and onUpdateDate fires
     * after setup stores new data.
     */
    public interface OnClickTagListener {
        public void onClickItem(int position, TagBean tag);
        public void onTouchView(boolean isIntercept);
        public void onUpdateDate();
    }
}
