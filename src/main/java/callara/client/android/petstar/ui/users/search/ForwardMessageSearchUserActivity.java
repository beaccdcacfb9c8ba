/*
 * Shows a user search screen: a typed keyword starts a paged search request, and the results fill
 * a recycler list whose rows hand the chosen user to UserSelectUtil. Control runs from the search
 * box's onSearch to search(), which stores mKeyWord and asks the PageDataLoader for the first
 * page. The loader's callbacks issue UserController requests, and mGetUserByUserNameBeanListener
 * receives the results, fills the adapter and switches load-more on or off. mKeyWord is shared by
 * the request callbacks and by each row's getKeyword, and mLastController holds the single request
 * in flight.
 */
package callara.client.android.petstar.ui.users.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.users.adapteritem.SearchUserItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class ForwardMessageSearchUserActivity extends PetstarActivity {

	private SearchEditView mSearchEditView;
	private RecyclerView mRecyclerView;
	private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
	private UsersRecyclerAdapter mUsersRecyclerAdapter;
	
	/**
	 * Latest search request; each page callback and onClearDatas cancel it before doing anything
	 * else, so at most one request is registered here at a time.
	 */
	private Controller mLastController;
	/**
	 * Replaced in onSafeCreate by the "keyWord" intent extra, which is null when the extra is
	 * absent; TextUtils.isEmpty covers that case later.
	 */
	private String mKeyWord = "";

	/**
	 * A null activity is ignored and nothing starts; otherwise the caller receives the result
	 * under requestCode.
	 */
	public static void launchForResult(Activity activity, int requestCode, long messageModelId, String messagePreview) {
		if(activity != null) {
			Intent intent = new Intent(activity, ForwardMessageSearchUserActivity.class)
					.putExtra("messageModelId", messageModelId)
					.putExtra("messagePreview", messagePreview);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		setContentView(R.layout.activity_user_search);
		// A non-empty keyword from the intent is searched automatically in onSafePostCreate, after
		// the views and loader below exist.
		mKeyWord = getIntent().getStringExtra("keyWord");
		initTitleBar();
		LoadingView mLoadingView = findViewById(R.id.loadingView);
		mSearchEditView = findViewById(R.id.search_layout);
		mRecyclerView = findViewById(R.id.search_result_listview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.addItemDecoration(YCDecoration.divider());
		// With no item animator, setData and addDatas redraw rows without change animations.
		mRecyclerView.setItemAnimator(null);
		mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {

			@Override
			public void onSearch(String keyword) {
				search(keyword);
			}
			
			@Override
			public void onFinish() {
				finish();
			}

			@Override
			public void onClearDatas() {
				// The pending request is cancelled before the rows are cleared, then the list is
				// emptied.
				cancelController(mLastController);
				mUsersRecyclerAdapter.clearDatas();
			}

			@Override
			public void onAfterTextChanged(String s) {
				
			}
			
		});
		// The last constructor argument is fixed once here from the Wi-Fi state, 5 on Wi-Fi and 2
		// otherwise, and is not re-evaluated if the network changes.
		mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView,
				true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
			@Override
			protected void onLoadFirstPageData(final Listener<UserListBean> listener, boolean needCache, final long pageNextNo, final int pageNum, final int pageSize) {
				cancelController(mLastController);
				registController(mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, 0, pageNum, pageSize, listener));
			}

			@Override
			protected void onLoadNextPageData(Listener<UserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
				cancelController(mLastController);
				registController(mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, 0, pageNum, pageSize, listener));
			}
		};
		mSearchUsersPageDataLoader.setDepositLoadingView(mLoadingView);
		// Results reach the listener below, which owns all adapter updates and load-more
		// switching.
		mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);
		mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
		mRecyclerView.setAdapter(mUsersRecyclerAdapter);
	}
	
	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		if(!TextUtils.isEmpty(mKeyWord)) {
			mSearchEditView.search(mKeyWord);
		}
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
		if(null != mSearchUsersPageDataLoader){
			mSearchUsersPageDataLoader.release();
		}
	}

	@Override
	protected void onSafeDestroy() {
		super.onSafeDestroy();
		releaseCommonAdapter(mUsersRecyclerAdapter);
	}
	
	/**
	 * Back arrow goes through onBackPressed, so it follows the same clear-first rule as the system
	 * back key.
	 */
	private void initTitleBar(){
		TitleBar titleBar = findViewById(R.id.titleBar);
		titleBar.setLeftViewIsBack();
		titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
		titleBar.setRightViewIsGone();
		titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

			@Override
			public void onSafeClickNotFast(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * mKeyWord must be set before loadFirstPageData, because the loader's first-page callback
	 * reads it when building the request.
	 */
	private void search(String keyword) {
		KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
		mKeyWord = keyword;
		mSearchUsersPageDataLoader.loadFirstPageData(false);
	}

	private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {

		@Override
		public void onStart(Controller controller) {
			super.onStart(controller);
			// Only a first-page load shows the full loading view; later pages rely on the footer
			// row instead.
			if(mSearchUsersPageDataLoader.isLoadFirstData()){
				mSearchUsersPageDataLoader.setUILoading();
			}
		}

		@Override
		public void onCacheComplete(Controller controller, UserListBean result) {
			if(null != result){
				if(null != result.users){
					if(mSearchUsersPageDataLoader.isLoadFirstData()){
						mUsersRecyclerAdapter.setData(result.users);
					}
				}
				if(mSearchUsersPageDataLoader.isLoadMoreEnabled()){
					mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
					mUsersRecyclerAdapter.updateHeaderAndFooter();
				}
			}
		}

		@Override
		public void onNext(Controller controller, UserListBean result) {
			if(null != result){
				if(null != result.users){
					if(mSearchUsersPageDataLoader.isLoadFirstData()){
						mUsersRecyclerAdapter.setData(result.users);
					}else {
						mUsersRecyclerAdapter.addDatas(result.users);
					}
				}
				// Paging stops on an empty or missing user list or once the shown rows reach
				// result.count; for example, with count 45 and pages of 20, the totals 20 and 40
				// keep load-more on, and the third page reaching 45 turns it off.
				if(null == result.users || result.users.isEmpty() || (mUsersRecyclerAdapter.getDataCount() >= result.count)){
					if(mSearchUsersPageDataLoader.isLoadMoreEnabled()){
						mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
						mUsersRecyclerAdapter.updateHeaderAndFooter();
					}
				}else {
					if(!mSearchUsersPageDataLoader.isLoadMoreEnabled()){
						mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
						mUsersRecyclerAdapter.updateHeaderAndFooter();
					}
					//第一页数据不足一页时自动加载下一页数据，直到填充满一页或者无新数据加载为止
					if(mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()){
						mSearchUsersPageDataLoader.loadNextPageData();
					}
				}
			}
		}

		@Override
		public void onComplete(Controller controller) {
			// The no-data message appears only if every page left the list empty; the activity
			// check skips it once the screen is gone.
			if(null != getActivity() && mUsersRecyclerAdapter.isDataEmpty()){
				mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
			}
		}

		@Override
		public void onError(Controller controller, ClientException error) {
			// With no rows shown the whole page switches to the failure state; otherwise existing
			// rows stay and the error is only toasted.
			if(mUsersRecyclerAdapter.isDataEmpty()){
				mSearchUsersPageDataLoader.setUILoadFail(error.getDetail());
			}else{
				ToastUtils.show(getContext(), error.getDetail());
			}
		}
	};

	@Override
	public void onBackPressed() {
		// While results are listed, back is passed to the search view's cancel instead of leaving;
		// the screen closes only once the list is empty.
		if(mUsersRecyclerAdapter.isDataEmpty()){
			super.onBackPressed();
		}else{
			mSearchEditView.setOnCancle();
		}
	}
	
	/**
	 * Rows are built per view type from SearchUserItem; the footer depends on the loader's state.
	 */
	private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

		protected UsersRecyclerAdapter(List<UserBean> data) {
			super(data);
		}

		@Override
		public AdapterItem<UserBean> onCreateItem(int itemViewType) {
			// getKeyword reads mKeyWord at call time, so rows always see the latest searched
			// keyword.
			return new SearchUserItem() {
				@Override
				public void onClickItem(UserBean model, int position) {
					super.onClickItem(model, position);
					clickItem(model);
				}

				@Override
				public String getKeyword() {
					return mKeyWord;
				}

				@Override
				public void onClickIcon(UserBean model) {
					clickItem(model);
				}
			};
		}

		@Override
		public boolean hasFootView() {
			// The footer shows only while a further page is loading, load-more is enabled and at
			// least one row exists, so an empty first load shows no footer.
			return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSearchUsersPageDataLoader.isLoadingData();
		}

		@Override
		public AdapterFootItem onCreateFootItem() {
			return new LoadMoreFootItem(getActivity(), mRecyclerView);
		}
		
		/**
		 * Row clicks and icon clicks both end here, passing the user to UserSelectUtil with this
		 * activity and its dialog module.
		 */
		private void clickItem(UserBean user) {
			UserSelectUtil.handleUserSelect(getActivity(), getDialogModule(), user);
		}
	}
}
