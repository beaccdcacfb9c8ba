/*
 * Shows a two-column grid of moments fetched through MomentsController, and sends the user on to a
 * publishing screen for whichever moment they pick. The first load happens from onSafeCheckData,
 * asks for cached data, and only runs while the adapter is empty. A pull-to-refresh or a tap on
 * the failure tile reloads without the cache. One listener feeds both the cached and the network
 * result into MomentsRecyclerAdapter.setupAllModels, which rebuilds the whole list each time.
 * Choosing a moment reads the "type" extra set by launch, opens the matching publish activity and
 * then finishes this screen.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MomentCommonBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.article.publish.ArticlePublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentLabelModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentModel;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishPostMomentsListActivity extends PetstarActivity {
	
	private PullToRefreshView mPullToRefreshView;
	private RecyclerView mRecyclerView;
	private Controller mGetAllChannelController;
	
	private MomentsRecyclerAdapter mMomentsRecyclerAdapter;
	
	/**
	 * A null activity makes this a no-op. The type is stored under the "type" key, and onClickItem
	 * later acts on the values 1 and 2.
	 */
	public static void launch(Activity activity, int type) {
		if (activity != null) {
			activity.startActivity(
					new Intent(activity, PublishPostMomentsListActivity.class)
					.putExtra("type", type));
		}
	}

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		setContentView(R.layout.activity_moments_list);
		initTitleBar();
		initView();
	}

	@Override
	protected void onSafeCheckData() {
		super.onSafeCheckData();
		// The check skips the reload when the adapter already holds models, so coming back to a
		// filled screen does not fetch again.
		if (mMomentsRecyclerAdapter == null
				|| !mMomentsRecyclerAdapter.hasModels()) {
			loadData(true);
		}
	}
	
	public void loadData(boolean needCache) {
		// The earlier controller is handed to cancelController before the field is replaced, so
		// the field only ever tracks the latest request.
		cancelController(mGetAllChannelController);
		mGetAllChannelController = MomentsController.getInstance().getAllMomentsList(getLoginAccount(), needCache,
				getGetMomentListListener());
		registController(mGetAllChannelController);
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		// Any pending list request is cancelled when the screen is released.
		cancelController(mGetAllChannelController);
	}

	@Override
	public void onSafeDestroy() {
		super.onSafeDestroy();
		if (mRecyclerView != null) {
			// Clearing the adapter detaches it from the RecyclerView when the screen is destroyed.
			mRecyclerView.setAdapter(null);
		}
	}
	
	private void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(false);
			}
		});
		// The same span count goes to both the layout manager and the adapter, so the span size
		// lookup works out widths against the same two columns.
		int spanCount = 2;
		mMomentsRecyclerAdapter = new MomentsRecyclerAdapter();
		GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), spanCount);
		mMomentsRecyclerAdapter.setSpanCount(spanCount);
		layoutManager.setSpanSizeLookup(mMomentsRecyclerAdapter.getSpanSizeLookup());
		mRecyclerView = (RecyclerView)findViewById(R.id.moments_recycler_view);
		mRecyclerView.setLayoutManager(layoutManager);
		// With no item animator, the full list replacement in setupAllModels shows up without
		// change animations.
		mRecyclerView.setItemAnimator(null);
		mRecyclerView.setAdapter(mMomentsRecyclerAdapter);
	}
	
	private Listener<GetMomentsListBean> getGetMomentListListener() {
		return new Listener<GetMomentsListBean>() {

			@Override
			public void onCacheComplete(Controller controller,
					GetMomentsListBean result) {
				if (getActivity() == null
						|| mMomentsRecyclerAdapter == null) {
					return;
				}
				if (null != result) {
					// A cached result only fills the list; the end or empty footer and the end of
					// the refresh spinner are left to onNext.
					mMomentsRecyclerAdapter.setupAllModels(result);
				}
			}
			
			@Override
			public void onNext(Controller controller, GetMomentsListBean result) {
				if (getActivity() == null
						|| mMomentsRecyclerAdapter == null) {
					return;
				}
				if (null != result) {
					mMomentsRecyclerAdapter.setupAllModels(result);
					// A null or empty circles list shows the no-data message. Otherwise the end
					// footer is shown with a single-space text.
					if (null == result.circles || result.circles.isEmpty()) {
						mMomentsRecyclerAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
					} else {
						mMomentsRecyclerAdapter.setupLoadEnd(" ");
					}
					mPullToRefreshView.setRefreshComplete();
				}
			}
			
			@Override
			public void onError(Controller controller, ClientException error) {
				if (getActivity() == null
						|| mMomentsRecyclerAdapter == null) {
					return;
				}
				// With no items on screen, the failure tile shows the error, and tapping it
				// reloads through the LoadingModel set in the adapter constructor. If items are
				// already shown, the list stays and the error only appears as a toast.
				if (!mMomentsRecyclerAdapter.hasItemModel()) {
					mMomentsRecyclerAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
				} else {
					ToastUtils.show(getContext(), error.getDetail());
				}

				mPullToRefreshView.setRefreshFail();
			}
		};
	}
	
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_post));
		titleBar.setLeftViewIsBack();
		titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			
			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});
	}
	
	private class MomentsRecyclerAdapter extends YCEpoxyAdapter {
		
		private MomentLabelModel allLabelModel;
		private List<EpoxyModel<?>> allModels = new ArrayList<>();
		
		/**
		 * The loading model's failure click calls loadData(false), so a retry always skips the
		 * cache.
		 */
		private MomentsRecyclerAdapter() {
			super(new LoadingModel() {
				@Override
				public void onClickLoadFailItem() {
					loadData(false);
				}
			}, new LoadMoreModel());
		}
		
		/**
		 * Every call clears the existing item models first, so a network result replaces the
		 * cached one instead of being appended. A null or empty result leaves the list empty.
		 * Otherwise the list gets one label header followed by one MomentModel per circle, in
		 * result order.
		 */
		private void setupAllModels(GetMomentsListBean result) {
			clearAllItemModel();
			allModels.clear();
			if (result == null || result.circles == null 
					|| result.circles.isEmpty()) {
				return;
			}
			String content = PetStringUtil.getString(R.string.publish_post_moments_title);
			allLabelModel = new MomentLabelModel(content);
			allLabelModel.needShowLine(false);
			addItemModel(allLabelModel);
			for (MomentCommonBean momentCommonBean : result.circles) {
				MomentModel momentModel = new MomentModel(momentCommonBean) {
					
					@Override
					public void onClickItem(MomentCommonBean momentBean) {
						// Only circles with circleType 1 react. Type 1 opens the post publisher,
						// type 2 opens the article publisher, and any other type, including the
						// missing-extra default of -1, just closes the screen.
						if (getIntent() == null || momentBean == null) return;

						if (momentBean.circle != null && momentBean.circle.circleType == 1) {
							int type = getIntent().getIntExtra("type", -1);
							if (type == 1) { //发布动态
								MomentPostPublishActivity.launchFromMoment(getActivity(), momentBean.circle.id);
								UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_PUBLISH_POST_CHOICE_MOMENTS_CLICK, momentBean.circle.id);
							} else if (type == 2) { //发布文章
								ArticlePublishActivity.launchFromMoment(getActivity(), momentBean.circle.id);
								UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_PUBLISH_ARTICLE_CHOICE_MOMENTS_CLICK, momentBean.circle.id);
							}
							finish();
						}
					}
				};
				// The moment models are collected first and then added in one call after the
				// header.
				allModels.add(momentModel);
			}
			addItemModels(allModels);
		}
	}
	
}
