/*
 * Shows a screen where the logged-in user picks a gift from a four-column paged grid and sends it
 * to the user whose id arrives in the "uid" intent extra. onSafeCreate builds the views and a
 * PageDataLoader, and onSafeCheckData then fetches the wallet, profile and fan rank plus the first
 * gift page; list results reach GiftInfoAdapter through getGiftListListener. mWalletInfo,
 * mUserInfoBean and mRankListBean are filled by asynchronous listeners and read by the header item
 * and the send flow, so showGiftSendDialog returns without showing anything while the wallet or
 * profile is still null. A successful send adjusts the local balance, charm value and sent count
 * in place without refetching.
 */
package callara.client.android.petstar.ui.gift;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.gift.adapteritem.GiftEmptyFootItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftInfoHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftInfoItem;
import callara.client.android.petstar.ui.gift.view.GiftSendWindow;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.CharmInfoWindow;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class GiftSendActivity extends PetstarActivity {
    private View mBottomLayout;
    private RecyclerView mGiftInfoListView;
    private PullToRefreshView mPullToRefreshView;
    private GiftInfoAdapter mGiftInfoAdapter;
    private GiftInfoHeadItem mGiftInfoHeadItem;
    private PageDataLoader<GiftListBean> mGiftListPageLoader;
    /**
     * Handle of the gift-list request in flight; every page load cancels it before registering a
     * new one, so at most one list request from this screen runs, and onSafeRelease cancels
     * whatever is left.
     */
    private Controller mLastController;

    private UserInfoBean mUserInfoBean;
    private GiftFansRankListBean mRankListBean;
    private TextView mGoldValueView;
    private TextView mDiamondValueView;
    /**
     * Null until the wallet listener delivers; the balance checks in the send window and
     * updateSendCount both read and modify it.
     */
    private UserWalletInfo mWalletInfo;

    private GiftSendWindow mSendWindow;
    /**
     * Set only by a grid click on a gift whose canSend() is true; the send_gift branch of
     * mOnClickListener refuses to open the window while it is null.
     */
    private GiftBean mSelectGiftBean = null;
    private long mUserId;

    public static void launch(PetstarActivity context, long uid) {
        // Choosing one's own uid opens MyGiftActivity instead, so this activity only receives ids
        // of other users through the "uid" extra.
        if (context.getLoginAccount().getUid() == uid) {
            Intent intent = new Intent(context, MyGiftActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, GiftSendActivity.class);
            intent.putExtra("uid", uid);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields 0, and any non-positive id finishes before setContentView,
        // leaving the views and loader unset; onSafeRelease null-checks the loader for this case.
        mUserId = getIntent().getLongExtra("uid", 0);
        if (mUserId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_gift);
            initTitleBar();
            initView();
            initPageLoader();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // User data is reloaded with cache each time this runs, but the gift grid only when it is
        // empty and no load is pending, so returning to the screen does not restart paging.
        loadUserInfo(true);
        if (mGiftInfoAdapter.isDataEmpty() && !mGiftListPageLoader.isLoadingData()) {
            loadGiftList(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling the pending list request before releasing the loader keeps a late response
        // from reaching a released loader and adapter.
        cancelController(mLastController);
        if (mGiftListPageLoader != null) {
            mGiftListPageLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mGiftInfoAdapter);
    }

    private void initView() {
        mGiftInfoListView = (FixedRecyclerView) findViewById(R.id.gift_info_list);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mGoldValueView = (TextView) findViewById(R.id.gold_value);
        mDiamondValueView = (TextView) findViewById(R.id.diamond_value);
        mBottomLayout = findViewById(R.id.bottom_layout);

        mGiftInfoListView.setLayoutManager(new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL));
        mGiftInfoListView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 8)).needFirstLine());

        TextView goldAddView = (TextView) findViewById(R.id.gold_add);
        TextView damonAddView = (TextView) findViewById(R.id.diamond_add);
        goldAddView.setOnClickListener(mOnClickListener);
        damonAddView.setOnClickListener(mOnClickListener);

        // A pull refresh bypasses the cache for both the gift list and the user data, unlike the
        // cached loads in onSafeCheckData.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadGiftList(false);
                loadUserInfo(false);
            }
        });

        // The header item reads the activity fields through getUserInfo and getRankList at draw
        // time, so each onUpdateViews call shows whichever profile and rank list a listener stored
        // last.
        mGiftInfoHeadItem = new GiftInfoHeadItem(getActivity(), mGiftInfoListView) {
            @Override
            public void onClickFansRank() {
                GiftFansActivity.launch(GiftSendActivity.this.getActivity(), mUserId);
            }

            @Override
            public UserInfoBean getUserInfo() {
                return mUserInfoBean;
            }

            @Override
            public GiftFansRankListBean getRankList() {
                return mRankListBean;
            }

            @Override
            public void onClickCharmValue() {
                CharmInfoWindow charmInfoWindow = new CharmInfoWindow(GiftSendActivity.this);
                charmInfoWindow.show(GiftSendActivity.this.findViewById(R.id.charm_info_parent));
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failure view reloads the first page and allows cached data,
                // the same as the initial load.
                loadGiftList(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 200;
            }
        };
    }

    private void initPageLoader() {

        // The scroll listener slides the bottom layout 300 px down while the list scrolls and back
        // when scrolling ends; the loader is also given true, 40, and a value of 5 on Wi-Fi or 2
        // otherwise.
        mGiftListPageLoader = new PageDataLoader<GiftListBean>(mGiftInfoListView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {

            @Override
            public void onScrolling() {
                // A new animator starts from the fixed value 0 on each scrolling event, so the
                // layout always animates from its resting spot rather than its current offset.
                ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0f, 300f);
                valueAnimator.start();
            }

            @Override
            public void onScrollEnd() {

                ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300f, 0f);
                valueAnimator.start();
            }
        }, null), true, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GiftListBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                cancelController(mLastController);
                // The assignment inside the call stores the new handle before registration, so the
                // next page load or onSafeRelease can cancel it.
                registController(mLastController = GiftController.getInstance().giftList(getLoginAccount(),
                        needCache, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftListBean> listener, long pageNextNo,
                                              int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages never use cache; only the first page honours needCache, which
                // loadGiftList passes through.
                registController(mLastController = GiftController.getInstance().giftList(getLoginAccount(),
                        false, pageNum, pageSize, listener));
            }
        };
        // The loader drives the header's loading view and the pull-to-refresh state, and forwards
        // results to the listener built in getGiftListListener.
        mGiftListPageLoader.setDepositLoadingViewHeadItem(mGiftInfoHeadItem);
        mGiftListPageLoader.setDelegateLoadListener(getGiftListListener());
        mGiftListPageLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // The adapter starts with no data; gifts arrive only through the listener's setData and
        // addDatas calls.
        mGiftInfoAdapter = new GiftInfoAdapter(null);
        mGiftInfoListView.setAdapter(mGiftInfoAdapter);
    }

    private void updateUserWalletInfo(UserWalletInfo walletInfo) {
        // Balances are shown as plain integers; walletInfo must be non-null, which both callers
        // ensure by passing a value they just stored or checked.
        this.mGoldValueView.setText(String.valueOf(walletInfo.coin));
        this.mDiamondValueView.setText(String.valueOf(walletInfo.diamond));
    }

    private void showGiftSendDialog() {
        // The window needs the wallet for the balance check and the profile for the local gift
        // message, so nothing opens until both have loaded; interceptAvatar can also block it.
        if (mWalletInfo != null && mUserInfoBean != null && !InterceptUtils.interceptAvatar()) {
            UmengStatistics.addStatisticEvent(3070016, mSelectGiftBean.giftId);
            // An open window is dismissed and replaced, so only one send window is ever shown.
            if (mSendWindow != null && mSendWindow.isShowing()) {
                mSendWindow.dismiss();
                mSendWindow = null;
            }
            mSendWindow = new GiftSendWindow(getContext());
            mSendWindow.show(getWindow().getDecorView(), mSelectGiftBean, new GiftSendWindow.OnSendGiftListener() {

                @Override
                public void onSendGift(final GiftBean selectGiftBean, final int num) {
                    // The cost is the chosen quantity times the gift's display count, e.g. num 3
                    // with a display count of 10 gives 30, checked against coin for consumeType 2
                    // and diamond for consumeType 3; any other type skips the balance check.
                    final int consume = num * selectGiftBean.getDisplayCount();
                    if (selectGiftBean.consumeType == 2 && consume > mWalletInfo.coin) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.SEND_FAIL_BALANCE_LACK, 2L);
                        showCoinAddDialog();
                    } else if (selectGiftBean.consumeType == 3 && consume > mWalletInfo.diamond) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.SEND_FAIL_BALANCE_LACK, 3L);
                        showDiamondAddDialog();
                    } else {
                        UmengStatistics.addStatisticEvent(UmengStatistics.SEND_GIFT);
                        // The server receives both the quantity and the total cost computed the
                        // same way as consume.
                        registController(GiftController.getInstance().sendGift(getLoginAccount(), mUserId
                                , num, num * selectGiftBean.getDisplayCount(), selectGiftBean.giftId, new Listener<GiftSendBean>() {
                            @Override
                            public void onNext(Controller controller, GiftSendBean result) {
                                // The new balance is the current wallet value minus the cost
                                // computed before the request, e.g. 100 coins minus 30 leaves 70,
                                // applied locally instead of refetching the wallet.
                                int coin = mWalletInfo.coin;
                                int diamond = mWalletInfo.diamond;
                                if (selectGiftBean.consumeType == 2) {
                                    coin = coin - consume;
                                } else if (selectGiftBean.consumeType == 3) {
                                    diamond = diamond - consume;
                                }
                                // The server result supplies the gift's new sent count and the
                                // receiver's charm value, which replace the local copies.
                                updateSendCount(result.giftId, result.hadSendCount, result.charmValue, coin, diamond);

                                // A gift message is written to the local message store for the
                                // receiver so the conversation shows the send.
                                MessagingController.getInstance().insertGiftMessageToDB(getLoginAccount(),
                                        mUserInfoBean.user, selectGiftBean, num);

                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2100));
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));

                    }


                }
            });
        }
    }

    private void showCoinAddDialog() {
        // Only the positive button has a callback, which opens CoinTasksActivity; the negative
        // button just closes the dialog.
        getDialogModule().showTwoButtonDialog(getString(R.string.pet_text_2083), getString(R.string.pet_text_2085),
                getString(R.string.pet_text_ok),
                getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CoinTasksActivity.launch(getActivity());
                    }
                }, null);
    }

    private void showDiamondAddDialog() {
        // Same two-button dialog as the coin one, but the positive button opens
        // DiamondChargeActivity.
        getDialogModule().showTwoButtonDialog(getString(R.string.pet_text_2084), getString(R.string.pet_text_2086),
                getString(R.string.pet_text_ok),
                getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        DiamondChargeActivity.launch(getActivity());
                    }
                }, null);
    }

    private void updateSendCount(int giftId, int hasSendCount, int charmValue, int coin, int diamond) {
        // Linear scan for the first adapter item with the sent gift's id; if none matches, only
        // the charm value and wallet change.
        for (int i = 0; i < mGiftInfoAdapter.getDataCount(); i++) {
            GiftBean item = mGiftInfoAdapter.getItem(i);
            if (item != null && giftId == item.giftId) {
                item.hadSendCount = hasSendCount;
                break;
            }
        }
        // mUserInfoBean is non-null here because showGiftSendDialog refused to open without it.
        mUserInfoBean.charmValue = charmValue;
        mWalletInfo.coin = coin;
        mWalletInfo.diamond = diamond;
        // The item was changed in place, so a full data-set notification is needed to redraw its
        // count.
        mGiftInfoAdapter.notifyDataSetChanged();
        updateUserWalletInfo(mWalletInfo);
    }

    private void loadGiftList(boolean isNeedCache) {
        mGiftListPageLoader.loadFirstPageData(isNeedCache);
    }

    private Listener<GiftListBean> getGiftListListener() {
        return new Listener<GiftListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GiftListBean result) {
                // Cached gifts replace the grid contents; a null cache result leaves it untouched.
                if (result != null) {
                    mGiftInfoAdapter.setData(result.gifts);
                }
            }

            @Override
            public void onNext(Controller controller, GiftListBean result) {
                // The first page replaces the data and later pages append; an empty or null page
                // changes nothing.
                if (result.gifts != null && !result.gifts.isEmpty()) {
                    if (mGiftListPageLoader.isLoadFirstData()) {
                        mGiftInfoAdapter.setData(result.gifts);
                    } else {
                        mGiftInfoAdapter.addDatas(result.gifts);
                    }

                }
                // More pages remain when this page was non-empty and fewer items are held than the
                // server's total, e.g. 40 held of a count of 50; toggling load-more rebuilds the
                // footer so its kind matches.
                if (result.gifts != null && !result.gifts.isEmpty()
                        && mGiftInfoAdapter.getDataCount() < result.count) {
                    if (!mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(true);
                        mGiftInfoAdapter.updateHeaderAndFooter();
                    }
                    // If the first page alone left fewer items than one page size, the next page
                    // is requested at once, since a short grid may not scroll enough to trigger
                    // loading more.
                    if (mGiftListPageLoader.isLoadFirstData()
                            && mGiftInfoAdapter.getDataCount() < mGiftListPageLoader.getPageSize()) {
                        mGiftListPageLoader.loadNextPageData();
                    }
                } else {
                    // An empty page or reaching the total count turns load-more off so no further
                    // pages are requested.
                    if (mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(false);
                        mGiftInfoAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data message appears in the header only when loading finished with
                // nothing to show.
                if (mGiftInfoAdapter.isDataEmpty()) {
                    mGiftInfoHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With an empty grid the error becomes the header's failure view, whose click
                // retries; otherwise a toast keeps the loaded items visible.
                if (mGiftInfoAdapter.isDataEmpty()) {
                    mGiftInfoHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }

        };
    }


    private void loadUserInfo(boolean isNeedCache) {
        // Three independent requests are registered, each storing its own result and refreshing
        // only its own view; a failure in one does not stop the others.
        registController(UserController.getInstance().getWalletInfo(getLoginAccount(), isNeedCache, new Listener<UserWalletInfo>() {
            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo result) {
                mWalletInfo = result;
                updateUserWalletInfo(mWalletInfo);
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo result) {
                mWalletInfo = result;
                updateUserWalletInfo(mWalletInfo);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
        // Both the cached and fresh profile replace mUserInfoBean, so the header may redraw twice
        // per load.
        registController(UserController.getInstance().getUserInfo(getLoginAccount(), isNeedCache, mUserId, new Listener<UserInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean result) {
                mUserInfoBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, UserInfoBean result) {
                mUserInfoBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
        // The fan rank request always allows cache, regardless of isNeedCache.
        registController(GiftController.getInstance().userFansRank(getLoginAccount(), true, mUserId, new Listener<GiftFansRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean result) {
                mRankListBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean result) {
                mRankListBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    /**
     * Routes clicks by view id: the add buttons open the diamond charge and coin task screens, and
     * send_gift opens the send window or shows a prompt when no gift is selected.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.diamond_add:
                    DiamondChargeActivity.launch(getActivity());
                    break;
                case R.id.gold_add:
                    CoinTasksActivity.launch(getActivity());
                    break;
                case R.id.send_gift:
                    if (mSelectGiftBean == null) {
                        ToastUtils.show(getContext(), R.string.pet_text_2045);
                    } else {
                        showGiftSendDialog();
                    }
                    break;
            }
        }
    };

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // The back arrow goes through onBackPressed, so it behaves the same as the system back
        // key.
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.send_gift));
        titleBar.setRightView(getString(R.string.pet_text_2034));
        // The right title item opens GiftRankActivity, which is launched without this screen's
        // user id.
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                GiftRankActivity.launch(getActivity());
            }
        });
    }

    /**
     * Always has a header and a footer; the header is the single mGiftInfoHeadItem instance, so
     * the loader and the adapter update the same view.
     */
    private class GiftInfoAdapter extends CommonRcvAdapter<GiftBean> {

        protected GiftInfoAdapter(List<GiftBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<GiftBean> onCreateItem(int viewType) {
            return new GiftInfoItem(viewType) {
                @Override
                public void onClickItem(GiftBean model, int position) {
                    // Only sendable gifts become the selection, and selecting one opens the send
                    // window immediately.
                    if (model.canSend()) {
                        mSelectGiftBean = model;
                        showGiftSendDialog();
                    }
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mGiftInfoHeadItem;
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer kind is decided each time one is created: a spacer 64 high when load-more
            // is off or the grid is empty, a loading footer while a page is loading, and the same
            // spacer otherwise.
            if (!mGiftListPageLoader.isLoadMoreEnabled() || getDataCount() <= 0) {
                return new GiftEmptyFootItem(getActivity(), mGiftInfoListView) {
                    @Override
                    public int getFlagHeight() {
                        return 64;
                    }
                };
            } else if (mGiftListPageLoader.isLoadingData()) {
                return new LoadMoreFootItem(getActivity(), mGiftInfoListView);
            } else {
                return new GiftEmptyFootItem(getActivity(), mGiftInfoListView) {
                    @Override
                    public int getFlagHeight() {
                        return 64;
                    }
                };
            }
        }
    }
}
