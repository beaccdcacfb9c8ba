/*
 * Shows one debate party: a header item with the party and its choices, then a paged list of hot
 * and new reviews, with an input bar for posting reviews and replies. Loading starts with the
 * party detail request. Once the detail arrives, the first review page is loaded only if the user
 * has already picked a side or the party has ended; otherwise the header shows a prompt to pick
 * one. The detail bean, the hot review count and the two separator indices are shared by the
 * loader listener, the adapter items and the input-bar listener. Each request kind is held in a
 * controller field, so it is cancelled before it is sent again, and all four are cancelled on
 * release.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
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
import callara.client.android.petstar.ui.party.adapteritem.PartyDebateDetailItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewItem;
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
 * Review rows are adapter data. The party itself is drawn by the header item, which is also the
 * surface where the page loader shows its loading, empty and failure states.
 */
public class PartyDetailDebateAcivity extends PetstarActivity {

    //ui
    private PullToRefreshView mPullToRefreshView;
    /**
     * The list holding the header item, the review rows and the optional load-more footer.
     */
    private FixedRecyclerView mRecyclerView;

    private CommentInputBar mCommentInputBar;
    /**
     * Overlay shown while the input bar is open. A touch on it closes the bar, and its alpha is
     * faded in and out by the input listener.
     */
    private View mInputMaskView;

    /**
     * Reads the party through getPartyDetailBean, so calling onUpdateViews after mPartyDetailBean
     * changes is enough to redraw it.
     */
    private PartyDebateDetailItem mAdapterHeadItem;
    /**
     * Holds hot reviews first, then ordinary reviews, in one list.
     */
    private PartyDetailAdapter mReviewAdapter;
    /**
     * Built in initView and released in onSafeRelease. Its listener decides what the adapter
     * shows.
     */
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;
    /**
     * Built again on every share and released in onSafeRelease.
     */
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Created on the first share and reused after that. Every share call sets all of its
     * parameters again.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    //data
    private long mPartyId;
    /**
     * Null until a cached or network detail arrives. Handlers check it before use, and a
     * successful support call edits it in place.
     */
    private PartyDetailBean mPartyDetailBean;


    /**
     * Count of hot reviews at the front of the adapter data. It is subtracted from the data count
     * so that only ordinary reviews are compared with the server's result.count.
     */
    private int mHotReviewCount = 0;
    private int mShowSeparationNewLinePosition = -1;
    /**
     * Data index of the hot separator. -1 means no row ever matches, so no hot line is drawn.
     */
    private int mShowSeparationHotLinePosition = -1;

    //contoller
    private Controller mLastSupportController;
    /**
     * Latest review page request, shared by the first-page and next-page loads.
     */
    private Controller mGetReviewController;
    /**
     * Latest like or unlike request. A new tap cancels the previous one.
     */
    private Controller mLastLikeController;
    /**
     * Latest detail request. It is cancelled on refresh, retry and release.
     */
    private Controller mGetPartyDetailController;


    /**
     * A null activity is ignored and nothing starts.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            Intent toIntent = new Intent(activity, PartyDetailDebateAcivity.class);
            toIntent.putExtra("partyId",partyId);
            activity.startActivity(toIntent);
        }
    }

    /**
     * Unlike launch, this works from any context and always returns the intent, which the caller
     * starts.
     */
    public static Intent getLaunchIntent(Context context, long partyId) {
        Intent toIntent = new Intent(context, PartyDetailDebateAcivity.class);
        toIntent.putExtra("partyId", partyId);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK. Application contexts get it as well.
        if (!(context instanceof Activity)) {
            toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return toIntent;
    }

    /**
     * A missing id reads as -1. Any id of 0 or below finishes the screen before any view is set
     * up, so later callbacks find no views.
     */
    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if(mPartyId <= 0){
            finish();
        }else{
            setContentView(R.layout.activity_party_debate_detail);
            initTitleBar();
            initInputViews();
            initView();
        }
    }

    /**
     * Reloads the detail, using cache, whenever no review is shown and no page load is running.
     * This covers returning to a screen whose earlier load produced nothing.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mReviewAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            getPartyDetail_3_0(true);
        }
    }

    /**
     * Registers for bus events here, which is how like changes from elsewhere reach
     * onEventMainThread. It also records a view event carrying the party id.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        Map<String, Object> params = new ArrayMap<String, Object>();
        params.put("bannerId", String.valueOf(mPartyId));
        params.put("bannerType", String.valueOf(5));
        StatisticsController.getInstance().onStatisticsEvent(
                UmengStatistics.newCommonStatistics(UmengStatistics.PARTY_DETAIL, params));
    }

    /**
     * Cancels the outstanding requests first, so none of their callbacks touch views that are
     * being released. It then unregisters from the bus, matching the registration in
     * onSafePostCreate.
     */
    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastSupportController);
        cancelController(mGetReviewController);
        cancelController(mLastLikeController);
        cancelController(mGetPartyDetailController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if(mThirdSharePannel != null){
            mThirdSharePannel.release();
        }
        if(mReviewsPageDataLoader != null){
            mReviewsPageDataLoader.release();
        }
    }

    /**
     * The header's web view is destroyed explicitly, then the adapter is released.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAdapterHeadItem != null && mAdapterHeadItem.getWebView() != null) {
            mAdapterHeadItem.getWebView().onDestroy();
        }
        releaseCommonAdapter(mReviewAdapter);
    }

    /**
     * The input bar gets the back key first. The activity only goes back when the bar reports it
     * did not use the key.
     */
    @Override
    public void onBackPressed() {
        if(!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * The bar's 500 limit matches the length check in onInputMessage. It starts with the default
     * listener, which posts a top-level review, and stays hidden until showCommentInputBar finds
     * the user may comment.
     */
    private void initInputViews(){
        mInputMaskView = findViewById(R.id.input_mask);
        // Returning true consumes the touch, so taps on the mask never reach the list beneath it.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar)findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));
        hideCommentInputBar();
    }
    /**
     * Must run after initInputViews and initTitleBar have found their views. The loader and the
     * adapter created here are used by every later callback.
     */
    private void initView() {
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, inserts and updates made by the listeners change rows without
        // animation.
        mRecyclerView.setItemAnimator(null);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads the detail without cache. Its onNext then reloads the first
        // review page, so one gesture refreshes both.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPartyDetail_3_0(false);
            }
        });
        mAdapterHeadItem = new PartyDebateDetailItem(getActivity(),mRecyclerView) {

            @Override
            public PartyDetailBean getPartyDetailBean() {
                return mPartyDetailBean;
            }

            // position is the index into the party's items list. support uses it to bump that
            // item's count.
            @Override
            public void onClickItem(PartyDetailItemBean itemBean,int position) {
                if(itemBean != null){
                    support(itemBean.id,position);
                }
            }

            // Retry after a failed first load uses cache, like the initial load.
            @Override
            public void onClickLoadFailView() {
                getPartyDetail_3_0(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }

            @Override
            public Activity getCurrentActivity() {
                return PartyDetailDebateAcivity.this.getActivity();
            }
        };
        // page size 20, preload 5 items on wifi and 2 otherwise
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView, null, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                registController(mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), needCache, mPartyId, 5, pageNextNo, pageSize, listener));
            }
            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                registController(mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mPartyId, 5, pageNextNo, pageSize, listener));
            }
        };
        // Hands the header, the refresh view and the result listener to the loader. Its loading
        // and failure states then appear inside the header, and results reach
        // getPartReviewListListener.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mAdapterHeadItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());
        // The adapter starts with no data. Rows appear only through the loader listener or local
        // inserts.
        mReviewAdapter = new PartyDetailAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);
    }

    /**
     * Fetches the detail; needCache is passed through to the first review page. The cache result
     * redraws the header and input bar only. Reviews wait for the network result, so the support
     * gate is checked against current data.
     */
    private void getPartyDetail_3_0(boolean needCache){
        cancelController(mGetPartyDetailController);
        registController(mGetPartyDetailController = PartyController.getInstance().getPartyDetail_3_0(getLoginAccount(), needCache, mPartyId,new Listener<PartyDetailBean>() {
            // Shows a loading state only when nothing is displayed yet. A screen that already
            // shows a party keeps it.
            @Override
            public void onCacheFail(Controller controller) {
                if(mPartyDetailBean == null){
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
                loadFirstPageData(needCache);
            }

            // Without any detail yet, the header shows the failure and its retry view. Otherwise
            // the old detail stays, a toast is shown, and the first review page is still loaded
            // from cache.
            @Override
            public void onError(Controller controller, ClientException error) {
                mPullToRefreshView.setRefreshFail();
                if (mPartyDetailBean == null) {
                    mAdapterHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        }));
    }

    /**
     * Sends the user's choice for the party. On success the choice and its count are updated
     * locally instead of refetching the detail. The header and input bar are redrawn, a
     * PartyVoteCompleteEvent tells other listeners, and reviews are reloaded with cache after a
     * delay argument of 200.
     */
    private void support(final long choiceItemId,final int position){
        UmengStatistics.addStatisticEvent(UmengStatistics.DETATE_PARTY_CLICK_STAND,choiceItemId);
        cancelController(mLastSupportController);
        registController(mLastSupportController = PartyController.getInstance().support(
                getLoginAccount(), mPartyId, choiceItemId,
                new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        // Storing the chosen id makes the party count as supported locally, which
                        // loadFirstPageData and showCommentInputBar both check.
                        mPartyDetailBean.supported = (int) choiceItemId;
                        mPartyDetailBean.items.get(position).count++;
                        mReviewsPageDataLoader.setUILoading(false);
                        mAdapterHeadItem.onUpdateViews();
                        showCommentInputBar();
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_success));
                        EventBusUtil.getInstance().getCommonEventBus().post(new PartyVoteCompleteEvent(mPartyId,choiceItemId));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadFirstPageData(true);
                            }
                        },200);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    /**
     * Reviews are only requested once the user has picked a side or the party has ended. Otherwise
     * the refresh spinner is stopped and the header shows the pick-a-side prompt with its icon.
     */
    private void loadFirstPageData(boolean isNeedCache){
        if(mPartyDetailBean != null && (mPartyDetailBean.isSupported() || mPartyDetailBean.isPartyEnd())) {
            mReviewsPageDataLoader.loadFirstPageData(isNeedCache);
        }else{
            mPullToRefreshView.setRefreshComplete();
            mAdapterHeadItem.setNoDataView(PetStringUtil.getString(R.string.party_debate_no_supported_tip),R.drawable.no_attend_tip_icon);
        }
    }

    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {
            // A cached page always replaces the whole list and leaves load-more as it was. The
            // network result that follows decides paging.
            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
                if (result != null) {
                    List<PartyReviewBean> partyReviewBeanList = new ArrayList<PartyReviewBean>();
                    if(result.hotReviews != null && !result.hotReviews.isEmpty()){
                        mHotReviewCount = result.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;
                        for(PartyReviewBean partyReview : result.hotReviews){
                            partyReviewBeanList.add(partyReview);
                        }
                    }else{
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }

                    if(result.reviewList != null && !result.reviewList.isEmpty()){
                        partyReviewBeanList.addAll(result.reviewList);
                    }

                    mReviewAdapter.replaceDatas(partyReviewBeanList);
                }
            }

            // Only a first page resets the hot count and separators and replaces the data. Later
            // pages append ordinary reviews and keep the first page's hot count for the
            // subtraction below.
            @Override
            public void onNext(Controller controller, GetPartyReviewListBean result) {
                if (result != null) {
                    List<PartyReviewBean> partyReviewBeanList = new ArrayList<PartyReviewBean>();
                    if(mReviewsPageDataLoader.isLoadFirstData()){
                        if(result.hotReviews != null && !result.hotReviews.isEmpty()){
                            mHotReviewCount = result.hotReviews.size();
                            mShowSeparationHotLinePosition = 0;
                            mShowSeparationNewLinePosition = mHotReviewCount;
                            for(PartyReviewBean partyReview : result.hotReviews){
                                partyReviewBeanList.add(partyReview);
                            }
                        }else{
                            mHotReviewCount = 0;
                            mShowSeparationHotLinePosition = -1;
                            mShowSeparationNewLinePosition = 0;
                        }
                    }
                    if(result.reviewList != null && !result.reviewList.isEmpty()){
                        partyReviewBeanList.addAll(result.reviewList);
                    }
                    if(mReviewsPageDataLoader.isLoadFirstData()){
                        mReviewAdapter.replaceDatas(partyReviewBeanList);
                    }else {
                        mReviewAdapter.addDatas(partyReviewBeanList);
                    }
                    // More pages exist when this page had reviews and fewer ordinary reviews are
                    // shown than result.count. Example: 2 hot plus 20 ordinary gives 22 - 2 = 20,
                    // which is below a count of 45, so load-more is switched on.
                    if(!(result.reviewList == null || result.reviewList.isEmpty()) && (mReviewAdapter.getDataCount() - mHotReviewCount) < result.count){
                        if(!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // The footer depends on isLoadMoreEnabled through hasFootView, so it
                            // is refreshed whenever the flag flips.
                            mReviewAdapter.updateFooter();
                        }
                        // A short first page is topped up at once. Example: 15 ordinary reviews
                        // with count 45 and page size 20 makes 15 < 20, so the next page is
                        // requested without waiting for a scroll.
                        if(mReviewsPageDataLoader.isLoadFirstData() && (mReviewAdapter.getDataCount() - mHotReviewCount) < mReviewsPageDataLoader.getPageSize()){
                            mReviewsPageDataLoader.loadNextPageData();
                        }
                    }else{
                        // An empty page, or having all reviews counted, switches load-more off so
                        // scrolling stops requesting pages.
                        if(mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewAdapter.updateFooter();
                        }
                    }
                }
            }


            // Runs after a load finishes. The no-data view is shown only if the adapter still has
            // no rows at that point.
            @Override
            public void onComplete(Controller controller) {
                if (mReviewAdapter.isDataEmpty())
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
            }

            // With nothing shown, the failure view is shown in the list. With rows already shown,
            // they stay and a toast reports the error.
            @Override
            public void onError(Controller controller, ClientException error) {
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * The bar is shown only when the detail is loaded, the party has not ended and the user has
     * picked a side. In every other case it is hidden.
     */
    private void showCommentInputBar(){
        if(mCommentInputBar != null) {
            if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd() && mPartyDetailBean.isSupported()) {
                mCommentInputBar.setVisibility(View.VISIBLE);
                mCommentInputBar.requestInputFocus();
            } else {
                hideCommentInputBar();
            }
        }
    }
    /**
     * hideAll runs before the view is set to GONE, so the bar is closed before it disappears.
     */
    private void hideCommentInputBar(){
        if(mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    /**
     * Always has the header item, so adapter positions are data index plus one. The like-event
     * handler relies on this offset.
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

        /**
         * The footer appears only while load-more is on, at least one review is shown and the
         * loader is busy.
         */
        @Override
        public boolean hasFootView() {
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * Every row uses the same review item. Its callbacks reach the activity's shared state and
         * controllers.
         */
        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int itemViewType) {
            return new PartyLayerReviewItem() {
                // The item's position field is compared with the shared separator indices. Only
                // the matching row draws the line.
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
                    return true;
                }

                @Override
                public void onClickIcon(PartyReviewBean model) {
                    onClickToSpace(model.user);
                }

                @Override
                public void onClickUser(PartyReviewReplyBean reply, UserBean userBean) {
                    onClickToSpace(userBean);
                }

                // Likes are sent only when the interceptor lets the tap through and the party is
                // not over. The request chosen flips the review's current like state. Success
                // changes nothing here; counts change in onEventMainThread when a
                // PartyReviewLikeChangeEvent arrives.
                @Override
                public void onClickLike(PartyReviewBean model) {
                    if(!InterceptUtils.interceptAvatar()) {
                        if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                            cancelController(mLastLikeController);
                            if (model.isLike()) {
                                registController(mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(),
                                        mPartyId, 3, model.id,
                                        new Listener<Boolean>() {
                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                ToastUtils.show(getContext(), error.getDetail());
                                            }
                                        }));
                            } else {
                                registController(mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(),
                                        mPartyId, 3, model.id,
                                        new Listener<Boolean>() {
                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                ToastUtils.show(getContext(), error.getDetail());
                                            }
                                        }));
                            }
                        } else {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        }
                    }
                }
                // Targets a reply inside a review. The new listener carries the review and reply,
                // so the message is sent as a type 2 reply addressed to that reply's author. The
                // hint names that author.
                @Override
                public void onClickReply(PartyReviewBean model,PartyReviewReplyBean reply) {
                    if(mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()){
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model,reply,2), String.format(PetStringUtil.getString(R.string.receive_format), reply.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    }else{
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }

                // The dialog has one entry, and any selection copies the reply text to the
                // clipboard.
                @Override
                public void onLongClickReply(PartyReviewBean model,final PartyReviewReplyBean reply) {
                    new DraviDorDialogBuilder(getActivity())
                            .items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    Helper.setPrimaryClip(getContext(), reply.content);
                                }
                            })
                            .show();
                }

                // Same single-entry dialog, copying the review's own text.
                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    new DraviDorDialogBuilder(getActivity())
                            .items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    Helper.setPrimaryClip(getContext(), model.content);
                                }
                            })
                            .show();
                }

                // The last argument is true when the detail is unknown or the party has ended.
                @Override
                public void onClickMore(PartyReviewBean model) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.DETATE_PARTY_CLICK_MORE_REVIEW);
                    PartyLayerReviewDetailActivity.launch(getActivity(), 5, mPartyId, model.id, mPartyDetailBean == null || mPartyDetailBean.isPartyEnd());
                }

                // Passing no reply keeps type 1 with the review's id set, so onInputMessage sends
                // a reply to the review itself rather than a new review.
                @Override
                public void onClickReview(PartyReviewBean model) {
                    if(mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()){
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model,null,3), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    }else{
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }
            };
        }

        /**
         * A null user is ignored. Users flagged as special open a different space screen.
         */
        private void onClickToSpace(UserBean user) {
            if (user != null) {
                if (UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), user.uid, user);
                } else {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            }
        }
    }
    /**
     * Holds the target of the next message. reviewId 0 means a new top-level review. Otherwise a
     * reply is sent to that review, with type 2 and atUid/replyId set when it answers an existing
     * reply.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        /**
         * 1 for a reply to the review or a new review, 2 for a reply to another reply. It is sent
         * with the reply and picks the addressee in addReplyParty.
         */
        int type;
        long reviewId;
        long atUid;
        long replyId;
        /**
         * Author of the reply being answered. It is set only for type 2.
         */
        UserBean atUser;
        /**
         * Default target used after every send and every close. reviewId stays 0, so the next
         * message becomes a new review.
         */
        public CustomCommentInputBarChangeListener() {
            this.type = 1;
            this.atUid = 0;
            this.replyId = 0;
        }

        /**
         * A reply counts only when it is non-null and has a positive id. A null review leaves
         * reviewId 0.
         */
        public CustomCommentInputBarChangeListener(PartyReviewBean reviewBean,PartyReviewReplyBean replyBean, int statisticsType) {
            this.type = 1;
            this.atUid = 0;
            this.replyId = 0;
            this.reviewId = reviewBean != null ? reviewBean.id : 0;
            if(replyBean != null && replyBean.id > 0){
                this.type = 2;
                this.replyId = replyBean.id;
                this.atUser = replyBean.user;
                this.atUid = atUser != null ? atUser.uid : 0;
            }
        }

        /**
         * Appends the sent reply to the review locally instead of reloading it. The addressee is
         * the answered reply's author for type 2 and the review's author otherwise. A missing
         * reply list is created and stored back on the review, and replyCount goes up by one.
         */
        private void addReplyParty(PartyReviewBean addNean,long id,int type,CharSequence msg){
            List<PartyReviewReplyBean> replyBeanList = addNean.replyList;
            if (replyBeanList == null) {
                replyBeanList = new ArrayList<PartyReviewReplyBean>();
            }
            PartyReviewReplyBean reply = new PartyReviewReplyBean();
            reply.id = id;
            reply.user = getLoginAccount().makeUserBean();
            reply.atUser = (type == 2) ? atUser : addNean.user;
            reply.content = msg.toString();
            reply.replyTime = System.currentTimeMillis();
            replyBeanList.add(reply);
            addNean.replyCount++;
            addNean.replyList = replyBeanList;
        }

        /**
         * Opening fades the mask in from 0.15 and makes it visible as the fade starts. Closing
         * resets the bar to the default target, so the next open posts a review, then fades the
         * mask out and hides it at the end.
         */
        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if(isShow) {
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
            }else{
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));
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

        /**
         * Distinct for each party and target. Example: party 7, review 12, type 2, atUid 99, reply
         * 40 give "7_12_2_99_40".
         */
        @Override
        public String getSaveKey() {
            return String.valueOf(mPartyId) + "_" + reviewId + "_" + type + "_" + this.atUid + "_" + replyId;
        }

        /**
         * Whitespace-only input is dropped, and over 500 characters only shows a toast; in both
         * cases the bar keeps its target. Otherwise a positive reviewId sends a reply and 0 sends
         * a new review. The bar is reset to the default target right after sending, without
         * waiting for the result.
         */
        @Override
        public void onInputMessage(final CharSequence msg) {
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            if (reviewId > 0) {
                UmengStatistics.addStatisticEvent(UmengStatistics.DETATE_PARTY_CLICK_REVIEW,2L);
                registController(PartyController.getInstance().reply(getLoginAccount(), mPartyId, 5, reviewId, type, atUid, replyId,msg.toString(),
                        new Listener<IdBean>() {
                            // Only the first review with a matching id gets the reply. The whole
                            // list is then redrawn because reply rows change height.
                            @Override
                            public void onNext(Controller controller, IdBean result) {
                                //评论列表中插入一条评论
                                for(PartyReviewBean bean : mReviewAdapter.getData()){
                                    if(bean.id == reviewId){
                                        addReplyParty(bean,result.id,type,msg);
                                        break;
                                    }
                                }
                                mReviewAdapter.notifyDataSetChanged();
                            }

                            // A failed reply only shows a toast. The bar was already reset, so the
                            // typed target is not kept.
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            } else {
                UmengStatistics.addStatisticEvent(UmengStatistics.DETATE_PARTY_CLICK_REVIEW,1L);
                registController(PartyController.getInstance().review(getLoginAccount(), mPartyId, 5, StringUtils.filterSpace(msg.toString()),
                        new Listener<ReviewPartyBean>() {
                            // Builds the new review locally from the returned id and cell.
                            // supported is 1 when the user's choice equals the first item's id,
                            // else 2. It is inserted at the new-separator index, directly after
                            // the hot reviews, and the list scrolls to index + 1 after a delay
                            // argument of 500.
                            @Override
                            public void onNext(Controller controller, ReviewPartyBean result) {
                                PartyReviewBean bean = new PartyReviewBean();
                                bean.id = result.id;
                                bean.user = getLoginAccount().makeUserBean();
                                bean.content = msg.toString();
                                bean.reviewTime = System.currentTimeMillis();
                                bean.type = 1;
                                bean.cell = result.cell;
                                bean.replyList = new ArrayList<PartyReviewReplyBean>();
                                bean.supported = mPartyDetailBean.supported == mPartyDetailBean.items.get(0).id ? 1 : 2;
                                mReviewAdapter.insertData(mShowSeparationNewLinePosition,bean);
                                mReviewAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                                mReviewsPageDataLoader.setUILoading(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                    }
                                },500);
                            }

                            // A failed review only shows a toast. Nothing was inserted.
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            }
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_805));
        }
    }

    /**
     * The right-hand view shares only once the detail is loaded. A double tap on the title scrolls
     * the list back to its top.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                if(mPartyDetailBean != null) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.PARTY_DEBATE_DETAIL_SHARE);
                    share(mPartyDetailBean);
                }
            }
        });
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
    }

    /**
     * Every row whose review id matches is updated; the loop does not stop at the first, so a
     * review present in both the hot and ordinary parts changes in both. Counts move by one and
     * are clamped at 0. Example: count 0 with an unlike event gives -1, then 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        if(!isDestroyedActivity() && mReviewAdapter != null){
            //更新点赞信息
            for(int i = 0; i < mReviewAdapter.getData().size(); i++){
                PartyReviewBean bean = mReviewAdapter.getData().get(i);
                if(bean.id == event.reviewId){
                    bean.setLike(event.isLike);
                    bean.likeCount = event.isLike ? bean.likeCount + 1 : bean.likeCount - 1;
                    bean.likeCount = bean.likeCount < 0 ? 0 : bean.likeCount;
                    int notifyItem = i;
                    if(mReviewAdapter.hasHeadView()){
                        notifyItem = i + 1;
                    }
                    updateLikeView(bean, notifyItem);
                }
            }
        }
    }

    /**
     * Only a row that is laid out at that adapter position is redrawn. Otherwise just the bean
     * holds the new values.
     */
    private void updateLikeView(PartyReviewBean bean,int notifyItem){
        View view = mRecyclerView.getLayoutManager().findViewByPosition(notifyItem);
        if(view != null) {
            TextView likeView = (TextView) view.findViewById(R.id.like);
            if (likeView != null) {
                likeView.setSelected(bean.isLike());
                likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), bean.likeCount));
            }
        }
    }

    /**
     * A missing icon shares with an empty image URL. Each target service gets its own web URL
     * carrying its own source constant. The panel is rebuilt on every call with the same callback,
     * so complete and error both record statistics.
     */
    private void share(PartyDetailBean partyBean) {
        String imageUrl = "";
        if (!StringUtils.isEmpty(partyBean.icon)) {
            imageUrl = partyBean.icon;
        }
        String title = partyBean.title;
        String desc = PetStringUtil.getString(R.string.third_share_party_dabate_content);
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setDravidorParams(title, desc + "——" + PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community),
                imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id,WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getPartyInfoLink(partyBean.id,5));
        mThirdShareBuilder.setWeiboParams(title + "," + desc, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id,WebUrlConfig.SHARE_FROM_WEIBO),imageUrl);
        mThirdShareBuilder.setQQParams(title, desc + "——" + PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community), imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id,WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title + "," + desc, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id,WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, desc + "——" + PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community),
                imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id,WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title + "," + desc, " ", imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id,WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title + "," + desc, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id,WebUrlConfig.SHARE_FROM_FACEBOOK),imageUrl);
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
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }
    // maps the share panel position to the share type reported to statistics
    private void addShareStatisticsEvent(int position){
        // Positions outside 0 to 5 leave shareType at 0 and record nothing. Example: position 2
        // records type 1.
        int shareType = 0;
        if(position == 1) {
            shareType = 3;
        }else if (position == 2) {
            shareType = 1;
        } else if (position == 3) {
            shareType = 2;
        } else if (position == 4) {
            shareType = 4;
        } else if (position == 5) {
            shareType = 5;
        } else if (position == 0) {
            shareType = 8;
        }
        if(shareType > 0) {
            UmengStatistics.addStatisticEvent(UmengStatistics.DETATE_PARTY_DETAIL_SHARE_THIRD, shareType);
        }
    }
}
