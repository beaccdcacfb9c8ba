/*
 * Shows one party's text detail as the head row of a paged review list and lets the user post
 * reviews and replies, like reviews, copy review text and share the party. The detail request
 * comes first: its network result refreshes the head item, reveals the input bar and then starts
 * the first review page with the same cache flag. The review listener puts hot reviews, flagged
 * isHot, ahead of normal ones and records two separator positions. Review rows read those
 * positions, and new posts are inserted at one of them. One CustomCommentInputBarChangeListener
 * per reply target is bound to the input bar and reset to a top-level one after each send or
 * close.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyTextDetailItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PartyTextDetailAcivity extends PetstarActivity implements WebDetailLoadingListener {

    /**
     * Does nothing for a null activity. Only partyId is passed, so getSerializableExtra("party")
     * returns null and the detail must be fetched before sharing works.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyTextDetailAcivity.class)
                    .putExtra("partyId", partyId));
        }
    }

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mReviewsListView;
    private ReviewsListAdapter mReviewsListAdapter;
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;

    /**
     * Each controller field keeps the latest request of its kind, so the next request of that kind
     * or onSafeRelease can cancel it.
     */
    private Controller mLastDetailController;
    private Controller mLastLikeController;
    private Controller mGetReviewController;

    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;

    /**
     * Null until a detail result arrives, unless a "party" extra was supplied. The share button,
     * the load-failure branch and the head item all read this field.
     */
    private PartyDetailBean mPartyBean;
    /**
     * Read from the intent with a default of -1. Any value of zero or less finishes the activity
     * before a layout is set.
     */
    private long mPartyId;

    /**
     * Number of hot reviews at the front of the adapter data. It is subtracted from the data count
     * so paging compares only normal reviews against the server total and the page size.
     */
    private int mHotReviewCount = 0;
    /**
     * Data index of the first normal review. Rows at this index draw the "new" separator, and
     * newly posted reviews are inserted here. With 3 hot reviews it is 3 and the hot line is 0.
     * With none it is 0 and the hot line is -1, which no row index matches, so no hot separator is
     * drawn.
     */
    private int mShowSeparationNewLinePosition = -1;
    private int mShowSeparationHotLinePosition = -1;
    private PartyTextDetailItem mPartyTextDetailItem;
    /**
     * Created once and reused by every share call. The panel field holds only the most recently
     * built panel, which is the one released.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    public long getPartyId() {
        return mPartyId;
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mPartyBean = (PartyDetailBean) getIntent().getSerializableExtra("party");
        mPartyId = getIntent().getLongExtra("partyId", -1);
        // A missing or invalid id leaves nothing to load, so the screen closes before any view or
        // request is created.
        if (mPartyId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.party_text_detail_activity);

        initTitleBar();
        initInputViews();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts the detail load, with cache, only when no review is shown and no page request is
        // running. A call while reviews are present or loading therefore does nothing.
        if (mReviewsListAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            loadDetailData(true);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Needed for onEventMainThread to receive like changes. onSafeRelease unregisters it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        Map<String, Object> params = new ArrayMap<>();
        params.put("bannerId", String.valueOf(mPartyId));
        params.put("bannerType", String.valueOf(3));
        // Reports a statistics event carrying this party's id as a string.
        StatisticsController.getInstance().onStatisticsEvent(
                UmengStatistics.newCommonStatistics(UmengStatistics.COMMON_EAS_NAME_ID_34003003_HOT_H5_CLICK, params));
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancels any outstanding detail, review-list and like request before the page loader and
        // share panel are released.
        cancelController(mLastDetailController);
        cancelController(mGetReviewController);
        cancelController(mLastLikeController);
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The head item's WebView is destroyed explicitly. It is null-checked because the head
        // item may not have created one.
        if (mPartyTextDetailItem != null && mPartyTextDetailItem.getWebView() != null) {
            mPartyTextDetailItem.getWebView().onDestroy();
        }
        releaseCommonAdapter(mReviewsListAdapter);
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first. Only when it does not consume the key does the
        // activity go back.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the title bar: a title tap scrolls to the top, the left view finishes the activity,
     * and the right view shares once the detail is loaded. The double-tap helper gets a getter,
     * not the list itself, because mReviewsListView is assigned only later, in initView.
     */
    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);

        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        titleBar.setTitleViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                gotoListTop();
            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Before the detail arrives there is nothing to share, so the tap is ignored.
                if (mPartyBean != null) {
                    share(mPartyBean);
                }
            }
        });
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mReviewsListView;
            }
        });
    }

    /**
     * Builds the review list, pull-to-refresh, the detail head item and the page loader, and
     * attaches an adapter that starts empty. This runs after initInputViews in onSafeCreate.
     */
    private void initView() {
        mReviewsListView = findViewById(R.id.choice_shares_list_view);
        mReviewsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mReviewsListView.addItemDecoration(YCDecoration.divider());
        // Removing the item animator means inserts and single-item updates redraw without
        // animation.
        mReviewsListView.setItemAnimator(null);

        mPullToRefreshView = findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads the detail without cache. That flag then flows into the
                // first review page load in the detail onNext.
                loadDetailData(false);
            }
        });

        // The head item reads mPartyBean through a getter, so it always sees the latest detail.
        // Tapping its failure view retries the detail load with cache allowed.
        mPartyTextDetailItem = new PartyTextDetailItem(getActivity(), mReviewsListView) {
            @Override
            public Activity getCurrentActivity() {
                return PartyTextDetailAcivity.this.getActivity();
            }

            @Override
            public void onClickLoadFailView() {
                loadDetailData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }

            @Override
            public PartyDetailBean getPartyDetailBean() {
                return mPartyBean;
            }
        };

        // page size 10, preload more pages on wifi
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mReviewsListView, false,
                10, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // First and next pages share mGetReviewController, so starting either page cancels
                // the other request. At most one review-list request is therefore running.
                cancelController(mGetReviewController);
                registController(mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(),
                        needCache, mPartyId, 3, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                registController(mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(),
                        false, mPartyId, 3, pageNextNo, pageSize, listener));
            }
        };
        // The loader shows its loading and failure states in the head item, drives the pull view,
        // and forwards results to the listener built by getPartReviewListListener.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mPartyTextDetailItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());

        mReviewsListAdapter = new ReviewsListAdapter(null);
        mReviewsListView.setAdapter(mReviewsListAdapter);
    }

    /**
     * Touching the dim mask closes the input. Returning true consumes the touch so the list
     * underneath does not get it. The bar starts with a top-level listener (no review, position
     * -1) and stays hidden until detail data arrives.
     */
    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // Matches the 500-character check in onInputMessage.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                PetStringUtil.getString(R.string.pet_text_805));
        hideCommentInputBar();
    }

    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    /**
     * Merges each review result into the adapter and keeps mHotReviewCount and the separator
     * positions in step with the data.
     */
    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
                // Cached data always replaces the list. Hot reviews go first with isHot set. For
                // example, 2 hot and 10 normal reviews give 12 rows, a hot line at 0 and a new
                // line at 2.
                if (result != null) {
                    List<PartyReviewBean> partyReviewBeanList = new ArrayList<PartyReviewBean>();
                    if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                        mHotReviewCount = result.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;
                        for (PartyReviewBean partyReview : result.hotReviews) {
                            partyReview.isHot = true;
                            partyReviewBeanList.add(partyReview);
                        }
                    } else {
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }
                    if (result.reviewList != null && !result.reviewList.isEmpty()) {
                        partyReviewBeanList.addAll(result.reviewList);
                    }
                    mReviewsListAdapter.replaceDatas(partyReviewBeanList);
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean result) {
                if (result != null) {
                    List<PartyReviewBean> partyReviewBeanList = new ArrayList<PartyReviewBean>();
                    // Hot reviews are taken only from the first page. Later pages append only
                    // their normal reviews, so the separator positions stay valid.
                    if (mReviewsPageDataLoader.isLoadFirstData()) {
                        if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                            mHotReviewCount = result.hotReviews.size();
                            mShowSeparationHotLinePosition = 0;
                            mShowSeparationNewLinePosition = mHotReviewCount;
                            for (PartyReviewBean partyReview : result.hotReviews) {
                                partyReview.isHot = true;
                                partyReviewBeanList.add(partyReview);
                            }
                        } else {
                            mHotReviewCount = 0;
                            mShowSeparationHotLinePosition = -1;
                            mShowSeparationNewLinePosition = 0;
                        }
                    }
                    if (result.reviewList != null && !result.reviewList.isEmpty()) {
                        partyReviewBeanList.addAll(result.reviewList);
                    }

                    if (mReviewsPageDataLoader.isLoadFirstData()) {
                        mReviewsListAdapter.replaceDatas(partyReviewBeanList);
                    } else {
                        mReviewsListAdapter.addDatas(partyReviewBeanList);
                    }
                    // Load-more stays on while this page had normal reviews and fewer normal
                    // reviews are held than result.count. For example, with count 25, a first page
                    // of 2 hot plus 10 normal gives 12 - 2 = 10, which is less than 25, so it
                    // stays on. After later pages bring the normal total to 25, it turns off.
                    if (result.reviewList != null && !result.reviewList.isEmpty() && (mReviewsListAdapter.getDataCount() - mHotReviewCount) < result.count) {
                        if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // The footer is refreshed whenever the flag changes, because
                            // hasFootView reads isLoadMoreEnabled.
                            mReviewsListAdapter.updateFooter();
                        }
                        // If the first page had fewer normal reviews than the page size but more
                        // exist, the next page is requested at once. For example, with page size
                        // 10 and count 20, a first page of 6 normal reviews triggers it.
                        if (mReviewsPageDataLoader.isLoadFirstData() && (mReviewsListAdapter.getDataCount() - mHotReviewCount) < mReviewsPageDataLoader.getPageSize()) {
                            mReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewsListAdapter.updateFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data tip appears only if the finished load left the list empty.
                if (mReviewsListAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown, the failure state takes the list area. Otherwise a toast is
                // shown and the existing reviews stay.
                if (mReviewsListAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Jumps straight to the top when the first visible row is beyond index 3, and scrolls smoothly
     * when it is closer. The cast relies on the LinearLayoutManager set in initView.
     */
    public void gotoListTop() {
        if (mReviewsListView != null) {
            if (((LinearLayoutManager) mReviewsListView.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
                mReviewsListView.scrollToPosition(0);
            } else {
                mReviewsListView.smoothScrollToPosition(0);
            }
        }
    }

    private void loadDetailData(final boolean isNeedCache) {
        // Cancels the previous detail request, so only the newest one can update the screen.
        cancelController(mLastDetailController);
        registController(mLastDetailController = PartyController.getInstance().getPartyDetail_3_0(
                getLoginAccount(), isNeedCache, mPartyId, new Listener<PartyDetailBean>() {
                    @Override
                    public void onCacheFail(Controller controller) {
                        // The loading state is shown only when there is no detail yet. Otherwise
                        // the existing content stays visible while the network request runs.
                        if (mPartyBean == null) {
                            mReviewsPageDataLoader.setUILoading();
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, PartyDetailBean result) {
                        // Cached detail updates the head item and input bar but does not start a
                        // review load. Only onNext does that.
                        mPartyBean = result;
                        mPartyTextDetailItem.onUpdateViews();
                        showCommentInputBar();
                    }

                    @Override
                    public void onNext(Controller controller, PartyDetailBean result) {
                        mPartyBean = result;
                        mPartyTextDetailItem.onUpdateViews();
                        showCommentInputBar();
                        // The review list loads only after the detail has come from the network,
                        // with the same cache flag as this detail request.
                        mReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mPullToRefreshView.setRefreshFail();
                        // Without any detail, the head item shows the failure, and tapping it
                        // retries. With a detail already shown, a toast is raised and reviews are
                        // still loaded, with cache allowed.
                        if (mPartyBean == null) {
                            mPartyTextDetailItem.setLoadedFailed(error.getDetail());
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                            mReviewsPageDataLoader.loadFirstPageData(true);
                        }
                    }
                }
        ));
    }

    @Override
    public void onDataLoadComplete() {
        mPartyTextDetailItem.onUpdateViews();
    }

    /**
     * Adapter for the review list. Its head row is the shared mPartyTextDetailItem, so adapter
     * positions run one ahead of data indices. Inside review items, position is the data index,
     * which is why callers add 1.
     */
    private class ReviewsListAdapter extends CommonRcvAdapter<PartyReviewBean> {

        protected ReviewsListAdapter(List<PartyReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mPartyTextDetailItem;
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int itemViewType) {
            return new PartyReviewItem() {
                @Override
                public boolean isShowSeparationHotLine() {
                    // Only the first hot review, at index 0, draws the hot separator. The value -1
                    // matches no row.
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public void onClickContent(final PartyReviewBean model) {
                    if (model.user != null) {
                        // Binds the bar to reply to this review. The hint is formatted with the
                        // author's display name. position + 1 is the adapter row to scroll to when
                        // the bar opens.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1),
                                String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    // A one-item dialog: choosing index 0 copies the review text to the clipboard.
                    new DraviDorDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    if (which == 0) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }
                            }).show();
                }

                @Override
                public void onClickReply(final PartyReviewBean model) {
                    // Replying is skipped when interceptAvatar() returns true or the review has no
                    // user.
                    if (!InterceptUtils.interceptAvatar() && model.user != null) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1),
                                String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickIcon(PartyReviewBean model) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickLike(PartyReviewBean model) {
                    if (!InterceptUtils.interceptAvatar()) {
                        // Cancels any pending like request, then likes or unlikes based on the
                        // model's current state. The callbacks here only show errors. The like
                        // state and count in the list change in onEventMainThread when a
                        // PartyReviewLikeChangeEvent arrives.
                        cancelController(mLastLikeController);
                        if (model.isLike()) {
                            /**
                             * 取消点赞
                             */
                            UmengStatistics.addStatisticEvent(UmengStatistics.DURATION_EAS_NAME_ID_30320015_OGANIZATION_LINK, 2);
                            registController(mLastLikeController = PartyController.getInstance().unlikeReview(
                                    getLoginAccount(), mPartyId, 3, model.id, new Listener<Boolean>() {
                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    }));
                        } else {
                            /**
                             * 点赞
                             */
                            UmengStatistics.addStatisticEvent(UmengStatistics.DURATION_EAS_NAME_ID_30320015_OGANIZATION_LINK, 1);
                            registController(mLastLikeController = PartyController.getInstance().likeReview(
                                    getLoginAccount(), mPartyId, 3, model.id, new Listener<Boolean>() {
                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    }));
                        }
                    }
                }

                @Override
                public void onClickUser(PartyReviewBean model, UserBean user) {
                    // Opening the user space is skipped when interceptAvatar() returns true.
                    if (!InterceptUtils.interceptAvatar()) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, the list has reviews and the loader is
            // fetching.
            return (mReviewsPageDataLoader != null && mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData());
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mReviewsListView);
        }
    }

    /**
     * Runs on the main thread. Every row whose id matches gets the new like state. The count moves
     * by one and is clamped at zero, so unliking at 0 gives -1, which becomes 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        if (!isDestroyedActivity() && mReviewsListAdapter != null) {
            for (int i = 0; i < mReviewsListAdapter.getData().size(); i++) {
                PartyReviewBean model = mReviewsListAdapter.getData().get(i);
                if (model.id == event.reviewId) {
                    model.setLike(event.isLike);
                    model.likeCount = event.isLike ? model.likeCount + 1 : model.likeCount - 1;
                    model.likeCount = (model.likeCount < 0) ? 0 : model.likeCount;
                    // the head item shifts adapter positions by one
                    updateLikeView(model, (mReviewsListAdapter.hasHeadView() ? i + 1 : i));
                }
            }
        }
    }

    /**
     * Patches only a row that is currently laid out. When findViewByPosition returns null, only
     * the model holds the new values.
     */
    private void updateLikeView(final PartyReviewBean model, int position) {
        View itemView = mReviewsListView.getLayoutManager().findViewByPosition(position);
        if (itemView != null) {
            TextView likeView = itemView.findViewById(R.id.like);
            if (likeView != null) {
                likeView.setSelected(model.isLike());
                likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeCount));
            }
        }
    }

    /**
     * Fills every share target from the detail, with a URL built for each target's source
     * constant. An empty content falls back to a default string. A new panel is built on each call
     * and kept in mThirdSharePannel for release.
     */
    private void share(final PartyDetailBean partyBean) {
        final String imageUrl = partyBean.icon;
        final String title = partyBean.title;
        final String content;
        if (!TextUtils.isEmpty(partyBean.content)) {
            content = partyBean.content;
        } else {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setDravidorParams(title, content, imageUrl,
                WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                PetLinkConfig.getPartyInfoLink(partyBean.id, 3));
        mThirdShareBuilder.setWeiboParams(title,
                WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl,
                WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl,
                WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
                WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl,
                WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdShareBuilder.setFacebookParams(title,
                WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);

        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(partyBean.id);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Holds one reply target for the input bar. A null review means a top-level review, with
     * reviewId and atUserId left at 0. mSelectPosition is the adapter row to scroll to when the
     * bar opens, and -1 means no scroll.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        long reviewId;
        long atUserId;
        UserBean atUser;
        int mSelectPosition;
        boolean isHot;

        public CustomCommentInputBarChangeListener(PartyReviewBean reviewBean, int position) {
            mSelectPosition = position;
            if (reviewBean != null) {
                reviewId = reviewBean.id;
                atUser = reviewBean.user;
                atUserId = atUser != null ? atUser.uid : 0;
                isHot = reviewBean.isHot;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Scrolls the replied-to row into view. The mask is made visible at the start of
                // its fade from 0.15 to 1.
                if (mSelectPosition > 0) {
                    mReviewsListView.getLayoutManager().scrollToPosition(mSelectPosition);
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
                UmengStatistics.addStatisticEvent(UmengStatistics.COMMON_EAS_NAME_ID_32003004_HOT_POST_COMMENT);
            } else {
                // On close, the bar is re-bound to a top-level listener so the next open posts a
                // new review. The mask is hidden only when its fade-out ends.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                        PetStringUtil.getString(R.string.pet_text_805));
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
            // Builds a separate key for each party, review and user, for example "42_0_0" for a
            // top-level review on party 42.
            return String.valueOf(mPartyId) + "_" + reviewId + "_" + atUserId;
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank or whitespace-only input is ignored. Text over 500 characters gets a toast and
            // returns before the reset at the end, so the bar keeps its target.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                    return;
                }
                // A positive reviewId sends a reply to that review, addressed to atUserId.
                // Otherwise the text is sent as a top-level review after StringUtils.filterSpace.
                if (reviewId > 0) {
                    UmengStatistics.addStatisticEvent(isHot ? UmengStatistics.COUNT_EAS_NAME_ID_30320016_ACTIVITY_HOT_COMMENT_COMMENT :
                            UmengStatistics.COUNT_EAS_NAME_ID_30320019_ACTIVITY_COMMENT_COMMENT);

                    registController(PartyController.getInstance().review(getLoginAccount(),
                            mPartyId, 3, reviewId, atUserId, msg.toString(), new Listener<ReviewPartyBean>() {
                                @Override
                                public void onNext(Controller controller, ReviewPartyBean result) {
                                    // Builds the shown row locally from the server id and the
                                    // logged-in user and inserts it at the new-line index, so it
                                    // leads the normal reviews below the hot ones. With 2 hot
                                    // reviews it goes to data index 2, which is adapter row 3.
                                    PartyReviewBean bean = new PartyReviewBean();
                                    bean.id = result.id;
                                    bean.user = getLoginAccount().makeUserBean();
                                    bean.atUser = atUser;
                                    bean.content = msg.toString();
                                    bean.reviewTime = System.currentTimeMillis();
                                    bean.type = 2;
                                    bean.cell = result.cell;
                                    bean.replyList = new ArrayList<>();
                                    mReviewsListAdapter.insertData(mShowSeparationNewLinePosition, bean);
                                    mReviewsListAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                                    mReviewsPageDataLoader.setUILoading(false);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The scroll runs after a 500 ms delay and targets the
                                            // adapter row, which is the data index plus one for
                                            // the head.
                                            mReviewsListView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                        }
                                    }, 500);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                } else {
                    registController(PartyController.getInstance().review(getLoginAccount(),
                            mPartyId, 3, StringUtils.filterSpace(msg.toString()), new Listener<ReviewPartyBean>() {
                                @Override
                                public void onNext(Controller controller, ReviewPartyBean result) {
                                    // Same local insert as for replies, but without an atUser.
                                    PartyReviewBean bean = new PartyReviewBean();
                                    bean.id = result.id;
                                    bean.user = getLoginAccount().makeUserBean();
                                    bean.content = msg.toString();
                                    bean.reviewTime = System.currentTimeMillis();
                                    bean.type = 1;
                                    bean.cell = result.cell;
                                    bean.replyList = new ArrayList<>();
                                    mReviewsListAdapter.insertData(mShowSeparationNewLinePosition, bean);
                                    mReviewsListAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mReviewsListView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                        }
                                    }, 500);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                }

                // The bar is reset right after sending, before the result arrives. The callbacks
                // above keep their own msg and this listener's fields, so the reset does not
                // change what they insert.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                        PetStringUtil.getString(R.string.pet_text_805));
            }

        }

    }
}
