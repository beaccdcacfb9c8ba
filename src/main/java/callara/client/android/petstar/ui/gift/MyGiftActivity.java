/*
 * Shows the logged-in user's received gifts in a four-column grid under a header that displays
 * wallet, fan-rank and gift-count data, with a bottom bar for exchanging charm. Creation builds
 * the title bar, views and then the page loader, which needs the list, header item and
 * pull-to-refresh view to exist already. Each data check refreshes the wallet and fan rank, and
 * loads the first gift page only when the list is empty and idle. Gift pages arrive through the
 * loader's delegate listener, which fills the adapter and decides whether more pages can load.
 * Exchanging charm requires a qualifying login or a bound phone and ends by reloading the wallet.
 */
package callara.client.android.petstar.ui.gift;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.petstar.ui.gift.adapteritem.GiftEmptyFootItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftItem;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.mall.MallActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.CharmInfoWindow;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGiftActivity extends PetstarActivity{
    /**
     * Assigned from a FixedRecyclerView cast in initView and used as the anchor view for the
     * header and footer items.
     */
    private RecyclerView mGiftListView;
    private GiftAdapter mGiftAdapter;
    private GiftHeadItem mGiftHeadItem;
    /**
     * Created in initPageLoader, so it is null until onSafeCreate has run; onSafeRelease checks
     * for null before releasing it.
     */
    private PageDataLoader<GiftListBean> mGiftListPageLoader;
    private PullToRefreshView mPullToRefreshView;
    private TextView mNoExchangeCharmCount;
    private TextView mExchangedCharmCount;
    private View mBottomLayout;
    /**
     * Null until the first wallet callback arrives; showExchangeDialog checks for this and shows a
     * toast instead of the dialog.
     */
    private UserWalletInfo mWalletInfo;
    private GiftFansRankListBean mRankListBean;
    /**
     * Holds the most recent gift-page request, whether first or next page; each new request
     * cancels it first, so only one page request is active at a time.
     */
    private Controller mLastController;
    /**
     * The gift currently highlighted in the grid; it is compared by giftId, not by reference, so
     * it stays selected when the list is refilled with new objects that have the same id.
     */
    private GiftBean mSelectGiftBean;
    /**
     * Set only from the giftCount of a first-page result and read by the header through
     * getReceiveGiftCount.
     */
    private int receiveGiftCount;
    public static void launch(Activity activity) {
        // The intent carries no extras; the screen always shows the logged-in account's data.
        Intent intent = new Intent(activity,MyGiftActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_space);
        initTitleBar();
        initView();
        // Must follow initView, because the loader and the adapter it creates take mGiftListView,
        // mGiftHeadItem and mPullToRefreshView.
        initPageLoader();
    }
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        loadWalletInfo(true);
        // Wallet and fan rank are reloaded on every check, but the gift list is reloaded only when
        // nothing has been shown yet and no page request is running, so returning to the screen
        // does not reset a list the user has scrolled through.
        if(mGiftAdapter.isDataEmpty()&&!mGiftListPageLoader.isLoadingData()){
            loadUsersGift(true);
        }
    }
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any gift-page request still running, so its listener cannot touch views after
        // release.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mGiftListPageLoader != null)
            mGiftListPageLoader.release();
    }
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mGiftAdapter);
    }
    private void loadUsersGift(boolean need) {
        mGiftListPageLoader.loadFirstPageData(need);
    }
    private Listener<GiftListBean> getGiftListListener() {
        return new Listener<GiftListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftListBean data) {
                if (data != null) {
                    mGiftAdapter.setData(data.gifts);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                mBottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNext(Controller controller, GiftListBean data) {
                // Cached data only replaces the list, but network data either replaces the list
                // (first page, which also records receiveGiftCount) or appends to it (later
                // pages); an empty or null page leaves the current items as they are.
                if (data.gifts != null && !data.gifts.isEmpty()) {
                    if (mGiftListPageLoader.isLoadFirstData()) {
                        receiveGiftCount = data.giftCount;
                        mGiftAdapter.setData(data.gifts);
                    } else {
                        mGiftAdapter.addDatas(data.gifts);
                    }
                }
                // More pages are assumed while the page had items and the adapter holds fewer than
                // data.count. For example, a first page of 10 with count 35 turns load-more on; a
                // page that brings the total to 35, or an empty page, turns it off.
                if (data.gifts != null && !data.gifts.isEmpty() && mGiftAdapter.getDataCount() < data.count) {
                    // The flag is changed and updateHeaderAndFooter is called only when the state
                    // actually flips, which avoids refreshing the header and footer on every page.
                    if (!mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(true);
                        mGiftAdapter.updateHeaderAndFooter();
                    }
                    // A first page that leaves fewer items than the loader's page size, though
                    // more exist, triggers the next page at once instead of waiting for a scroll.
                    if (mGiftListPageLoader.isLoadFirstData() && mGiftAdapter.getDataCount() < mGiftListPageLoader.getPageSize()) {
                        mGiftListPageLoader.loadNextPageData();
                    }
                } else {
                    if (mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(false);
                        mGiftAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                mBottomLayout.setVisibility(View.VISIBLE);
                // Runs after each completed load; an empty adapter at this point makes the header
                // show its no-data view, because no later callback fills the grid.
                if (mGiftAdapter.isDataEmpty()) {
                    mGiftHeadItem.setNoDataView(PetStringUtil.getString(R.string.pet_text_2090), R.drawable.no_data_icon);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With nothing on screen the failure goes into the header, whose retry calls
                // loadUsersGift(true); with items already shown only a toast appears, so the list
                // stays visible.
                if (mGiftAdapter.isDataEmpty()) {
                    mGiftHeadItem.setLoadedFailed(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }
    private void loadWalletInfo(boolean need) {
        registController(UserController.getInstance().getWalletInfo(getLoginAccount(), need, new Listener<UserWalletInfo>() {
            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo data) {
                mWalletInfo = data;
                mGiftHeadItem.onUpdateViews();
                // Uncashed charm is total charm minus exchanged charm, e.g. a charmValue of 500
                // with 200 exchanged shows 300.
                int noExChange = mWalletInfo.charmValue - mWalletInfo.exchangeCharm;
                mNoExchangeCharmCount.setText(String.format(PetStringUtil.getString(R.string.no_exchange_charm_count), noExChange));
                mExchangedCharmCount.setText(String.format(PetStringUtil.getString(R.string.exchanged_charm_count), mWalletInfo.exchangeCharm));
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo data) {
                mWalletInfo = data;
                mGiftHeadItem.onUpdateViews();
                int noExChange = mWalletInfo.charmValue - mWalletInfo.exchangeCharm;
                String userPraise = String.format(PetStringUtil.getString(R.string.no_exchange_charm_count), noExChange);
                // Unlike the cache callback, the network result colors the count; CONVERT_FIRST
                // applies the color to the first place where the number's text appears in the
                // formatted string.
                SimplifySpanBuild build = new SimplifySpanBuild(userPraise,
                        new SpecialTextUnit(String.valueOf(noExChange)).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff91b1)).setConvertMode(SpecialTextUnit.CONVERT_FIRST));
                mNoExchangeCharmCount.setText(build.build());
                mExchangedCharmCount.setText(String.format(PetStringUtil.getString(R.string.exchanged_charm_count), mWalletInfo.exchangeCharm));
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
        // The fan rank is always requested with true as its need flag, whatever value this method
        // receives, and for the logged-in user's own uid.
        registController(GiftController.getInstance().userFansRank(getLoginAccount(), true, getLoginAccount().getUid(), new Listener<GiftFansRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean data) {
                mRankListBean = data;
                mGiftHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean data) {
                mRankListBean = data;
                mGiftHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
    }

    private void initView() {
        mGiftListView = (FixedRecyclerView) findViewById(R.id.gift_list);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        TextView mCharmToGoldView = (TextView) findViewById(R.id.charm_to_gold);
        mNoExchangeCharmCount = (TextView) findViewById(R.id.no_exchange_charm_count);
        mExchangedCharmCount = (TextView) findViewById(R.id.exchanged_charm_count);
        mBottomLayout = findViewById(R.id.bottom_layout);
        // Four columns in a vertical staggered grid; the header and footer items are placed in
        // this same list by the adapter.
        mGiftListView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        // The spacing is 8dp converted to pixels for the current screen.
        mGiftListView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 8)).needFirstLine());
        mCharmToGoldView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                switch (v.getId()) {
                    case R.id.charm_to_gold:
                        handleExchangeIfBindAccount();
                        UmengStatistics.addStatisticEvent(UmengStatistics.MY_GIFT_DETAIL, 3L);
                        break;
                }
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false as the need flag, where onSafeCheckData and the
                // retry view pass true.
                loadWalletInfo(false);
                loadUsersGift(false);
            }
        });
        // The header item reads its data back through the getters below, so onUpdateViews shows
        // whatever the wallet, rank and gift callbacks last stored in the activity fields.
        mGiftHeadItem = new GiftHeadItem(getActivity(), mGiftListView) {

            @Override
            public void onClickGoldAdd() {
                MallActivity.launch(getActivity());
                // Closes every other activity except the main one after the mall is opened.
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_GIFTS_CLICK_GOTO_MALL);
            }

            @Override
            public void onClickDiamondAdd() {
                DiamondChargeActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.MY_GIFT_DETAIL, 4L);
            }

            @Override
            public void onClickFansRank() {
                GiftFansActivity.launch(getActivity(), getLoginAccount().getUid());
                UmengStatistics.addStatisticEvent(UmengStatistics.MY_GIFT_DETAIL, 2L);
            }

            @Override
            public void onClickCharmValue() {
                CharmInfoWindow charmInfoWindow = new CharmInfoWindow(MyGiftActivity.this);
                charmInfoWindow.show(findViewById(R.id.charm_info_parent));
            }

            @Override
            public UserWalletInfo getWalletInfo() {
                return mWalletInfo;
            }

            @Override
            public GiftFansRankListBean getRankList() {
                return mRankListBean;
            }

            @Override
            public int getReceiveGiftCount() {
                // Stays 0 until a first gift page with items has arrived.
                return receiveGiftCount;
            }

            @Override
            public void onClickLoadFailView() {
                loadUsersGift(true);
            }

            @Override
            public int getLoadingViewHeight() {
                // A fixed height of 200 for the header's loading view; the units are set by the
                // header item.
                return 200;
            }
        };
    }

    private class GiftAdapter extends CommonRcvAdapter<GiftBean> {
        /**
         * Created with null data; setData and addDatas from the gift-list listener supply the
         * items later.
         */
        protected GiftAdapter(List<GiftBean> data) {
            super(data);

        }

        @Override
        public AdapterItem<GiftBean> onCreateItem(int type) {
            return new GiftItem(type) {
                @Override
                public void onClickItem(GiftBean giftBean, int position) {
                    // Clicking the selected gift again clears the selection; clicking any other
                    // gift moves it. The full refresh redraws each item so it can compare itself
                    // with getSelectGiftBean.
                    if (mSelectGiftBean != null && mSelectGiftBean.giftId == giftBean.giftId) {
                        mSelectGiftBean = null;
                    } else {
                        mSelectGiftBean = giftBean;
                    }
                    mGiftAdapter.notifyDataSetChanged();
                }

                @Override
                public GiftBean getSelectGiftBean() {
                    return mSelectGiftBean;
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the single header item built in initView, not a new one, so the activity's
            // setNoDataView and setLoadedFailed calls affect the header that is shown.
            return mGiftHeadItem;
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The loading footer is used only while load-more is on, at least one gift is shown
            // and a page request is running; in every other case, including an empty list, the
            // empty footer is built.
            if (mGiftListPageLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGiftListPageLoader.isLoadingData()) {
                return new LoadMoreFootItem(getActivity(), mGiftListView);
            } else {
                return new GiftEmptyFootItem(getActivity(), mGiftListView) {
                    @Override
                    public int getFlagHeight() {
                        // A fixed height of 76 for the empty footer; its units are set by
                        // GiftEmptyFootItem.
                        return 76;
                    }
                };
            }
        }
    }

    private void initPageLoader() {
        mGiftListPageLoader = new PageDataLoader<GiftListBean>(mGiftListView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                // While the list scrolls the bottom bar slides down 300 pixels, and when scrolling
                // stops it slides back to its place.
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", new float[]{0.0F, 300.0F}).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", new float[]{300.0F, 0.0F}).start();
            }
        }, null), true, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftListBean> listener, boolean need, long nextNo, int pageNo, int pageSize) {
                // First-page and next-page requests share mLastController, so starting either one
                // cancels whichever request came before.
                cancelController(mLastController);
                mLastController = GiftController.getInstance().getMyGifts(getLoginAccount(), need, getLoginAccount().getUid(), pageNo, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftListBean> listener, long nextNo, int pageNo, int pageSize) {
                cancelController(mLastController);
                // Next pages are always requested with false as the need flag, whatever the first
                // page used.
                mLastController = GiftController.getInstance().getMyGifts(getLoginAccount(), false, getLoginAccount().getUid(), pageNo, pageSize, listener);
                registController(mLastController);
            }
        };
        mGiftListPageLoader.setDepositLoadingViewHeadItem(mGiftHeadItem);
        // The listener from getGiftListListener receives each page result.
        mGiftListPageLoader.setDelegateLoadListener(getGiftListListener());
        mGiftListPageLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // The adapter is created only after the loader, because onCreateFootItem reads
        // mGiftListPageLoader when the footer is built.
        mGiftAdapter = new GiftAdapter(null);
        mGiftListView.setAdapter(mGiftAdapter);

    }

    private void handleExchangeIfBindAccount() {
        Account account = AccountManager.getInstance().getLoginAccount();
        // Accounts with login type 1 go straight to the dialog, as do accounts with a bound phone;
        // all others are sent to bind a phone first.
        if (account.getLoginType() == 1) {
            showExchangeDialog();
        } else if (account.isBindPhone()) {
            showExchangeDialog();
        } else {
            // After binding, the result comes back as a BindMobileEvent handled in
            // onEventMainThread, which then opens the dialog.
            BindMobileActivity.launchFromExchangeCharm(getActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindMobileEvent event) {
        // Runs on the main thread; only an event with a non-null mobile opens the dialog, and only
        // while the activity is still alive, because the subscription lasts from post-create until
        // release.
        if (!isDestroyedActivity() && event.mobile != null) {
            showExchangeDialog();
        }
    }

    private void showExchangeDialog() {
        if (mWalletInfo == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_50));
        } else if (mWalletInfo.canExchangeCoin <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.gift_exchange_less_than));
        } else {
            int noExchange = mWalletInfo.charmValue - mWalletInfo.exchangeCharm;
            // The message is formatted with two values, the uncashed charm first and
            // canExchangeCoin second, and the uncashed number is colored as in the wallet
            // callback.
            String userPraise = String.format(PetStringUtil.getString(R.string.pet_text_2075), noExchange, mWalletInfo.canExchangeCoin);
            SimplifySpanBuild build = new SimplifySpanBuild(userPraise,
                    new SpecialTextUnit(String.valueOf(noExchange)).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff91b1)).setConvertMode(SpecialTextUnit.CONVERT_FIRST));
            getDialogModule().showTwoBtnDialog(build.build(), GravityEnum.CENTER, getResources().getString(R.string.pet_text_ok), getResources().getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_GIFTS_EXCHANGE, 1L);
                    registController(GiftController.getInstance().exchangeCoin(getLoginAccount(), new Listener<GiftExchangeBean>() {
                        @Override
                        public void onNext(Controller controller, GiftExchangeBean data) {
                            ToastUtils.show(getContext(), getString(R.string.pet_text_153));
                            Account account = AccountManager.getInstance().getLoginAccount();
                            // The new charm value is saved to the stored login account, and the
                            // coin balance is updated in the local wallet copy before the reload
                            // finishes.
                            account.setCharmValue(data.charmValue);
                            account.updateToLoginAccount();
                            mWalletInfo.coin = data.coin;
                            mGiftAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onComplete(Controller controller) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_GIFTS_EXCHANGE_RESULT, 1L);
                            // Runs after the exchange request completes and reloads the wallet
                            // with false as the need flag, so the displayed charm counts catch up
                            // with the exchange.
                            loadWalletInfo(false);
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_GIFTS_EXCHANGE_RESULT, 2L);
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    }));
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The cancel button only records a statistics event; no request is made.
                    UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_GIFTS_EXCHANGE, 2L);
                }
            });
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.pet_text_2069));
        // The right-hand title text opens the gift ranking screen and records a statistics event
        // with code 1.
        titleBar.setRightView(getString(R.string.pet_text_2034));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(UmengStatistics.MY_GIFT_DETAIL, 1L);
                GiftRankActivity.launch(getActivity());
            }
        });
    }

}
