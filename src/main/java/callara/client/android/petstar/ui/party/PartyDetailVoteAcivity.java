/*
 * Shows one party's vote page as a single list. A header item draws the party detail and its
 * choices, and below it come paged reviews, hot reviews first and newer reviews after. Data
 * loading starts in onSafeCheckData with a detail fetch. On success the header is refreshed and
 * the comment bar is shown only while the user has voted and the party is still open. The first
 * review page is requested only once the user has voted or the party has ended. Votes reload the
 * reviews, while new reviews, replies and like changes are patched into the adapter's in-memory
 * data. The hot review count and the two separator positions are shared state, written by the
 * review listener and read by the adapter rows and by new-review insertion.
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
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.events.PartyVoteCompleteEvent;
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
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyVoteDetailItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Expects a positive party id under the "partyId" extra and holds every request controller so it
 * can be cancelled on release.
 */
public class PartyDetailVoteAcivity extends PetstarActivity {
    /**
     * Kept so that each new detail request cancels the one still pending, and so that
     * onSafeRelease can cancel it.
     */
    private Controller mGetPartyDetailController;
    private PullToRefreshView mPullToRefreshView;
    private FixedRecyclerView mRecyclerView;

    private PartyDetailAdapter mReviewAdapter;
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;
    private Controller mGetReviewController;
    /**
     * Each vote cancels the vote request still pending, so only the latest tap's result updates
     * the header.
     */
    private Controller mLastSupportController;
    /**
     * Each like or unlike cancels the pending one, so rapid taps leave a single request in flight.
     */
    private Controller mLastLikeController;

    /**
     * Serves as the adapter header and as the loader's loading/fail view holder; it reads the
     * current detail through getPartyDetailBean.
     */
    private PartyVoteDetailItem mAdapterHeadItem;
    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;

    /**
     * Stays null until the first cached or network detail arrives; handlers check for null before
     * using it.
     */
    private PartyDetailBean mPartyDetailBean;
    private long mPartyId;
    /**
     * Number of hot reviews at the front of the adapter data, subtracted from the data count when
     * comparing against the server's review count.
     */
    private int mHotReviewCount = 0;

    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    // Adapter data positions where the "new" and "hot" separators are drawn; -1 hides them
    private int mShowSeparationNewLinePosition = -1;
    /**
     * With three hot reviews the hot line sits at 0 and the new line at 3; with none the hot line
     * is -1 (never matched) and the new line is 0.
     */
    private int mShowSeparationHotLinePosition = -1;

    /**
     * A null activity is ignored; the id goes under the same "partyId" key that onSafeCreate
     * reads.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyDetailVoteAcivity.class).putExtra("partyId", partyId));
        }
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields -1, so any id of zero or below closes the screen before the
        // layout is inflated or any view is built.
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if (mPartyId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_party_vote_detail);
        initTitleBar();
        // Views are only built here; no request starts until onSafeCheckData sees an empty
        // adapter.
        initInputViews();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only when no reviews are shown and the loader is idle, so returning to a filled
        // screen does not refetch; the fetch may use cache.
        if (mReviewAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            getPartyDetail_3_0(true);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so like-change events reach
        // onEventMainThread only while the screen is live.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        // Records a party-detail view statistic keyed by this party id.
        Map<String, Object> params = new ArrayMap<>();
        params.put("bannerId", String.valueOf(mPartyId));
        params.put("bannerType", String.valueOf(4));
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(UmengStatistics.PARTY_DETAIL, params));

    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();

        // Cancels every pending request so no listener touches views after release.
        cancelController(mGetReviewController);
        cancelController(mLastSupportController);
        cancelController(mLastLikeController);
        cancelController(mGetPartyDetailController);

        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }

    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The header's web view gets its own onDestroy call before the adapter is released.
        if (mAdapterHeadItem != null && mAdapterHeadItem.getWebView() != null) {
            mAdapterHeadItem.getWebView().onDestroy();
        }
        releaseCommonAdapter(mReviewAdapter);
    }

    @Override
    public void onBackPressed() {
        // If onBackKeyDown returns true the input bar has handled the key and the activity stays
        // open.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the list while input is shown; any touch collapses the input and is
        // consumed so the list below never receives it.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener has no review id, so a message sent with it becomes a top-level
        // review.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));
        // Kept hidden until a loaded detail shows the user has voted and the party is still open.
        hideCommentInputBar();
    }

    private void initView() {
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        // Pull to refresh refetches the detail without cache; a successful detail then reloads the
        // reviews.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPartyDetail_3_0(false);
            }
        });
        // Header item bound to this activity's state: it reads mPartyDetailBean and sends choice
        // taps and retry taps back here.
        mAdapterHeadItem = new PartyVoteDetailItem(getActivity(), mRecyclerView) {
            @Override
            public PartyDetailBean getPartyDetailBean() {
                return mPartyDetailBean;
            }

            @Override
            public void onClickItem(PartyDetailItemBean voteBean, int position) {
                if (voteBean != null) {
                    // The position is the index into mPartyDetailBean.items that support later
                    // increments.
                    support(voteBean.id, position);
                }
            }

            @Override
            public Activity getCurrentActivity() {
                return PartyDetailVoteAcivity.this.getActivity();
            }

            @Override
            public void onClickLoadFailView() {
                // The retry from the failure view may be served from cache, like the first load.
                getPartyDetail_3_0(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        // Pages hold 20 reviews; the last argument is 5 on Wi-Fi and 2 otherwise.
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView, null, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first keeps at most one review request pending, so a late older page
                // cannot overwrite a newer one.
                cancelController(mGetReviewController);
                registController(mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), needCache, mPartyId, 4,pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                registController(mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mPartyId, 4,pageNextNo, pageSize, listener));
            }
        };
        // The loader drives the loading, no-data and fail states through the header item and ends
        // the pull-to-refresh spinner.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mAdapterHeadItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // Page results go to the listener built by getPartReviewListListener, which splits hot and
        // normal reviews.
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());

        // Starts with no data, so isDataEmpty is true and onSafeCheckData triggers the first
        // fetch.
        mReviewAdapter = new PartyDetailAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);
    }

    /**
     * Callers pass true on first load and retry and false on pull refresh; the same flag is later
     * passed to the first review page.
     */
    private void getPartyDetail_3_0(final boolean isNeedCache) {
        cancelController(mGetPartyDetailController);
        registController(mGetPartyDetailController = PartyController.getInstance().getPartyDetail_3_0(getLoginAccount(), isNeedCache, mPartyId,new Listener<PartyDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                // A cache miss shows the loading state only when nothing has been shown yet.
                if (mPartyDetailBean == null) {
                    mReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyDetailBean result) {
                mPartyDetailBean = result;
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, PartyDetailBean result) {
                mPartyDetailBean = result;
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();

                // The voted-or-ended check inside loadFirstPageData decides whether reviews are
                // fetched or a tip is shown.
                loadFirstPageData(isNeedCache);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPullToRefreshView.setRefreshFail();
                // Without any detail, the header shows the failure text with its retry; with a
                // detail on screen, a toast appears and reviews load from cache directly, skipping
                // the voted-or-ended check in loadFirstPageData.
                if (mPartyDetailBean == null) {
                    mAdapterHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(PartyDetailVoteAcivity.this.getContext(), error.getDetail());

                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        }));
    }

    /**
     * Sends a vote for one choice. On success it patches the local detail rather than refetching,
     * redraws the header, reveals the input bar and posts a vote-complete event.
     */
    private void support(final long choiceItemId, final int position) {
        UmengStatistics.addStatisticEvent(UmengStatistics.VOTE_PARTY_CLICK_STAND, choiceItemId);
        cancelController(mLastSupportController);
        registController(mLastSupportController = PartyController.getInstance().support(getLoginAccount(), mPartyId, choiceItemId,new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                // The local detail becomes voted: supported takes the choice id, narrowed to int,
                // and the chosen item's count rises by one.
                mPartyDetailBean.supported = (int)choiceItemId;
                mPartyDetailBean.items.get(position).count++;
                mReviewsPageDataLoader.setUILoading(false);
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_vote_success));

                // Lets other screens holding this party learn which choice was voted.
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyVoteCompleteEvent(mPartyId, choiceItemId));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After the 500 ms delay, supported is now set, so loadFirstPageData takes
                        // the fetch branch and the reviews appear.
                        loadFirstPageData(true);
                    }
                }, 500);

            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // A toast appears only when the error carries non-empty detail text.
                if (error != null && !StringUtils.isEmpty(error.getDetail())) {
                    ToastUtils.show(PartyDetailVoteAcivity.this.getContext(), error.getDetail());
                }
            }
        }));
    }

    /**
     * Reviews are fetched after 200 ms only once the user has voted or the party has ended.
     * Otherwise, including when no detail is loaded, refresh stops after 300 ms and a tip with an
     * icon replaces the list.
     */
    private void loadFirstPageData(final boolean isNeedCache) {
        if (mPartyDetailBean != null && (mPartyDetailBean.isSupported() || mPartyDetailBean.isPartyEnd())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                }
            }, 200);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.setRefreshComplete();
                    mReviewsPageDataLoader.setUINoDataDrawable(PetStringUtil.getString(R.string.party_vote_no_supported_tip), R.drawable.no_attend_tip_icon);
                }
            }, 300);
        }
    }

    /**
     * Builds the list from hot reviews followed by normal reviews, and keeps the separator
     * positions and hot count in step with it.
     */
    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
                // A cached page always replaces the whole list and resets the separators: for
                // example, 2 hot and 18 normal reviews give 20 rows, the hot line at 0 and the new
                // line at 2.
                if (result != null) {
                    List<PartyReviewBean> partyReviewBeanList = new ArrayList<>();
                    if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                        mHotReviewCount = result.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;

                        for (PartyReviewBean partyReview : result.hotReviews) {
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

                    mReviewAdapter.replaceDatas(partyReviewBeanList);
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean result) {
                if (result != null) {
                    List<PartyReviewBean> partyReviewBeanList = new ArrayList<>();

                    // Hot reviews and separator positions change only on the first page; later
                    // pages add only their normal reviews.
                    if(mReviewsPageDataLoader.isLoadFirstData()) {
                         if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                             mHotReviewCount = result.hotReviews.size();
                             mShowSeparationHotLinePosition = 0;
                             mShowSeparationNewLinePosition = mHotReviewCount;

                             for (PartyReviewBean partyReview : result.hotReviews) {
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

                    // The first page replaces the data, and later pages append after the existing
                    // rows.
                    if(mReviewsPageDataLoader.isLoadFirstData()) {
                        mReviewAdapter.replaceDatas(partyReviewBeanList);
                    } else {
                        mReviewAdapter.addDatas(partyReviewBeanList);
                    }

                    // More pages exist when this page had reviews and the normal reviews shown are
                    // still below result.count. For example, with count 45, 3 hot reviews and 23
                    // rows, 23 - 3 = 20 < 45 keeps load-more on; an empty page turns it off.
                    if (result.reviewList != null && !result.reviewList.isEmpty() && mReviewAdapter.getDataCount() - mHotReviewCount < result.count) {
                        if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // hasFootView reads the load-more flag, so the footer is refreshed
                            // whenever the flag flips.
                            mReviewAdapter.updateFooter();
                        }
                        // A short first page is topped up at once: 3 hot and 15 normal rows give
                        // 18 - 3 = 15 < 20, so the next page loads without scrolling.
                        if(mReviewsPageDataLoader.isLoadFirstData() && mReviewAdapter.getDataCount() - mHotReviewCount < mReviewsPageDataLoader.getPageSize()) {
                            mReviewsPageDataLoader.loadNextPageData();
                        }

                    } else {
                        if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewAdapter.updateFooter();
                        }
                    }

                }
            }

            @Override
            public void onComplete(Controller controller) {
                // After loading finishes, an empty list shows the no-reviews tip.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An error on an empty list shows the fail state; with rows already shown, only a
                // toast appears and the rows stay.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(PartyDetailVoteAcivity.this.getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * The bar shows only when a detail is loaded, the party is open and the user has voted; every
     * other case hides it.
     */
    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            if (mPartyDetailBean == null || mPartyDetailBean.isPartyEnd() || !mPartyDetailBean.isSupported()) {
                hideCommentInputBar();
            } else {
                mCommentInputBar.setVisibility(View.VISIBLE);
                mCommentInputBar.requestInputFocus();
            }
        }
    }



    /**
     * hideAll closes whatever the bar has open before the bar is removed from layout.
     */
    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));

        // The not-fast listener ignores rapid repeat taps on back.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Sharing needs the loaded detail for its title, icon and id, so it does nothing
                // before the detail arrives.
                if (mPartyDetailBean != null) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.PARTY_VOTE_DETAIL_SHARE);
                    share(mPartyDetailBean);
                }
            }
        });

        // A double tap on the title scrolls this list back to its top.
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
    }

    /**
     * Every loaded review with the event's id gets the new like state, with its count raised or
     * lowered and clamped at zero. Visible rows are redrawn at the id's index plus one, because
     * the header takes adapter position 0.
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event){
        if(isDestroyedActivity() || mReviewAdapter==null){
            return;
        }
        boolean isLike;
        for (int i = 0; i < mReviewAdapter.getData().size(); i++) {
            PartyReviewBean bean = mReviewAdapter.getData().get(i);
            if (bean.id == event.reviewId) {
                isLike = event.isLike;
                bean.setLike(isLike);
                bean.likeCount = isLike ? bean.likeCount + 1 : bean.likeCount - 1;
                // Clamping keeps an unlike of a review with likeCount 0 at 0 instead of -1.
                bean.likeCount = bean.likeCount < 0 ? 0 : bean.likeCount;

                updateLikeView(bean, mReviewAdapter.hasHeadView() ? i + 1 : i);
            }
        }

    }

    /**
     * Edits the like text of the row only if its view is currently laid out; off-screen rows show
     * the updated bean values when they are bound again.
     */
    private void updateLikeView(PartyReviewBean bean, int notifyItem) {
        View view = mRecyclerView.getLayoutManager().findViewByPosition(notifyItem);
        if (view != null) {
            TextView likeView = (TextView) view.findViewById(R.id.like);
            if (likeView != null) {
                likeView.setSelected(bean.isLike());
                likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), bean.likeCount));
            }
        }
    }
    
    /**
     * Fills the reusable share builder with per-platform parameters: title, text, image and a
     * party web URL tagged with that platform's share source, plus an in-app party link for one
     * platform.
     */
    private void share(PartyDetailBean partyBean){
        String imageUrl = partyBean.icon;
        String title = partyBean.title;
        String content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        if(mThirdShareBuilder == null){
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setDravidorParams(title, content+"——"+PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community), imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getPartyInfoLink(partyBean.id,4));
        mThirdShareBuilder.setWeiboParams(title+","+content, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content+"——"+PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community), imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title+","+content, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content+"——"+PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community), imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT),4);
        mThirdShareBuilder.setWechatMomentsParams(title+","+content," ", imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),4);
        mThirdShareBuilder.setFacebookParams(title+","+content, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(partyBean.id);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareError(int position) {
                addShareStatisticsEvent(position);
            }
        });
        // A new panel is built for each share, replacing the reference that onSafeRelease
        // releases.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Maps the panel position to a statistics share type: 0→8, 1→3, 2→1, 3→2, 4→4, 5→5. Any other
     * position leaves 0 and records nothing.
     */
    private void addShareStatisticsEvent(int position) {
        int shareType = 0;
        if (position == 1) {
            shareType = 3;
        } else if (position == 2) {
            shareType = 1;
        } else if (position == 3) {
            shareType = 2;
        } else if (position == 4) {
            shareType = 4;
        } else if (position == 5) {
            shareType = 5;
        }  else if (position == 0) {
            shareType = 8;
        }
        if (shareType > 0) {
            UmengStatistics.addStatisticEvent(UmengStatistics.VOTE_PARTY_DETAIL_SHARE_THIRD, shareType);
        }
    }

    /**
     * Carries the target of the next message sent from the bar. The default is a top-level review
     * with type 1 and all ids 0; the bar gets a new instance on each init.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        long reviewId;
        int type = 1;
        UserBean atUser;
        long atUid = 0;
        long replyId = 0;



        public CustomCommentInputBarChangeListener() {

        }

        /**
         * A review alone gives a type 1 reply to that review; a reply with a positive id switches
         * to type 2 and records the reply id and its author as the mentioned user.
         */
        public CustomCommentInputBarChangeListener(PartyReviewBean reviewBean, PartyReviewReplyBean replyBean, int statisticsType) {
            reviewId = reviewBean != null ? reviewBean.id:0;

            if (replyBean != null && replyBean.id > 0) {
                type = 2;
                replyId = replyBean.id;
                atUser = replyBean.user;
                atUid = atUser != null ? atUser.uid:0;
            }


        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{0.15f, 1f});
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
                // Resetting on hide means the next message after closing the bar is a top-level
                // review, not a reply to the last target.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{1f, 0f});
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
            return String.valueOf(mPartyId) + "_" + reviewId  + "_" + type + "_" + atUid + "_" +replyId;
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank or whitespace-only messages are dropped silently; more than 500 characters
            // gives a toast.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }

            if (msg.length() > 500) {
                ToastUtils.show(PartyDetailVoteAcivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }

            // A positive review id means a reply; otherwise the message is posted as a new review.
            if (reviewId > 0) {
                UmengStatistics.addStatisticEvent(UmengStatistics.VOTE_PARTY_CLICK_REVIEW, 2L);
                // The type is captured now because the success callback runs later.
                final int finalType = type;
                registController(PartyController.getInstance().reply(getLoginAccount(), mPartyId, 4, reviewId, type, atUid, replyId, msg.toString(), new Listener<IdBean>() {
                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        // Appends the reply to the first review with that id in the loaded data,
                        // then redraws the whole list.
                        for (PartyReviewBean bean : mReviewAdapter.getData()) {
                            if (bean.id == reviewId) {
                                addReplyParty(bean, result.id, finalType, msg);
                                break;
                            }
                        }
                        mReviewAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(PartyDetailVoteAcivity.this.getContext(), error.getDetail());
                    }
                }));

            } else {
                UmengStatistics.addStatisticEvent(UmengStatistics.VOTE_PARTY_CLICK_REVIEW, 1L);
                // The server receives the text with spaces filtered, while the local row shows the
                // raw message.
                registController(PartyController.getInstance().review(getLoginAccount(), mPartyId, 4, StringUtils.filterSpace(msg.toString()), new Listener<ReviewPartyBean>() {
                    @Override
                    public void onNext(Controller controller, ReviewPartyBean result) {
                        PartyReviewBean bean = new PartyReviewBean();
                        bean.id = result.id;
                        bean.user = getLoginAccount().makeUserBean();
                        bean.content = msg.toString();
                        bean.reviewTime = System.currentTimeMillis();
                        bean.type = 1;
                        bean.cell = result.cell;

                        bean.replyList = new ArrayList<>();
                        // The new review goes at the new-section position, right after the hot
                        // reviews. Its adapter position is one higher because of the header: with
                        // 3 hot reviews it is data index 3 and adapter position 4.
                        mReviewAdapter.insertData(mShowSeparationNewLinePosition, bean);
                        mReviewAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                        mReviewsPageDataLoader.setUILoading(false);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The 500 ms delay gives the inserted row time to lay out before
                                // the scroll.
                                mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                            }
                        }, 500);

                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(PartyDetailVoteAcivity.this.getContext(), error.getDetail());
                    }
                }));
            }
        }

        /**
         * Adds the reply locally without a reload. Type 2 mentions the replied-to user, and other
         * types mention the review's author; the reply count rises by one and a missing list is
         * created.
         */
        private void addReplyParty(PartyReviewBean addNean, long id, int type, CharSequence msg) {
            List<PartyReviewReplyBean> list = addNean.replyList;
            if (list == null) {
                list = new ArrayList<>();
            }

            PartyReviewReplyBean bean = new PartyReviewReplyBean();
            bean.id = id;
            bean.user = getLoginAccount().makeUserBean();
            bean.atUser = (type == 2) ? atUser : addNean.user;
            bean.content = msg.toString();
            bean.replyTime = System.currentTimeMillis();
            list.add(bean);

            addNean.replyCount++;
            addNean.replyList = list;
        }
    }

    /**
     * The header is always present, and the footer shows only while load-more is on, data exists
     * and the loader is loading.
     */
    public class PartyDetailAdapter extends CommonRcvAdapter<PartyReviewBean> {

        protected PartyDetailAdapter(List<PartyReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mAdapterHeadItem;
        }

        @Override
        public boolean hasFootView() {
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(PartyDetailVoteAcivity.this.getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int itemViewType) {
            // Each row compares its position with the separator fields, so the separators follow
            // the latest page or insertion.
            return new PartyLayerReviewItem() {
                @Override
                public boolean isShowSeparationHotLine() {
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public boolean isShowDebateIcon() {
                    return false;
                }


                @Override
                public void onClickIcon(PartyReviewBean model) {
                    PartyDetailAdapter.this.onClickToSpace(model.user);
                }

                @Override
                public void onClickUser(PartyReviewReplyBean reply, UserBean userBean) {
                    PartyDetailAdapter.this.onClickToSpace(userBean);
                }

                @Override
                public void onClickLike(PartyReviewBean model) {
                    // Runs only when interceptAvatar returns false and the party is still open; an
                    // already-liked review is unliked. The model is not changed here; rows change
                    // through onEventMainThread when a like-change event arrives.
                    if (!InterceptUtils.interceptAvatar()) {
                        if(mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                            cancelController(mLastLikeController);
                            if (model.isLike()) {
                                registController(mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mPartyId, 3, model.id,new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(PartyDetailVoteAcivity.this.getContext(), error.getDetail());
                                    }
                                }));
                            } else {
                                registController(mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mPartyId, 3, model.id,new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(PartyDetailVoteAcivity.this.getContext(), error.getDetail());
                                    }
                                }));
                            }
                        } else {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        }
                    }
                }

                @Override
                public void onClickReply(PartyReviewBean model, PartyReviewReplyBean reply) {
                    if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                        // Targets a reply: the listener switches to type 2 and the hint names the
                        // reply's author.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, reply, 2), String.format(PetStringUtil.getString(R.string.receive_format), reply.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }

                @Override
                public void onLongClickReply(PartyReviewBean model, final PartyReviewReplyBean reply) {
                    new DraviDorDialogBuilder(PartyDetailVoteAcivity.this.getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                    // Only the first and only dialog item copies the reply text.
                                    if (i == 0) {
                                        Helper.setPrimaryClip(PartyDetailVoteAcivity.this.getContext(), reply.content);
                                    }
                                }
                            }).show();
                }

                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    new DraviDorDialogBuilder(PartyDetailVoteAcivity.this.getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                    // Copies the review text; the dialog offers a single item.
                                    Helper.setPrimaryClip(PartyDetailVoteAcivity.this.getContext(), model.content);
                                }
                            }).show();
                }


                @Override
                public void onClickMore(PartyReviewBean model) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.VOTE_PARTY_CLICK_MORE_REVIEW);
                    // The detail screen gets a closed flag that is true when no detail is loaded
                    // or the party has ended.
                    PartyLayerReviewDetailActivity.launch(PartyDetailVoteAcivity.this.getActivity(), 4, mPartyId, model.id, mPartyDetailBean == null || mPartyDetailBean.isPartyEnd());
                }

                @Override
                public void onClickReview(PartyReviewBean model) {
                    if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                        // Targets the review itself: without a reply bean the listener stays type
                        // 1 with the review's id.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, null, 3), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }
            };
        }

        /**
         * Null users are ignored; users that UserController marks as special open a different
         * space screen.
         */
        private void onClickToSpace(UserBean user) {
            if (user != null) {
                if (UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(PartyDetailVoteAcivity.this.getActivity(), user.uid, user);
                } else {
                    UserSpaceActivity.launch(PartyDetailVoteAcivity.this.getActivity(), user.uid, user);
                }
            }
        }
    }
}
