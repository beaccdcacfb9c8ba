/*
 * Shows one mate listing with its detail header and a paged list of reviews beneath it, and lets
 * the viewer collect, share, report or delete it, contact the publisher, and post reviews or
 * replies. The screen loads when onSafeCheckData finds no detail and calls initData, which fetches
 * the detail. The detail callbacks then start the first review page through mPageDataLoader, whose
 * listener fills the adapter and sets mReviewNum. The header item reads mGetMateDetailBean and
 * mReviewNum back through its overrides, so both must be updated before onUpdateViews is called.
 * EventBus events keep the list, the publisher's attention flag and user notes in sync with other
 * screens.
 */
package callara.client.android.petstar.ui.services.mate;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MateReviewDeleteEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateDetailHeadItem;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateReviewItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MateDetailActivity extends PetstarActivity {
	/**
	 * Intent key for the mate id. The reply extras use the raw keys "commentUser" and "reviewId",
	 * which launchToCommentUser and onSafeCreate must keep identical.
	 */
	private static final String MATE_ID = "mate_id";

	private PullToRefreshView mPullToRefreshView;
	private RecyclerView mRecyclerView;
	private MateCommentsListAdapter mRecyclerAdapter;
	private MateDetailHeadItem mMateDetailHeadItem;
	private LinearLayout mBottomLayout;
	private CommentInputBar mCommentInputBar;
	private View mInputMaskView;
	/**
	 * Bottom padding in pixels given to the list while the contact bar is visible, so the last row
	 * is not hidden under the 48dp bar.
	 */
	private int mDp_48;
	private ThirdSharePannel.Builder mThirdShareBuilder;
	private ThirdSharePannel mThirdSharePannel;
	private GetMateDetailBean mGetMateDetailBean;
	private UserBean mCommentUserBean;

	/**
	 * Review total shown by the header through getReviewCount. It is set from each page's count,
	 * incremented after a posted review and decremented, but not below zero, on a delete event.
	 */
	private int mReviewNum;
	private long mMateId;
	/**
	 * Review to reply to when opened through launchToCommentUser. It defaults to -1, which
	 * disables the reply jump.
	 */
	private long mJumpReviewId;

	private PageDataLoader<AdoptMateReviewListBean> mPageDataLoader;
	/**
	 * Each field holds the latest request of its kind, and the matching method cancels the stored
	 * one before issuing a new one, so a stale response cannot overwrite newer state.
	 */
	private Controller mLastGetMateDetailController;
	private Controller mLastGetReviewListController;
	private Controller mLastReviewController;
	private Controller mLastCollectContreller;
	private Controller mLastDeleteController;

	/**
	 * A null activity does nothing. A non-positive mateId makes onSafeCreate finish the new screen
	 * at once.
	 */
	public static void launch(Activity activity, long mateId) {
		if (activity != null) {
			activity.startActivity(new Intent(activity, MateDetailActivity.class).putExtra(MATE_ID, mateId));
		}
	}

	/**
	 * Opens the screen ready to reply to review reviewId written by commentUser. The reply is
	 * bound once the first review page has loaded and that review is found in it.
	 */
	public static void launchToCommentUser(Activity activity, long mateId, UserBean commentUser, long reviewId) {
		if (activity != null) {
			activity.startActivity(new Intent(activity, MateDetailActivity.class).putExtra(MATE_ID, mateId)
					.putExtra("commentUser", commentUser).putExtra("reviewId", reviewId));
		}
	}

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);

		// A missing extra yields the default 0, so a launch without an id closes the screen before
		// any layout is set.
		mMateId = getIntent().getLongExtra(MATE_ID, 0);
		if (mMateId <= 0) {
			finish();
			return;
		} else {
			mJumpReviewId = getIntent().getLongExtra("reviewId", -1);
			mCommentUserBean = (UserBean) getIntent().getSerializableExtra("commentUser");
			setContentView(R.layout.activity_mate_detail);
			initTitleBar();
			initView();
			initPageLoader();
			// The reply flow needs both a comment user and a positive review id. Here the keyboard
			// opens through runOnUiThread with a 300 argument while the bar still targets the mate
			// itself, and onComplete of the first page later rebinds it to the matching review.
			if (mCommentUserBean != null && mJumpReviewId > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (InterceptUtils.interceptAvatar()) {
							return;
						}
						if (mCommentInputBar != null) {
							mCommentInputBar.showInputKeyBoard();
							hideBottonLayout();
						}
					}
				}, 300);
			}
		}
	}

	private void initPageLoader() {
		// Arguments after the scroll listener are false, a page size of 20 (read back by
		// getPageSize), and 5 on Wi-Fi or 2 otherwise. While the list scrolls, the bottom bar
		// slides 300 pixels down, and it returns when scrolling ends.
		mPageDataLoader = new PageDataLoader<AdoptMateReviewListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(
				new ScrollerUtils.ScrollListener() {
					@Override
					public void onScrolling() {
						ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, 300).start();
					}

					@Override
					public void onScrollEnd() {
						ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300, 0).start();
					}
				}, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
			@Override
			protected void onLoadFirstPageData(Listener<AdoptMateReviewListBean> listener, boolean needCache,
					long pageNextNo, int pageNum, int pageSize) {
				// Cancelling the previous list request before registering the new one keeps a
				// single page request in flight. The next-page path below always passes false for
				// the cache flag.
				cancelController(mLastGetReviewListController);
				mLastGetReviewListController = registController(AdoptMateController.getInstance().getMateReviewList(
						getLoginAccount(), needCache, mMateId, pageNextNo, pageSize, listener));
			}

			@Override
			protected void onLoadNextPageData(Listener<AdoptMateReviewListBean> listener, long pageNextNo, int pageNum,
					int pageSize) {
				cancelController(mLastGetReviewListController);
				mLastGetReviewListController = registController(AdoptMateController.getInstance().getMateReviewList(
						getLoginAccount(), false, mMateId, pageNextNo, pageSize, listener));
			}
		};
		LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
		mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
		mPageDataLoader.setDepositLoadingView(loadingView);
		mPageDataLoader.setDelegateLoadListener(getListener());
		// Starts with no data. The head item is still shown because hasHeadView returns true.
		mRecyclerAdapter = new MateCommentsListAdapter(null);
		mRecyclerView.setAdapter(mRecyclerAdapter);
	}

	/**
	 * Delegate listener for the page loader. It merges pages into the adapter, keeps mReviewNum
	 * current and decides whether paging continues.
	 */
	private Listener<AdoptMateReviewListBean> getListener() {
		return new Listener<AdoptMateReviewListBean>() {
			@Override
			public void onCacheComplete(Controller controller, AdoptMateReviewListBean result) {
				super.onCacheComplete(controller, result);
				// An empty cached page leaves any rows already shown in place, but the count and
				// header are still refreshed.
				if (result.reviews != null && !result.reviews.isEmpty()) {
					mRecyclerAdapter.replaceDatas(result.reviews);
				}
				mReviewNum = result.count;
				mMateDetailHeadItem.onUpdateViews();
			}

			@Override
			public void onNext(Controller controller, AdoptMateReviewListBean result) {
				super.onNext(controller, result);
				if (result.reviews != null && !result.reviews.isEmpty()) {
					// A first-page result replaces the rows, covering pull-to-refresh. Later pages
					// are appended.
					if (mPageDataLoader.isLoadFirstData()) {
						mRecyclerAdapter.replaceDatas(result.reviews);
					} else {
						mRecyclerAdapter.addDatas(result.reviews);
					}
				}
				mReviewNum = result.count;
				mMateDetailHeadItem.onUpdateViews();
				setButtonLayoutVisible();

				// Paging stays on while the last page was non-empty and fewer rows are shown than
				// the server count. Example: count 45 gives 20 rows, then 40 rows, both below 45,
				// so paging is on; a third page of 5 brings 45 rows, which is not less than 45, so
				// paging turns off. The footer is refreshed only when the flag flips, because
				// hasFootView reads it.
				if (result.reviews != null && !result.reviews.isEmpty()
						&& mRecyclerAdapter.getDataCount() < result.count) {
					if (!mPageDataLoader.isLoadMoreEnabled()) {
						mPageDataLoader.setLoadMoreEnabled(true);
						mRecyclerAdapter.updateFooter();
					}

					// If the first page returns fewer rows than the page size while more exist,
					// the next page is fetched at once. Example: page size 20, 12 rows returned,
					// count 30, so the next page loads.
					if (mPageDataLoader.isLoadFirstData() && mRecyclerAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
						mPageDataLoader.loadNextPageData();
					}
				} else {
					if (mPageDataLoader.isLoadMoreEnabled()) {
						mPageDataLoader.setLoadMoreEnabled(false);
						mRecyclerAdapter.updateFooter();
					}
				}
			}

			@Override
			public void onComplete(Controller controller) {
				super.onComplete(controller);
				if (getContext() == null) {
					return;
				}
				// Acts only after a first-page load, while a reply target is pending, that target
				// is not the viewer, and interceptAvatar lets the action through.
				if (!mPageDataLoader.isLoadFirstData() || mCommentUserBean == null
						|| mCommentUserBean.uid == getLoginAccount().getUid() || InterceptUtils.interceptAvatar()) {
					return;
				}
				int i = -1;
				AdoptMateReviewBean commentReviewBean = null;
				// On a match the loop breaks with i at the review's data index. Without a match
				// commentReviewBean stays null, nothing happens, and the target stays pending for
				// the next first-page load.
				for (i = 0; i < mRecyclerAdapter.getData().size(); i++) {
					final AdoptMateReviewBean detailBean = mRecyclerAdapter.getData().get(i);
					if (detailBean.reviewId == mJumpReviewId) {
						commentReviewBean = detailBean;
						break;
					}
				}

				if (commentReviewBean != null) {
					// The data index is shifted by one because the header occupies adapter
					// position 0. Example: a match at index 4 makes the bar scroll to position 5.
					mCommentInputBar.init(new CustomCommentInputBarChangeListener(commentReviewBean, i >= 0 ? i + 1 : i),
							String.format(PetStringUtil.getString(R.string.receive_format),
									mCommentUserBean.getDisplayName()));
					mCommentInputBar.showInputKeyBoard();
					// Clearing the target stops later first-page loads, such as a pull-to-refresh,
					// from reopening the reply.
					mCommentUserBean = null;
					hideBottonLayout();
				}

			}

			@Override
			public void onError(Controller controller, ClientException error) {
				super.onError(controller, error);
				if (getContext() != null) {
					ToastUtils.show(getContext(), error.getDetail());
				}
			}
		};
	}

	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setItemAnimator(null);
		mDp_48 = ScreenUtils.dp2px(getContext(), 48);
		// The header takes its data and review count from this activity through these overrides
		// and reports its button actions back here.
		mMateDetailHeadItem = new MateDetailHeadItem(getActivity(), mRecyclerView) {
			@Override
			public int getReviewCount() {
				return mReviewNum;
			}

			@Override
			public void onCollect() {
				// Visitors are stopped before setCollected, which flips the collect state
				// optimistically.
				if (!InterceptUtils.interceptVistor()) {
					setCollected();
				}
			}

			@Override
			public void onComment() {
				if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
					return;
				}
				// Rebinds the bar to a top-level comment. The position -1 means no row is scrolled
				// to when the input shows.
				mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
						PetStringUtil.getString(R.string.pet_text_805));
				mCommentInputBar.showInputKeyBoard();
				hideBottonLayout();
			}

			@Override
			public void onShare() {
				share();
			}

			@Override
			public void onClickPet() {
				// Does nothing until the detail has loaded.
				if (mGetMateDetailBean != null) {
					MateDetailBean detailBean = mGetMateDetailBean.mateInfo;
					PetSpaceActivity.launch(getActivity(), detailBean.pet.id, detailBean.user.uid, detailBean.user);
				}
			}

			@Override
			public void onClickPublishUser() {
				if (mGetMateDetailBean != null) {
					MateDetailBean detailBean = mGetMateDetailBean.mateInfo;
					UserSpaceActivity.launch(getActivity(), detailBean.user.uid, detailBean.user);
				}
			}

			@Override
			public GetMateDetailBean getMateDetailBean() {
				return mGetMateDetailBean;
			}

			@Override
			public Activity getActivity() {
				return MateDetailActivity.this;
			}
		};

		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
		// The bar stays hidden until a comment or reply starts, and it begins bound to a top-level
		// comment.
		mCommentInputBar.setVisibility(View.GONE);
		mCommentInputBar.listenKeyBoard();
		mCommentInputBar.setMaxLength(200);
		mCommentInputBar.requestInputFocus();
		mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
				PetStringUtil.getString(R.string.pet_text_805));
		// Asks the bar's parent not to intercept touch events, so touches on the bar are not taken
		// by an enclosing view.
		mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

		mInputMaskView = findViewById(R.id.input_mask);
		// Returning true consumes every touch on the mask, so a tap outside the bar closes the
		// input instead of reaching the list beneath.
		mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCommentInputBar.hideAll();
				return true;
			}
		});

		mBottomLayout.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View view) {
				if (InterceptUtils.interceptVistor()) {
					return;
				}
				UmengStatistics.addStatisticEvent(UmengStatistics.MATE_DETAIL_CONTACT_USER);
				if (mGetMateDetailBean != null && mGetMateDetailBean.mateInfo != null) {
					UserMessageActivity.launch(getActivity(), mGetMateDetailBean.mateInfo.user);
				} else {
					ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
				}
			}
		});

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh passes false, so the review list reloads without its cache.
				initData(false);
			}
		});
	}

	/**
	 * Does nothing until the detail has loaded. A viewer who is not the publisher sees the contact
	 * bar, with padding added to the list. The publisher sees neither.
	 */
	private void setButtonLayoutVisible() {
		if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
			return;
		}
		if (mGetMateDetailBean.mateInfo.user.uid != getLoginAccount().getUid()) {
			mBottomLayout.setVisibility(View.VISIBLE);
			mRecyclerView.setPadding(0, 0, 0, mDp_48);
		} else {
			mBottomLayout.setVisibility(View.GONE);
			mRecyclerView.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Swaps the contact bar for the visible comment bar while typing. onInputShowStatusChange
	 * restores the contact bar when the input hides.
	 */
	private void hideBottonLayout() {
		mBottomLayout.setVisibility(View.GONE);
		mCommentInputBar.setVisibility(View.VISIBLE);
		mRecyclerView.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		// Registered here and unregistered in onSafeRelease, so the onEventMainThread handlers run
		// only between these two calls.
		EventBusUtil.getInstance().getCommonEventBus().register(this);
		UmengStatistics.addStatisticEvent(UmengStatistics.MATE_MAIN_ENTER_DETAIL);
	}

	/**
	 * The detail request always passes true for the cache flag. needCecle controls only the review
	 * loader. mIsGetMateReviewList lives in each listener, so every initData call starts fresh. On
	 * the first open with cached detail, onCacheComplete loads the first page once and onNext
	 * skips it. On a refresh with false, onNext reloads the first page whatever the flag says.
	 */
	private void initData(final boolean needCecle) {
		cancelController(mLastGetMateDetailController);
		mLastGetMateDetailController = registController(AdoptMateController.getInstance().getMateDetail(
				getLoginAccount(), true, mMateId, new Listener<GetMateDetailBean>() {
					boolean mIsGetMateReviewList;

					@Override
					public void onCacheComplete(Controller controller, GetMateDetailBean result) {
						super.onCacheComplete(controller, result);
						mGetMateDetailBean = result;
						setButtonLayoutVisible();

						mMateDetailHeadItem.onUpdateViews();
						if (!mIsGetMateReviewList) {
							mPageDataLoader.loadFirstPageData(needCecle);
							mIsGetMateReviewList = true;
						}
					}

					@Override
					public void onCacheFail(Controller controller) {
						super.onCacheFail(controller);
						// When the detail cache misses, the loader shows its loading state until
						// onNext or onError arrives.
						mPageDataLoader.setUILoading();
					}

					@Override
					public void onNext(Controller controller, GetMateDetailBean result) {
						super.onNext(controller, result);
						mGetMateDetailBean = result;
						mMateDetailHeadItem.onUpdateViews();
						if (!mIsGetMateReviewList || !needCecle) {
							mPageDataLoader.loadFirstPageData(needCecle);
						}
					}

					@Override
					public void onError(Controller controller, ClientException error) {
						super.onError(controller, error);
						// The refresh indicator is stopped on every failure. Error code 6440 shows
						// its message and closes the screen. If no detail has ever loaded, a retry
						// view calls initData with the same flag. Otherwise only a toast appears
						// and the stale detail stays on screen.
						mPullToRefreshView.setRefreshFail();
						if (error.getCode() == 6440) {
							ToastUtils.show(getContext(), error.getDetail());
							finish();
						} else if (mGetMateDetailBean == null) {
							mPageDataLoader.setUILoadFail(error.getDetail(), new LoadingView.OnLoadingViewClickFailListener() {
								@Override
								public void onClickFailView() {
									initData(needCecle);
								}
							});
						} else {
							ToastUtils.show(getContext(), error.getDetail());
						}
					}
				}));
	}

	/**
	 * Optimistic toggle: the flag flips and the header redraws before the request is sent, and
	 * each error path flips it back. A quick second tap cancels the earlier request before
	 * toggling again.
	 */
	private void setCollected() {
		cancelController(mLastCollectContreller);
		if (mGetMateDetailBean.isCollect()) {
			mGetMateDetailBean.setCollect(false);
			mMateDetailHeadItem.onUpdateViews();
			registController(mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(), 3,
					mMateId, new Listener<Boolean>() {
						@Override
						public void onNext(Controller controller, Boolean result) {
							ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
						}

						@Override
						public void onError(Controller controller, ClientException error) {
							ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
							mGetMateDetailBean.setCollect(true);
							mMateDetailHeadItem.onUpdateViews();
						}
					}));
		} else {
			mGetMateDetailBean.setCollect(true);
			mMateDetailHeadItem.onUpdateViews();
			registController(mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 3,
					mMateId, new Listener<Boolean>() {
						@Override
						public void onNext(Controller controller, Boolean result) {
							super.onNext(controller, result);
							ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
						}

						@Override
						public void onError(Controller controller, ClientException error) {
							super.onError(controller, error);
							ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
							mGetMateDetailBean.setCollect(false);
							mMateDetailHeadItem.onUpdateViews();
						}
					}));
		}
	}

	private void initTitleBar() {
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		// The right-hand icon opens the action menu, which visitors cannot reach.
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
		mTitleBar.setRightView(R.drawable.selector_ic_more);

		mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});

		mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (InterceptUtils.interceptVistor()) {
					return;
				}
				showActionMenu();
			}
		});
	}

	/**
	 * Does nothing until the detail has loaded. The publisher gets a single delete entry and any
	 * other viewer gets a single report entry, so index 0 is the only non-cancel choice in either
	 * sheet.
	 */
	private void showActionMenu() {
		if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
			return;
		}
		// Captured before the sheet opens, so deleteMate gets the listing that was shown even if a
		// refresh replaces mGetMateDetailBean meanwhile.
		final MateDetailBean mateDetailBean = mGetMateDetailBean.mateInfo;
		if (getLoginAccount().getUid() == mGetMateDetailBean.mateInfo.user.uid) {
			ActionSheet.createBuilder(MateDetailActivity.this, getSupportFragmentManager())
					.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
					.setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
					.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						}

						@Override
						public void onOtherButtonClick(ActionSheet actionSheet, int index) {
							switch (index) {
							case 0:
								deleteMate(mateDetailBean);
								break;
							}
						}
					}).show();
		} else {
			ActionSheet.createBuilder(MateDetailActivity.this, getSupportFragmentManager())
					.setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
					.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_742))
					.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						}

						@Override
						public void onOtherButtonClick(ActionSheet actionSheet, int index) {
							switch (index) {
							case 0:
								ReportActivity.launch(getActivity(), mGetMateDetailBean.mateInfo.id, ReportActivity.REPORT_MATE);
								break;
							}
						}
					}).show();
		}
	}

	/**
	 * On success the screen shows a toast and closes. On failure it stays open and shows the
	 * server's detail message.
	 */
	private void deleteMate(MateDetailBean detailBean) {
		cancelController(mLastDeleteController);
		mLastDeleteController = registController(AdoptMateController.getInstance().deleteMate(getLoginAccount(),
				detailBean.id, new Listener<Boolean>() {
					@Override
					public void onNext(Controller controller, Boolean result) {
						super.onNext(controller, result);
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
						finish();
					}

					@Override
					public void onError(Controller controller, ClientException error) {
						super.onError(controller, error);
						ToastUtils.show(getContext(), error.getDetail());
					}
				}));
	}

	/**
	 * Does nothing until the detail has loaded. The title combines the pet's age with
	 * "name(breed)".
	 */
	private void share() {
		if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
			return;
		}

		String petNameStr = mGetMateDetailBean.mateInfo.pet.name + "(" + mGetMateDetailBean.mateInfo.pet.breed.name + ")";
		String title = String.format(PetStringUtil.getString(R.string.third_share_mate_content),
				PetTimeUtils.getPetAge(mGetMateDetailBean.mateInfo.pet.birthday), petNameStr);
		String shareContent;
		// An empty description falls back to a fixed string. Otherwise the text is wrapped in
		// curly quotation marks.
		if (TextUtils.isEmpty(mGetMateDetailBean.mateInfo.content)) {
			shareContent = PetStringUtil.getString(R.string.pet_text_1183);
		} else {
			shareContent = "\u201c" + mGetMateDetailBean.mateInfo.content + "\u201d";
		}

		// Stays empty when the mate has no images. Otherwise the first image is used for every
		// platform.
		String imageUrl = "";
		if (mGetMateDetailBean.mateInfo != null && mGetMateDetailBean.mateInfo.imageUrls != null && !mGetMateDetailBean.mateInfo.imageUrls.isEmpty()) {
			imageUrl = mGetMateDetailBean.mateInfo.imageUrls.get(0);
		}
		// The builder is created once and reused. The panel itself is rebuilt from the latest
		// detail on each share.
		if (mThirdShareBuilder == null) {
			mThirdShareBuilder = new ThirdSharePannel.Builder(this);
		}
		// Each platform gets its own web link, built from the same publisher uid and mate id and
		// differing only in its SHARE_FROM_ constant.
		mThirdShareBuilder.setDravidorParams(title, shareContent, imageUrl,
				WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_DRAVIDOR),
				PetLinkConfig.getMateInfoLink(mGetMateDetailBean.mateInfo.id));
		mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getMateWebUrl(
				mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
		mThirdShareBuilder.setQQParams(title, shareContent, imageUrl,
				WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_QQ));
		mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
				WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_QZONE));
		mThirdShareBuilder.setWechatParams(title, shareContent, imageUrl,
				WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_WECHAT),
				4);
		mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl,
				WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
				4);
		mThirdShareBuilder.setFacebookParams(title,
				WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid, mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_FACEBOOK),
				imageUrl);

		mThirdShareBuilder.setType(4);
		mThirdShareBuilder.setTargetId(mGetMateDetailBean.mateInfo.id);
		mThirdSharePannel = mThirdShareBuilder.build();
		mThirdSharePannel.show();
	}

	@Override
	public void onSafeResume() {
		super.onSafeResume();
		// The header's pager auto-scroll runs only while the screen is resumed and is stopped
		// again in onSafePause.
		if (mMateDetailHeadItem != null) {
			mMateDetailHeadItem.startViewpagerScroll();
		}
	}

	@Override
	public void onSafePause() {
		super.onSafePause();
		if (mMateDetailHeadItem != null) {
			mMateDetailHeadItem.stopViewpagerScroll();
		}
	}

	/**
	 * Triggers the first load, with cache, while no detail is held. Once a detail exists, later
	 * checks do nothing.
	 */
	@Override
	protected void onSafeCheckData() {
		super.onSafeCheckData();
		if (mGetMateDetailBean == null) {
			initData(true);
		}
	}

	@Override
	protected void onSafeRelease() {
		// Cancels the pending requests and unregisters from the event bus so no callback or event
		// touches views after release.
		super.onSafeRelease();
		cancelController(mLastGetMateDetailController);
		cancelController(mLastGetReviewListController);
		cancelController(mLastCollectContreller);
		cancelController(mLastDeleteController);

		EventBusUtil.getInstance().getCommonEventBus().unregister(this);
		if (mThirdSharePannel != null) {
			mThirdSharePannel.release();
		}
		if (mPageDataLoader != null) {
			mPageDataLoader.release();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MateReviewDeleteEvent event) {
		List<AdoptMateReviewBean> data = mRecyclerAdapter.getData();
		int count = data.size();
		for (int i = 0; i < count; i++) {
			AdoptMateReviewBean bean = data.get(i);
			if (bean.reviewId == event.reviewId) {
				mRecyclerAdapter.removeData(i);
				if (mReviewNum > 0) {
					mReviewNum--;
				}
				mMateDetailHeadItem.onUpdateViews();
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserAttentionEvent event) {
		if (mGetMateDetailBean != null && mGetMateDetailBean.mateInfo != null) {
			if (event.user.uid == mGetMateDetailBean.mateInfo.user.uid) {
				mGetMateDetailBean.mateInfo.user.setAttention(true);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UnAttentionEvent event) {
		if (mGetMateDetailBean != null && mGetMateDetailBean.mateInfo != null) {
			if (event.user.uid == mGetMateDetailBean.mateInfo.user.uid) {
				mGetMateDetailBean.mateInfo.user.setAttention(false);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserNoteEvent event) {
		if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null || mGetMateDetailBean.mateInfo.user == null) {
			return;
		}
		if (mGetMateDetailBean.mateInfo.user.uid == event.user.uid) {
			mGetMateDetailBean.mateInfo.user.updateUserNote(event.user);
		}
		if (mRecyclerAdapter.getData().size() > 0) {
			for (AdoptMateReviewBean reviewBean : mRecyclerAdapter.getData()) {
				if (reviewBean.user != null && reviewBean.user.uid == event.user.uid) {
					reviewBean.user.updateUserNote(event.user);
				}
				if (reviewBean.atUser != null && reviewBean.atUser.uid == event.user.uid) {
					reviewBean.atUser.updateUserNote(event.user);
				}
			}
			mRecyclerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Position 0 is the shared header item, so data index n is shown at adapter position n + 1,
	 * which is why the reply paths add one.
	 */
	private class MateCommentsListAdapter extends CommonRcvAdapter<AdoptMateReviewBean> {
		protected MateCommentsListAdapter(List<AdoptMateReviewBean> data) {
			super(data);
		}

		@Override
		public boolean hasHeadView() {
			return true;
		}

		@Override
		public AdapterHeadItem onCreateHeadItem() {
			return mMateDetailHeadItem;
		}

		@Override
		public AdapterItem<AdoptMateReviewBean> onCreateItem(int itemViewType) {
			return new MateReviewItem() {
				@Override
				public void onUpdateViews(AdoptMateReviewBean model, int position) {
					super.onUpdateViews(model, position);
					// Hides the divider under the last review only.
					if (position == getDataCount() - 1) {
						commentLine.setVisibility(View.INVISIBLE);
					} else {
						commentLine.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onClickAtUser(AdoptMateReviewBean reviewBean, int position, UserBean user) {
					UserSpaceActivity.launch(getActivity(), user.uid, user);
				}

				@Override
				public void onClickUser(AdoptMateReviewBean reviewBean, int position, UserBean user) {
					UserSpaceActivity.launch(getActivity(), user.uid, user);
				}

				@Override
				public void onClickReview(AdoptMateReviewBean reviewBean, int position, UserBean user) {
					// Replies are blocked for visitors, when interceptAvatar stops the action, for
					// reviews without an author, and for the viewer's own reviews.
					if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar() || reviewBean.user == null
							|| reviewBean.user.uid == getLoginAccount().getUid()) {
						return;
					}
					mCommentInputBar.init(new CustomCommentInputBarChangeListener(reviewBean, (position + 1)),
							String.format(PetStringUtil.getString(R.string.receive_format), reviewBean.user.getDisplayName()));
					mCommentInputBar.showInputKeyBoard();
					hideBottonLayout();
				}

				@Override
				public void onClickItem(AdoptMateReviewBean shareReviewBean, int position) {
					// uses the item's bound model rather than the passed bean
					if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar() || model.user == null
							|| model.user.uid == getLoginAccount().getUid()) {
						return;
					}
					mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, (position + 1)),
							String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
					mCommentInputBar.showInputKeyBoard();
					hideBottonLayout();
				}

				@Override
				public void onLongClickItem(final AdoptMateReviewBean reviewBean, int position) {
					// Copy-only when the viewer is neither the review's author nor the listing's
					// publisher. The author or the publisher also gets a delete entry at index 1.
					if ((reviewBean.user == null || reviewBean.user.uid != getLoginAccount().getUid()) && (mGetMateDetailBean.mateInfo == null
							|| mGetMateDetailBean.mateInfo.user == null || mGetMateDetailBean.mateInfo.user.uid != getLoginAccount().getUid())) {
						new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(
								new MaterialDialog.ListCallback() {
									@Override
									public void onSelection(MaterialDialog materialDialog, View v, int which, CharSequence text) {
										switch (which) {
										case 0:
											Helper.setPrimaryClip(getContext(), reviewBean.content);
											break;
										}
									}
								}).show();

					} else {
						new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475),
								PetStringUtil.getString(R.string.pet_text_48)).itemsCallback(
								new MaterialDialog.ListCallback() {
									@Override
									public void onSelection(MaterialDialog materialDialog, View v, int which, CharSequence text) {
										switch (which) {
										case 0:
											Helper.setPrimaryClip(getContext(), reviewBean.content);
											break;
										case 1:
											// This delete request is not stored in a controller
											// field, so nothing cancels it. Success only shows a
											// toast.
											registController(AdoptMateController.getInstance().mateDelReview(getLoginAccount(),
													reviewBean.reviewId, new Listener<Boolean>() {
														@Override
														public void onNext(Controller controller, Boolean result) {
															super.onNext(controller, result);
															ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
														}

														@Override
														public void onError(Controller controller, ClientException error) {
															super.onError(controller, error);
															ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1256));
														}
													}));
											break;
										}
									}
								}).show();
					}
				}
			};
		}

		@Override
		public boolean hasFootView() {
			// The loading footer appears only while paging is on, at least one review is shown and
			// a page request is running.
			return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
		}

		@Override
		public AdapterFootItem onCreateFootItem() {
			return new LoadMoreFootItem(getActivity(), mRecyclerView);
		}
	}

	/**
	 * Holds the target of one comment: type 1 with zero ids for the mate itself, type 2 with the
	 * replied review and its author for a reply. mSelectPosition is the adapter row to scroll to.
	 */
	private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
		long mAtUserId = 0L;
		long mToReviewId = 0L;
		UserBean mAtUser;
		private int mSelectPosition;
		private int mReviewType = 1;

		/**
		 * A null review keeps type 1 and zero ids. A reply whose review has no author keeps an
		 * at-user id of 0.
		 */
		public CustomCommentInputBarChangeListener(AdoptMateReviewBean adoptMateReviewBean, int position) {
			mSelectPosition = position;
			if (adoptMateReviewBean != null) {
				mReviewType = 2;
				mAtUser = adoptMateReviewBean.user;
				mAtUserId = mAtUser == null ? 0L : mAtUser.uid;
				mToReviewId = adoptMateReviewBean.reviewId;
			}
		}

		@Override
		public void onInputShowStatusChange(boolean isShow) {
			// Scrolls to the target row only for positions above 0, because -1 marks a top-level
			// comment. The mask becomes visible when the fade-in starts.
			if (isShow) {
				if (mSelectPosition > 0) {
					mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
				}
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
				objectAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						mInputMaskView.setVisibility(View.VISIBLE);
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
			} else {
				// Hiding the input restores the contact bar and its padding. The mask fades out
				// and becomes GONE only once the fade ends, so it stays visible while fading.
				mCommentInputBar.setVisibility(View.GONE);
				setButtonLayoutVisible();
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
				objectAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						mInputMaskView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				objectAnimator.start();
			}
		}

		@Override
		public String getSaveKey() {
			// Built from type, mate, at-user and target review, so each target gets a distinct
			// key. Example: a reply of type 2 on mate 10 to user 7's review 33 gives "2_10_7_33",
			// and a top-level comment gives "1_10_0_0".
			return String.valueOf(mReviewType) + "_" + mMateId + "_" + mAtUserId + "_" + mToReviewId;
		}

		@Override
		public void onInputMessage(CharSequence msg) {
			// Blank input is ignored and more than 500 characters only shows a toast. Otherwise
			// the bar is reset to a top-level comment before sending, while this instance still
			// supplies the reply type and ids to the request.
			if (TextUtils.isEmpty(msg.toString().trim())) {
				return;
			}
			if (msg.length() > 500) {
				ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
			} else {
				final String content = StringUtils.filterSpace(msg.toString());
				mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
						PetStringUtil.getString(R.string.pet_text_805));
				cancelController(mLastReviewController);
				mLastReviewController = registController(AdoptMateController.getInstance().mateReview(getLoginAccount(), mReviewType,
								mMateId, content, mAtUserId, mToReviewId, new Listener<AdoptMateReviewResultBean>() {
									@Override
									public void onNext(Controller controller, AdoptMateReviewResultBean result) {
										super.onNext(controller, result);
										mReviewNum++;
										mMateDetailHeadItem.onUpdateViews();
										// When paging is off, the last review is already on
										// screen, so a locally built row is appended and scrolled
										// to. Otherwise the tail is not loaded, so only a toast
										// confirms the post.
										if (!mPageDataLoader.isLoadMoreEnabled()) {
											AdoptMateReviewBean bean = new AdoptMateReviewBean();
											bean.reviewId = result.reviewId;
											bean.toReviewId = result.toReviewId;
											bean.user = getLoginAccount().makeUserBean();
											bean.atUser = mAtUser;
											bean.content = content;
											bean.reviewTime = System.currentTimeMillis();
											mRecyclerAdapter.addData(bean);
											mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.getDataCount() - 1);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// The header offset makes getDataCount the adapter
													// position of the last review. Example: with 3
													// reviews the rows sit at positions 1 to 3, and the
													// list scrolls to 3.
													mRecyclerView.scrollToPosition(mRecyclerAdapter.getDataCount());
												}
											}, 100);
										} else {
											ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
										}
									}

									@Override
									public void onError(Controller controller, ClientException error) {
										super.onError(controller, error);
										ToastUtils.show(getContext(), error.getDetail());
									}
								}));
			}
		}
	}
}
