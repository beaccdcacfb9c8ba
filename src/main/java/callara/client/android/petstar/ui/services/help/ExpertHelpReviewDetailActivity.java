/*
 * Shows one review on an expert help post together with its paged replies, and lets the user
 * reply, copy, delete, accept or mark the review useful. A launch overload puts the ids, and
 * sometimes the beans, into the intent. onSafeCreate reads them and builds the list, the input bar
 * and a PageDataLoader. onSafeCheckData calls getHelpReviewInfo, whose listener stores the help
 * and review beans, redraws the head item and starts the first reply page; the reply-list listener
 * then fills the adapter and switches load-more on or off. mExpertHelpBean and
 * mExpertHelpReviewBean are shared by the head item, the input listener and finish, which hands
 * them back to the caller as the result.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpReviewReplyItem;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

/**
 * 宠物医生回复详情
 */

public class ExpertHelpReviewDetailActivity extends PetstarActivity {
	/**
	 * Intent key for the flag that decides whether the title bar shows the button leading to the
	 * help detail; only the id-based launch overload sets it.
	 */
	private static final String IS_SHOW_RIGHT_BUTTON = "isShowRightButton";
	
	public static final int REQUESTCODE_FROM_HELP_DETAIL = 0x151;
	
	/**
	 * Result extra keys that finish writes, so the caller can read back the updated review, the
	 * help bean and the delete flag.
	 */
	public static final String  EXPERT_HELP_BEAN = "ExpertHelpBean";
	public static final String  EXPERT_HELP_REVIEW_BEAN = "ExpertHelpReviewBean";
	public static final String IS_DELETE_REVIEW = "isDileteReview";
	
	/**
	 * Read with a default of true, so an intent without this extra acts as if opened from the help
	 * detail; it decides whether a deleted review closes the page or shows a dialog.
	 */
	private boolean mIsLaunchFromHelpDetail;
	
	/**
	 * Stays -1 when the extra is absent, and onSafeCreate then finishes before any view is built.
	 */
	private long mHelpId;
	
	private long mHelpReviewId;
	
	/**
	 * Either passed in by the bean-based launch or filled by getHelpReviewInfo; each successful
	 * info response replaces it.
	 */
	private ExpertHelpBean mExpertHelpBean;
	
	/**
	 * Set to null by the info listener when the review is gone, which makes the head item skip
	 * rendering and blocks sending replies.
	 */
	private ExpertHelpReviewBean mExpertHelpReviewBean;
	
	private boolean mIsShowRightButton;
	
	private RecyclerView mRecyclerView;
	
	private LoadingView mLoadingView;
	
	/**
	 * Created once in onSafeCreate and returned by the adapter as its head row, so every
	 * onUpdateViews call redraws the same view.
	 */
	private ExpertHelpReviewHeadItem mExpertHelpReviewHeadItem;
	
	/**
	 * Holds the in-flight reply page request so a new page request can cancel the previous one
	 * first.
	 */
	private Controller mLastPostReviewsController;
	
	private PageDataLoader<GetExpertHelpReviewReplyListBean> mPostReviewsPageDataLoader;
	
	private PostReviewReplyAdapter mPostReviewReplyAdapter;
	
	private CommentInputBar mCommentInputBar;
	
	private Controller mLastAcceptReviewController;

	/**
	 * When true, onSafePostCreate opens the input bar aimed at the review right after the page is
	 * shown.
	 */
	private boolean mIsShowKeyboard;

	/**
	 * Holds the in-flight info request; getHelpReviewInfo cancels it before each new call, so only
	 * the newest listener gets results.
	 */
	private Controller mLastReviewInfoController;

	/**
	 * Set only after the server confirms the review was deleted, which makes finish return the
	 * delete result instead of the updated bean.
	 */
	private boolean mIsDeleteToFinish;

	/**
	 * Becomes true on the first successful reply-list response, even an empty one; finish returns
	 * the updated review only once this is set.
	 */
	public boolean mIsLoadReplyList;
	
	/**
	 * Opens the page from ids alone; the beans are fetched later and no result is expected back.
	 */
	public static void launch(Activity activity, long helpId, long helpReviewId, boolean isShowDetailButton, boolean isLaunchFromHelpDetail) {
		if(activity != null) {
			activity.startActivity(new Intent(activity, ExpertHelpReviewDetailActivity.class)
					.putExtra("isLaunchFromHelpDetail", isLaunchFromHelpDetail)
					.putExtra("helpReviewId", helpReviewId)
					.putExtra("helpId", helpId)
					.putExtra(IS_SHOW_RIGHT_BUTTON, isShowDetailButton));
		}
	}
	
	/**
	 * Opens the page with both beans so the head can render at once, and starts for result so
	 * finish can return the updated beans; both beans must be non-null because their ids are read
	 * here.
	 */
	public static void launch(Activity activity, ExpertHelpBean expertHelpBean, ExpertHelpReviewBean expertHelpReviewBean, boolean isShowKeyboard, int requestCode, boolean isLaunchFromHelpDetail) {
		if(activity != null) {
			activity.startActivityForResult(new Intent(activity, ExpertHelpReviewDetailActivity.class)
					.putExtra("isLaunchFromHelpDetail", isLaunchFromHelpDetail)
					.putExtra("helpReviewId", expertHelpReviewBean.id)
					.putExtra("helpId", expertHelpBean.id)
					.putExtra("expertHelp", expertHelpBean)
					.putExtra("helpReview", expertHelpReviewBean)
					.putExtra("isShowKeyboard", isShowKeyboard), requestCode);
		}
	}

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Missing ids become -1, and the check below rejects any negative value.
		mHelpId = intent.getLongExtra("helpId", -1);
		mIsLaunchFromHelpDetail = intent.getBooleanExtra("isLaunchFromHelpDetail", true);
		mHelpReviewId = intent.getLongExtra("helpReviewId", -1);
		mExpertHelpBean = (ExpertHelpBean) intent.getSerializableExtra("expertHelp");
		mExpertHelpReviewBean = (ExpertHelpReviewBean) intent.getSerializableExtra("helpReview");
		mIsShowRightButton = intent.getBooleanExtra(IS_SHOW_RIGHT_BUTTON, false);
		mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);
		// Finishing before setContentView means none of the views, the loader or the input bar
		// exist, which the null checks in onSafeRelease cover.
		if((mHelpReviewId < 0) || mHelpId < 0) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_expert_help_review_detail);

		initTitleBar();

		mLoadingView = (LoadingView) findViewById(R.id.loadingView);

		mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// Removing the item animator makes removeData and updateItem redraw rows directly without
		// change animations.
		mRecyclerView.setItemAnimator(null);

		// Must exist before the adapter is created, because onCreateHeadItem returns this
		// instance.
		mExpertHelpReviewHeadItem = new ExpertHelpReviewHeadItem(getActivity(), mRecyclerView);

		mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
		// The same limit of 500 is checked again in onInputMessage before sending.
		mCommentInputBar.setMaxLength(500);
		mCommentInputBar.listenKeyBoard();
		
		// setListener uses mCommentInputBar, so it has to run after the bar is found above.
		setListener();

		PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		// Pull-to-refresh reloads the review info without cache; the reply list reloads only
		// through the info listener.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getHelpReviewInfo(false);
			}
		});

		// Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise.
		mPostReviewsPageDataLoader = new PageDataLoader<GetExpertHelpReviewReplyListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

			@Override
			protected void onLoadFirstPageData(Listener<GetExpertHelpReviewReplyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
				// Cancelling the previous request keeps a late response from an older page from
				// reaching the shared listener.
				cancelController(mLastPostReviewsController);
				mLastPostReviewsController = ExpertHelpController.getInstance().getHelpReviewReptyList(getLoginAccount(), needCache, mHelpReviewId, pageNextNo, pageSize, listener);
			}

			@Override
			protected void onLoadNextPageData(Listener<GetExpertHelpReviewReplyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
				cancelController(mLastPostReviewsController);
				// Later pages always skip the cache, unlike the first page, which takes needCache
				// from the caller.
				mLastPostReviewsController = ExpertHelpController.getInstance().getHelpReviewReptyList(getLoginAccount(), false, mHelpReviewId, pageNextNo, pageSize, listener);
			}

		};
		mPostReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
		// Results of both first and next pages go to this delegate, which decides between
		// replacing and appending data.
		mPostReviewsPageDataLoader.setDelegateLoadListener(getExpertHelpReviewReptyListListener());

		// Starts with no data, so only the head row is shown until the first page arrives.
		mPostReviewReplyAdapter = new PostReviewReplyAdapter(null);
		mRecyclerView.setAdapter(mPostReviewReplyAdapter);
	}

	/**
	 * Reply list adapter whose first row is always the review head item and whose footer is a
	 * load-more spinner.
	 */
	public class PostReviewReplyAdapter extends CommonRcvAdapter<ExpertHelpReviewReplyBean> {

		protected PostReviewReplyAdapter(List<ExpertHelpReviewReplyBean> data) {
			super(data);
		}

		@Override
		public boolean hasHeadView() {
			return true;
		}
		
		@Override
		public AdapterHeadItem onCreateHeadItem() {
			return mExpertHelpReviewHeadItem;
		}

		@Override
		public AdapterItem<ExpertHelpReviewReplyBean> onCreateItem(int viewType) {
			return new ExpertHelpReviewReplyItem() {

				@Override
				public ExpertHelpBean getExpertHelpBean() {
					return mExpertHelpBean;
				}
				@Override
				public boolean isLastItem() {
					// Compares the row's position with the last data index; with 3 replies only
					// position 2 is the last item.
					return position == PostReviewReplyAdapter.this.getDataCount() - 1;
				}

				@Override
				public void onClickUser(ExpertHelpReviewReplyBean review, UserBean user) {
					onClickToSpace(false, user);
				}

				@Override
				public void onClickItem(final ExpertHelpReviewReplyBean review, int position) {
					// Visitors are stopped before any action sheet or input bar appears.
					if(InterceptUtils.interceptVistor()) {
						return;
					}
					
					// The author of a reply gets a delete sheet; anyone else taps to answer that
					// reply.
					if(getLoginAccount().getUid() == review.user.uid) { //属于自己的回复
						ActionSheet.createBuilder(ExpertHelpReviewDetailActivity.this, getSupportFragmentManager())
							.setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
							.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
							.setCancelableOnTouchOutside(true)
							.setListener(new ActionSheet.ActionSheetListener() {
								
								@Override
								public void onOtherButtonClick(ActionSheet actionSheet, int index) {
									// Index 0 is the sheet's only other button. The delete request
									// has no listener, so the reply is removed locally at once:
									// the matching id is found, replyCount drops by one and
									// replyList is synced to the adapter data.
									if(index == 0 && null != mExpertHelpReviewBean) {
										ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), review.id, null);
										int count = mPostReviewReplyAdapter.getData().size();
										List<ExpertHelpReviewReplyBean> data = mPostReviewReplyAdapter.getData();
										for(int i = 0; i < count; i++) {
											ExpertHelpReviewReplyBean bean = data.get(i);
											if(bean.id == review.id) {
												mExpertHelpReviewBean.replyCount = mExpertHelpReviewBean.replyCount - 1;
												mPostReviewReplyAdapter.removeData(i);
												mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
												return;
											}
										}
									}
								}
								
								@Override
								public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
									
								}
							})
							.show();
					} else {
						boolean isShowInputBar = true;
						if(null != mExpertHelpReviewBean 
								&& null != mExpertHelpReviewBean.user 
								&& null != mExpertHelpBean 
								&& null != mExpertHelpBean.user) {
							// Same rule as the head's reply button: a review from an expert, a
							// professional or a special user may be answered only by its author or
							// the help owner.
							boolean isFloorHost = false;//当前这条评论是否来自专家或官方用户
							if(mExpertHelpReviewBean.isExpert == 1
									|| mExpertHelpReviewBean.user.isProfessional()
									|| UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid)) {
								isFloorHost = true;
							}
							
							Account account = getLoginAccount();
							boolean isParticipation = false;//当前用户是否该楼层的参与者或者楼主
							if(mExpertHelpReviewBean.user.uid == account.getUid()
									|| mExpertHelpBean.user.uid == account.getUid()) {
								isParticipation = true;
							}
							// Example: the review is by a professional, the current user owns
							// neither the help nor the review, so isFloorHost is true,
							// isParticipation is false and no input bar opens.
							if(isFloorHost && !isParticipation) {
								//只有楼层的参与者或者楼主才可以回复专家和官方与官方互动的求助帖评论
								isShowInputBar = false;
							}
						}
						
						if(isShowInputBar) {
							// Passing the tapped reply makes the listener use type 2 with that
							// reply's id and user as the target.
							mCommentInputBar.init(new CustomCommentInputBarChangeListener(review), String.format(PetStringUtil.getString(R.string.receive_format), review.user.getDisplayName()));
							mCommentInputBar.showInputKeyBoard();
						}
					}

				}

				@Override
				public void onLongClickItem(final ExpertHelpReviewReplyBean review, int position) {
					// Long press offers copy and delete for one's own reply, and copy only for
					// others.
					if(getLoginAccount().getUid() == review.user.uid) {//属于自己的回复
						new DraviDorDialogBuilder(getActivity())
							.items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)})
							.itemsCallback(new MaterialDialog.ListCallback() {
								@Override
								public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
									// Item 0 copies the reply text, item 1 deletes it with the
									// same local removal as the action sheet.
									if (i == 0) {
										Helper.setPrimaryClip(BaseApplication.app, review.content);
									} else if (i == 1) {
										if(null != mExpertHelpReviewBean) {
											ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), review.id, null);
											int count = mPostReviewReplyAdapter.getData().size();
											List<ExpertHelpReviewReplyBean> data = mPostReviewReplyAdapter.getData();
											for(int j = 0; j < count; j++) {
												ExpertHelpReviewReplyBean bean = data.get(j);
												if(bean.id == review.id) {
													mExpertHelpReviewBean.replyCount = mExpertHelpReviewBean.replyCount - 1;
													mPostReviewReplyAdapter.removeData(j);
													mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
													return;
												}
											}
										}
									}
								}
							}).show();
					} else {//不属于自己的回复
						new DraviDorDialogBuilder(getActivity())
							.items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
							.itemsCallback(new MaterialDialog.ListCallback() {
								@Override
								public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
									Helper.setPrimaryClip(BaseApplication.app, review.content);
								}
							}).show();
					}
				}
			};
		}

		@Override
		public boolean hasFootView() {
			// The footer shows only while load-more is on, at least one reply is listed and a page
			// request is running.
			return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
		}

		@Override
		public AdapterFootItem onCreateFootItem() {
			return new LoadMoreFootItem(getActivity(), mRecyclerView);
		}

	}

	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		if(null != mExpertHelpReviewBean) {
			mExpertHelpReviewHeadItem.onUpdateViews();
		}
		if(mIsShowKeyboard) {
			// Opens the input bar aimed at the review, with the same visitor check as tapping the
			// reply button.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onClickReviewView();
				}
			}, 200);
		}
		// Fetches the user's professional profile when it is not cached, because onInputMessage
		// uses it to pick the author shown on a new reply.
		ProfessionalBean professionalBean = ProfessionalController.getInstance().getProfessionalBean(getLoginAccount());
		if(null == professionalBean) {
			//请求专家信息
			ProfessionalController.getInstance().getProfessionalDetail(getLoginAccount(), true, getLoginAccount().getUid(), null);
		}
	}

	@Override
	protected void onSafeCheckData() {
		super.onSafeCheckData();
		// Requests info only when no replies are listed and no page is loading, so a page that
		// already has data is not refetched.
		if(mPostReviewReplyAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
			getHelpReviewInfo(true);
		}
	}

	/**
	 * Loads the help and the review, then starts the first reply page; needCache is also passed to
	 * that first page load.
	 */
	private void getHelpReviewInfo(boolean needCache) {
		cancelController(mLastReviewInfoController);
		mLastReviewInfoController = ExpertHelpController.getInstance().getHelpReviewInfo(getLoginAccount(), needCache, mHelpReviewId, mHelpId, new Listener<GetHelpReviewInfoBean>() {

			// Per-request flag so the cache callback and the network callback together start the
			// first reply page only once; if the cache succeeds, onNext only refreshes the beans.
			boolean isGetFirstPagedata = false;

			@Override
			public void onCacheComplete(Controller controller, GetHelpReviewInfoBean result) {
				if(null != result.help && null != result.review) {
					mExpertHelpBean = result.help;
					mExpertHelpReviewBean = result.review;
					mExpertHelpReviewHeadItem.onUpdateViews();
					if (!isGetFirstPagedata) {
						isGetFirstPagedata = true;
						mPostReviewsPageDataLoader.loadFirstPageData(needCache);
					}
				}
			}

			@Override
			public void onCacheFail(Controller controller) {
				// The loading view appears only when there is no review to show yet.
				if (null == mExpertHelpReviewBean) {
					mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
				}
			}

			@Override
			public void onNext(Controller controller, GetHelpReviewInfoBean result) {
				mLoadingView.setLoading(false);
				// A missing help always closes the page; a missing review closes it only when
				// opened from the help detail, otherwise the dialog below is shown.
				if(null == result.help || (null == result.review && mIsLaunchFromHelpDetail)) {
					//帖子被删除提示并返回上一页
					ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
					finish();
					return;
				}
				if(null == result.review) {
					//评论被删除
					mExpertHelpBean = result.help;
					// Clearing the review makes onUpdateViews skip the head and stops sending
					// replies, since both check this bean.
					mExpertHelpReviewBean = null;
					mExpertHelpReviewHeadItem.onUpdateViews();
					showDelReviewDialog();//评论被删除提示框
					return;
				}
				
				mExpertHelpBean = result.help;
				mExpertHelpReviewBean = result.review;
				mExpertHelpReviewHeadItem.onUpdateViews();
				if (!isGetFirstPagedata) {
					isGetFirstPagedata = true;
					mPostReviewsPageDataLoader.loadFirstPageData(needCache);
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				// With nothing on screen the error fills the page with a retry that repeats this
				// call; with content already shown only a toast appears.
				if(null == mExpertHelpBean && null ==  mExpertHelpReviewBean) {
					mLoadingView.setLoadFailVisible(error.getDetail());
					mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
						@Override
						public void onClickFailView() {
							getHelpReviewInfo(needCache);
						}
					});
				} else {
					ToastUtils.show(getContext(), error.getDetail());
				}
			}
		});
	}
	/**
	 * 显示评论被删除的提示框
	 */
	private void showDelReviewDialog() {
		// The first button opens the help detail for mExpertHelpBean and closes this page; the
		// second only closes it.
		getDialogModule().showTwoBtnDialog(
				PetStringUtil.getString(R.string.pet_text_1307), 
				PetStringUtil.getString(R.string.pet_text_254), 
				PetStringUtil.getString(R.string.pet_text_965), 
				new MaterialDialog.SingleButtonCallback(){
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						//跳转到该求助帖详情
						if(mExpertHelpBean != null){
							ExpertHelpDetailActivity.launch(getActivity(), mExpertHelpBean.id);
							finish();
						}
					}
				}, 
				new MaterialDialog.SingleButtonCallback(){
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						//返回到上一页
						finish();
					}
			   }
			);
	}

	/**
	 * Shared listener for first and next reply pages; isLoadFirstData tells it whether to replace
	 * or append.
	 */
	private Listener<GetExpertHelpReviewReplyListBean> getExpertHelpReviewReptyListListener() {
		return new Listener<GetExpertHelpReviewReplyListBean>() {

			@Override
			public void onCacheComplete(Controller controller, GetExpertHelpReviewReplyListBean result) {
				if (null != result) {
					if (mPostReviewsPageDataLoader.isLoadFirstData()) {
						// Cached first-page replies replace the list; cached later pages append.
						mPostReviewReplyAdapter.setData(result.replyList);
					} else {
						mPostReviewReplyAdapter.addDatas(result.replyList);
					}
				}
			}

			@Override
			public void onNext(Controller controller, GetExpertHelpReviewReplyListBean result) {
				if(null != result) {
					mIsLoadReplyList = true;
					if(null != result.replyList && !result.replyList.isEmpty()) {
						if(mPostReviewsPageDataLoader.isLoadFirstData()) {
							mPostReviewReplyAdapter.setData(result.replyList);
						} else {
							mPostReviewReplyAdapter.addDatas(result.replyList);
						}
					}
					// Load-more turns off when a page is empty or the list holds the total count;
					// with count 25, pages of 20 and 5 give 25 rows and turn it off. The header
					// and footer refresh only when the flag changes.
					if(null == result.replyList 
							|| result.replyList.isEmpty()
							|| mPostReviewReplyAdapter.getDataCount() >= result.count) {
						if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
							mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
							mPostReviewReplyAdapter.updateHeaderAndFooter();
						}
					} else {
						if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
							mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
							mPostReviewReplyAdapter.updateHeaderAndFooter();
						}
						// A short first page with more replies left triggers the next page at
						// once; with page size 20, 15 rows and a count of 40, the next page is
						// requested.
						if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewReplyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
							mPostReviewsPageDataLoader.loadNextPageData();
						}
					}
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				ToastUtils.show(getContext(), error.getDetail());
			}
		};
	}

	private void setListener() {
		// Touching the mask closes the input bar and consumes the touch, so the list below does
		// not react to it.
		findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCommentInputBar.hideAll();
				return true;
			}
		});
		mCommentInputBar.requestInputFocus();
		// The default target is the review itself, type 1, with no @ user.
		mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
	}
	
	/**
	 * Holds the target of a reply: type 1 answers the review, type 2 answers one reply, with that
	 * reply's id and user.
	 */
	private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
		int type;//1:回复评论 2:回复楼层中的回复
		long atUid; //@用户
		long replyId;//回复Id
		UserBean atUser;//AT用户信息
		/**
		 * A null review, or one whose id is not positive, keeps type 1 with atUid and replyId at
		 * 0.
		 */
		public CustomCommentInputBarChangeListener(final ExpertHelpReviewReplyBean review) {
			type = 1;
			atUid = 0;
			replyId = 0;
			if(null != review && review.id > 0L) {
				type = 2;
				replyId = review.id;
				atUser = review.user;
				// A reply without a user still becomes type 2, but with atUid 0.
				atUid = null != atUser ? atUser.uid : 0;
			}
		}

		@Override
		public void onInputShowStatusChange(boolean isShow) {
			if (isShow) {
				// The mask becomes visible when the fade-in starts and fades from 0.15 to 1, while
				// the bar itself shows at once.
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", new float[]{0.15f, 1.0f});
				objectAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				objectAnimator.start();
				mCommentInputBar.setVisibility(View.VISIBLE);
			} else {
				// On hide the mask fades from 1 to 0 and becomes GONE only when the animation
				// ends, so it does not vanish mid-fade.
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", new float[]{1.0f, 0.0f});
				objectAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						findViewById(R.id.input_mask).setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				objectAnimator.start();
				mCommentInputBar.setVisibility(View.GONE);
			}
		}

		@Override
		public String getSaveKey() {
			// The draft key joins help id, review id, atUid and replyId, so each target keeps its
			// own draft; answering review 34 of help 12 gives "12_34_0_0". It is null while the
			// review or its user is unknown.
			return null != mExpertHelpReviewBean && null != mExpertHelpReviewBean.user ?
					mExpertHelpBean.id + "_" + mExpertHelpReviewBean.id + "_" + atUid + "_"+ replyId 
					: null;
		}

		@Override
		public void onInputMessage(final CharSequence message) {
			// Blank messages are dropped silently; messages longer than 500 characters get a toast
			// and are not sent.
			if (TextUtils.isEmpty(message.toString().trim())) {
				return;
			}
			
			if (message.length() > 500) {
				ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
				return;
			}

			// Sending needs a known review and author; the input bar is reset below either way.
			if (null != mExpertHelpReviewBean && null != mExpertHelpReviewBean.user) {
				ExpertHelpController.getInstance().replyHelp(getLoginAccount(), mExpertHelpBean.id, mExpertHelpReviewBean.id, type, atUid, replyId, message.toString(), new Listener<ReviewHelpBean>(){

					@Override
					public void onNext(Controller controller, ReviewHelpBean result) {
						// The reply is added locally only when load-more is off, meaning every
						// page is already listed, so the new row goes at the real end of the list.
						if(!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
							ExpertHelpReviewReplyBean reviewReplyBean = new ExpertHelpReviewReplyBean();
							reviewReplyBean.id = result.id;
							// Type 2 shows the answered reply's user as the @ target; type 1 shows
							// the review author.
							if(type == 2) {
								reviewReplyBean.atUser = atUser;
							} else {
								reviewReplyBean.atUser = mExpertHelpReviewBean.user;
							}
							ProfessionalBean professionalBean = ProfessionalController.getInstance().getProfessionalBean(getLoginAccount());
							// The new row shows the professional profile when the user has one
							// with a positive uid that differs from the help owner; otherwise it
							// shows the account's own user.
							if(null != professionalBean && professionalBean.uid > 0 && professionalBean.uid != mExpertHelpBean.user.uid) {
								reviewReplyBean.user = professionalBean.makeUserBean();
							} else {
								reviewReplyBean.user = getLoginAccount().makeUserBean();
							}
							reviewReplyBean.content = message.toString();
							// Both the review's reply count and the help's review count go up by
							// one, so finish returns the new totals.
							mExpertHelpReviewBean.replyCount = mExpertHelpReviewBean.replyCount + 1;
							if(null != mExpertHelpBean) {
								mExpertHelpBean.reviewCount = mExpertHelpBean.reviewCount + 1;
							}
							reviewReplyBean.replyTime = System.currentTimeMillis();
							mPostReviewReplyAdapter.addData(reviewReplyBean);
							// The row that was last before the add is redrawn because its
							// isLastItem answer changed; with 5 replies after adding, index 3 is
							// updated.
							mPostReviewReplyAdapter.updateItem(Math.max(0, mPostReviewReplyAdapter.getDataCount() - 2));
							mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Scrolls to the data count, the last position once the head
									// row is counted.
									mRecyclerView.scrollToPosition(mPostReviewReplyAdapter.getDataCount());
								}
							}, 500);
						}
					}
					
					@Override
					public void onError(Controller controller, ClientException error) {
						ToastUtils.show(getContext(), error.getDetail());
					}
				});
			}
			// Resetting to the review target after each send keeps the next message from reusing
			// an old @ target.
			mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
		}
	}

	@Override
	public void onBackPressed() {
		// The input bar handles back first, closing itself; only when it does not take the key
		// does the page go back.
		if (!mCommentInputBar.onBackKeyDown()) {
			super.onBackPressed();
		}
	}

	/**
	 * 跳转到个人空间或者专家空间
	 */
	private void onClickToSpace(boolean isExpert, UserBean user) {
		if(null != user) {
			if (UserController.getInstance().isSpecialUser(user.uid)) {
				//跳转到特殊用户专题用户
				SpecialSpaceActivity.launch(getActivity(), user.uid, user);
			} else if(user.isProfessional() || isExpert) {
				//跳转到专家用户空间
				ProfessionalSpaceActivity.launch(getActivity(), user.uid);
			} else {//普通用户
				UserSpaceActivity.launch(getActivity(), user.uid, user);
			}
		}
	}

	/**
	 * Head row that draws the review: author, content, the reply, accept-or-useful and delete
	 * controls, and the title bar.
	 */
	private class ExpertHelpReviewHeadItem extends AdapterHeadItem {

		private UserAvatarView iconView;
		private TextView nameView;
		private TextView specialNameView;
		private TextView timeView;
		private TextView contentView;
		private TextView reviewView;
		private TextView usefulCountView;
		private TextView locationView;
		private LinearLayout nameLayoutView;
		public ImageView floorHostView;
		private Controller mDeleteController;
		private TextView delete;

		public ExpertHelpReviewHeadItem(Activity context, RecyclerView recyclerView) {
			super(context, recyclerView);
		}

		@Override
		public int getLayoutResId() {
			return R.layout.expert_help_review_detail_head;
		}

		@Override
		public void onBindViews(View view) {

			iconView = (UserAvatarView) view.findViewById(R.id.icon);
			nameView = (TextView) view.findViewById(R.id.name);
			// The name is capped at the screen width minus 180 dp; on a 360 dp wide screen it may
			// use up to 180 dp.
			nameView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 180));
			specialNameView = (TextView) view.findViewById(R.id.special_name);
			timeView = (TextView) view.findViewById(R.id.time);
			usefulCountView = (TextView) view.findViewById(R.id.useful_count);
			contentView = (TextView) view.findViewById(R.id.content);
			reviewView = (TextView) view.findViewById(R.id.review);
			locationView = (TextView) view.findViewById(R.id.location);
			nameLayoutView = (LinearLayout) view.findViewById(R.id.top_layout);
			floorHostView = (ImageView)view.findViewById(R.id.floor_host);
			delete = (TextView) view.findViewById(R.id.delete);
		}

		@Override
		public void onSetViews() {
			iconView.setOnClickListener(new OnNotFastClickListener() {
				@Override
				public void onSafeClickNotFast(View v) {
					if(null != mExpertHelpReviewBean) {
						// isExpert equal to 1 forces the professional space even when the user
						// bean is not professional.
						onClickToSpace(mExpertHelpReviewBean.isExpert == 1, mExpertHelpReviewBean.user);
					}
				}
			});
			contentView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					new DraviDorDialogBuilder(getActivity())
							.items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
							.itemsCallback(new MaterialDialog.ListCallback() {
								@Override
								public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
									// Copies the raw review content, not the HTML-formatted text
									// shown in contentView.
									Helper.setPrimaryClip(getContext(), mExpertHelpReviewBean.content);
								}
							}).show();
					return true;
				}
			});
			reviewView.setOnClickListener(new OnNotFastClickListener(){
				@Override
				public void onSafeClickNotFast(View v) {
					onClickReviewView();
				}
			});
		}
		/**
		 * Toggles useful status right away without waiting for the server: the request has no
		 * listener, and the count moves by one. With usefulCount 3 and not yet useful, it becomes
		 * 4 and the icon and text turn colored; at 0 the empty-count text is shown instead.
		 */
		private OnNotFastClickListener mUsefulIconClickListener =  new OnNotFastClickListener() {
				
				@Override
				public void onSafeClickNotFast(View v) {
					if(!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
						if(null != mExpertHelpReviewBean) {
							int usefulCount = mExpertHelpReviewBean.usefulCount;
							if(mExpertHelpReviewBean.isUseful()) {
								ExpertHelpController.getInstance().cancelUsefulReview(getLoginAccount(), mExpertHelpReviewBean.id, null);
								mExpertHelpReviewBean.setUseful(false);
								mExpertHelpReviewBean.usefulCount = usefulCount - 1;
								usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
								usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.help_useful_icon_gray), null, null, null);
							} else {
								ExpertHelpController.getInstance().usefulReview(getLoginAccount(), mExpertHelpReviewBean.id, null);
								mExpertHelpReviewBean.setUseful(true);
								mExpertHelpReviewBean.usefulCount = usefulCount + 1;
								usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
								usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.help_useful_icon), null, null, null);
							}
							if(mExpertHelpReviewBean.usefulCount > 0) {
								usefulCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), mExpertHelpReviewBean.usefulCount));
							} else {
								usefulCountView.setText(PetStringUtil.getString(R.string.pet_text_1320));
							}

						}
					}
				}
			};
			
			/**
			 * Asks for confirmation before accepting; the second button has no callback and just
			 * closes the dialog.
			 */
			private OnNotFastClickListener mAcceptIconClickListener = new OnNotFastClickListener() {
				
				@Override
				public void onSafeClickNotFast(View v) {
					if(!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
						getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.accept_dialog_title), 
								PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.cancel), 
								new MaterialDialog.SingleButtonCallback() {
									/** 
									 * 确定接受评论
									 */
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										acceptReview();
									}
								}, 
								null
						);
					}
				}
			};

		/**
		 * 接受专家回复
		 */
		private void acceptReview() {
			// Accepting needs both beans; on success the help is marked accepted and the head is
			// redrawn, so the button switches from accept to the useful counter.
			if(null != mExpertHelpReviewBean && null != mExpertHelpBean) {
				cancelController(mLastAcceptReviewController);
				mLastAcceptReviewController = ExpertHelpController.getInstance().acceptReview(getLoginAccount(), mExpertHelpReviewBean.id, new Listener<Boolean>() {
					@Override
					public void onNext(Controller controller, Boolean result) {
						super.onNext(controller, result);
						mExpertHelpBean.setAccepted(true);
						mExpertHelpReviewHeadItem.onUpdateViews();
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.accept_success));
					}
					
					@Override
					public void onError(Controller controller, ClientException error) {
						super.onError(controller, error);
						ToastUtils.show(getContext(), error.getDetail());
					}
				});
				registController(mLastAcceptReviewController);
			}
			
		}
		/**
		 * 删除求助评论
		 */
		private void deleteReview(ExpertHelpReviewBean reviewBean) {
			// A progress dialog shows while deleting; on success mIsDeleteToFinish is set before
			// finish, so the caller gets the delete result.
			if(null != reviewBean) {
				cancelController(mDeleteController);
				mDeleteController = ExpertHelpController.getInstance().deleteHelpReview(getLoginAccount(), reviewBean.id, new Listener<Boolean>(){
							@Override
							public void onStart(Controller controller) {
								getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
							}
							@Override
							public void onNext(Controller controller, Boolean result) {
								getDialogModule().dismissDialog();
								ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
								mIsDeleteToFinish = true;
								finish();
							};
							@Override
							public void onError(Controller controller, ClientException error) {
								super.onError(controller, error);
								getDialogModule().dismissDialog();
								ToastUtils.show(getActivity(), error.getDetail());
							}
						});
				registController(mDeleteController);
			}
			
		}
		@Override
		public void onUpdateViews() {
			// All four beans must be present; otherwise only the title bar is refreshed.
			if (null != mExpertHelpReviewBean && null != mExpertHelpReviewBean.user && null != mExpertHelpBean && null != mExpertHelpBean.user) {
				boolean isFloorHost = false;//当前这条评论是否来自专家或官方用户
				if(mExpertHelpReviewBean.isExpert == 1
						|| mExpertHelpReviewBean.user.isProfessional()
						|| UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid)) {
					isFloorHost = true;
				}
				if(isFloorHost) {//专家或者官方用户显示专用昵称
					specialNameView.setVisibility(View.VISIBLE);
					locationView.setVisibility(View.GONE);
					nameLayoutView.setVisibility(View.GONE);
				} else {
					// The city shows only when it has a name and a positive city id.
					if(!TextUtils.isEmpty(mExpertHelpReviewBean.user.cityName) && mExpertHelpReviewBean.user.cityId > 0){
						locationView.setText(mExpertHelpReviewBean.user.cityName);
						locationView.setVisibility(View.VISIBLE);
					}else{
						locationView.setVisibility(View.GONE);
					}
					specialNameView.setVisibility(View.GONE);
					nameLayoutView.setVisibility(View.VISIBLE);
				}
				Account account = getLoginAccount();
				boolean isParticipation = false;//当前用户是否该楼层的参与者或者楼主
				if(mExpertHelpReviewBean.user.uid == account.getUid()
						|| mExpertHelpBean.user.uid == account.getUid()) {
					isParticipation = true;
				}
				// Outsiders on an expert or official review lose the reply button, matching the
				// check done when tapping a reply.
				if(isFloorHost && !isParticipation) {
					//只有楼层的参与者或者楼主才可以回复专家和官方与官方互动的求助帖评论
					reviewView.setVisibility(View.GONE);
				} else {
					reviewView.setVisibility(View.VISIBLE);
				}
				// The owner badge shows when the review author is the help's author.
				if(mExpertHelpBean.user.uid == mExpertHelpReviewBean.user.uid){//设置楼主
					floorHostView.setVisibility(View.VISIBLE);
				}else{
					floorHostView.setVisibility(View.GONE);
				}
				iconView.showUser(mExpertHelpReviewBean.user);
				nameView.setText(mExpertHelpReviewBean.user.getDisplayName());
				timeView.setText(PetTimeUtils.timeFormat(mExpertHelpReviewBean.reviewTime));
				// The time text is filled but the view stays hidden.
				timeView.setVisibility(View.GONE);
				contentView.setText(Helper.fromHtml(mExpertHelpReviewBean.content));
				specialNameView.setText(mExpertHelpReviewBean.user.getDisplayName());
				//关于右侧TextView 
				//1.当前用户是求助帖楼主并且求助帖没有被采纳并且不是自己的评论，支持采纳
				boolean isAccent = (mExpertHelpBean != null && mExpertHelpBean.user != null && mExpertHelpBean.user.uid == getLoginAccount().getUid() && !mExpertHelpBean.isAccepted()
				&& mExpertHelpReviewBean.user.uid != getLoginAccount().getUid());
				if(isAccent) {
					usefulCountView.setText(PetStringUtil.getString(R.string.help_accept));
					usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
					usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.professional_accept_icon), null, null, null);
					usefulCountView.setOnClickListener(mAcceptIconClickListener);
				} else {
					//2.不支持采纳则添加点赞
					usefulCountView.setOnClickListener(mUsefulIconClickListener);
					if(mExpertHelpReviewBean.usefulCount > 0) {
						usefulCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), mExpertHelpReviewBean.usefulCount));
					} else {
						usefulCountView.setText(PetStringUtil.getString(R.string.pet_text_1320));
					}
					if(mExpertHelpReviewBean.isUseful()) {
						usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
						usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.help_useful_icon), null, null, null);
					} else {
						usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
						usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.help_useful_icon_gray), null, null, null);
					}
				}
				
				// Delete shows for the review author, or for the help owner when the review is not
				// an expert one; the help owner looking at an expert review sees no delete.
				if ((mExpertHelpBean.user.uid == account.getUid() && mExpertHelpReviewBean.isExpert != 1) || (mExpertHelpReviewBean.user.uid == account.getUid())) { //楼主或者普通评论人评论
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(new OnNotFastClickListener() {
						@Override
						public void onSafeClickNotFast(View v) {

							if(!InterceptUtils.interceptVistor()) {
						        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553),
										PetStringUtil.getString(R.string.pet_text_ok),PetStringUtil.getString(R.string.cancel),
										new MaterialDialog.SingleButtonCallback(){
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
												//删除求助评论
												deleteReview(mExpertHelpReviewBean);
											}
								       },
										null
								);
							}
						}
					});
				} else {
					delete.setVisibility(View.GONE);
				}
			}
			// The title depends on the review's cell, so it is refreshed after every update.
			initTitleBar();
		}
	}

	/**
	 * 弹出回复评论的输入框
	 */
	private void onClickReviewView() {
		if(InterceptUtils.interceptVistor()) {
			return;
		}
		if(null != mExpertHelpReviewBean && null != mExpertHelpReviewBean.user) {
			mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), String.format(PetStringUtil.getString(R.string.receive_format), mExpertHelpReviewBean.user.getDisplayName()));
			mCommentInputBar.showInputKeyBoard();
		}
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftViewIsBack();
		// The title is set only once the review is known; because onSafeCreate calls this before
		// info loads, the head item calls it again.
		if(null != mExpertHelpReviewBean  && null != mExpertHelpReviewBean.user) {
			if(!UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid)
					&& mExpertHelpReviewBean.cell > 0) {
				// A positive cell on a review from a non-special user is shown as the cell number
				// followed by a suffix text.
				titleBar.setTitleView(mExpertHelpReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
			} else {
				titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
			}
		}
		//根据参数决定是否显示右侧跳转到求助详情的按钮
		if(mIsShowRightButton) {
			titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_254));
			titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

				@Override
				public void onSafeClickNotFast(View v) {
					// Opens the help detail by id, without closing this page.
					ExpertHelpDetailActivity.launch(getActivity(), mHelpId);
				}
			});
		} else {
			titleBar.setRightViewIsGone();
		}
		titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		//回复页面删除回复以后
		if(mIsDeleteToFinish && null != mExpertHelpReviewBean) {
			Intent intent = new Intent();
			intent.putExtra(EXPERT_HELP_REVIEW_BEAN, mExpertHelpReviewBean);
			intent.putExtra(IS_DELETE_REVIEW, true);
			setResult(RESULT_OK, intent);
		} else if(null != mExpertHelpReviewBean && mIsLoadReplyList) {
			Intent intent = new Intent();
			// Copies the current adapter rows into the bean so the caller sees local additions and
			// removals.
			mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
			intent.putExtra(EXPERT_HELP_REVIEW_BEAN, mExpertHelpReviewBean);
			intent.putExtra(EXPERT_HELP_BEAN, mExpertHelpBean);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		// Null checks cover the early finish in onSafeCreate, which returns before these are
		// created.
		if (null != mPostReviewsPageDataLoader) {
			mPostReviewsPageDataLoader.release();
		}
		if (null != mCommentInputBar) {
			mCommentInputBar.hideAll();
			mCommentInputBar.release();
		}

		// Cancelling the pending requests keeps their listeners from touching released views.
		cancelController(mLastReviewInfoController);
		cancelController(mLastPostReviewsController);
	}

	@Override
	protected void onSafeDestroy() {
		super.onSafeDestroy();
		releaseCommonAdapter(mPostReviewReplyAdapter);
	}
}
