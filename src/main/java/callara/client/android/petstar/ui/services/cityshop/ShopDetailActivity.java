/*
 * Shows one city shop's details as a list whose header is the shop info and whose rows are its
 * reviews. onSafeCreate reads the business id from the intent and builds the title bar, the header
 * item and a paged review loader; onSafeCheckData then calls loadData, which fetches the shop info
 * and, once the network answers, asks the loader for the first review page. Review pages reach the
 * adapter through a delegate listener, and that listener also decides whether a load-more footer
 * shows. Event-bus subscriptions keep the rows and the review count in step with reviews published
 * or deleted on other screens.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ShopDeleteReviewEvent;
import callara.client.android.library.events.ShopReviewPublishCompleteEvent;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.GetBusinessReviewListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.ShopDetailItem;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.ShopReviewItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mBusinessInfoBean stays null until a cached or network shop-info result arrives. The header's
 * action handlers check it first and, while it is null, show the same not-loaded toast instead of
 * acting.
 */
public class ShopDetailActivity extends PetstarActivity {
    /**
     * One intent extra key, written by launch and read back in onSafeCreate.
     */
    private static final String BUSINESSID = "businessId";

    private RecyclerView mRecyclerView;
    private ShopDetailItem mShopDetailItem;
    private PageDataLoader<GetBusinessReviewListBean> mReviewPageDataLoader;

    private BusinessInfoBean mBusinessInfoBean;
    /**
     * Read from the intent. It must be positive, and it identifies the shop in the info, review
     * list and error-report requests.
     */
    private long mShopId;

    private ReviewAdapter mReviewAdapter;

    /**
     * Holds the most recent review-page request, so the next page request and onSafeRelease can
     * cancel it.
     */
    private Controller mLastController;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private ActionSheet mActionSheet;

    /**
     * Holds the last review page result, and its count is the total that the header and rows
     * display. It stays null until a non-empty cached page or any non-null network page arrives,
     * and the publish and delete events then adjust count locally.
     */
    private GetBusinessReviewListBean mReviewListBean;

    /**
     * A null activity is ignored, so nothing is started.
     */
    public static void launch(Activity activity, long businessId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopDetailActivity.class)
                    .putExtra(BUSINESSID, businessId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra gives -1. Any id of 0 or less finishes the activity without inflating
        // the layout, so the views, header item and loader are never created.
        mShopId = getIntent().getLongExtra(BUSINESSID, -1);
        if (mShopId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_shop_detail);
            initTitleBar();
            // initView must run before initPageLoader, because the loader is built on
            // mRecyclerView and takes mShopDetailItem as its loading-view host.
            initView();
            initPageLoader();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_889));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                share();
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, rows inserted or removed by the review events appear without
        // animation.
        mRecyclerView.setItemAnimator(null);

        // This anonymous header item is both the adapter's head item and the loader's loading-view
        // host. It reads the shop through getBusinessInfoBean, so assigning mBusinessInfoBean and
        // then calling onUpdateViews redraws it with the new data.
        mShopDetailItem = new ShopDetailItem(getActivity(), mRecyclerView) {
            @Override
            public BusinessInfoBean getBusinessInfoBean() {
                return mBusinessInfoBean;
            }

            @Override
            public void clickCollect() {
                collect();
            }

            @Override
            public void clickCorrect() {
                correct();
            }

            @Override
            public void clickReview() {
                review();
            }

            @Override
            public void clickIcon() {
                // Opens the gallery only when the shop has at least one image, and always starts
                // at the first image.
                if (mBusinessInfoBean != null && mBusinessInfoBean.images != null && !mBusinessInfoBean.images.isEmpty()) {
                    ShowImagesActivity.launchToPosition(getActivity(), getImages(), 0);
                }
            }

            @Override
            public void clickTel() {
                dialPhone();

            }

            @Override
            public void clickAddress() {
                if (mBusinessInfoBean != null) {
                    ShopDetailLocationActivity.launch(getActivity(), mBusinessInfoBean);
                    UmengStatistics.addStatisticEvent(37009005, 2L);
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Retry from the fail view reloads the shop info with cache allowed. The first
                // review page then follows from that request's onNext.
                loadData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                // The loader's loading view gets a fixed height of 300.
                return 300;
            }

            @Override
            public int getReviewCount() {
                // Gives 0 until review rows exist, and otherwise the server total from the last
                // page. That total can be larger than the rows loaded: with 20 rows shown and
                // count 57 this returns 57.
                return mReviewAdapter == null || mReviewAdapter.isDataEmpty() ? 0 : mReviewListBean.count;
            }

            @Override
            public void clickActivity(BusinessActivityBean activityBean) {
                // openType 1 opens redirectUrl in the in-app web view with an empty second
                // argument, 2 runs it as a command through DraviDorCommandHandlers, and 3 opens it
                // with launchExternal. Any other value does nothing.
                if (activityBean != null) {
                    if (activityBean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), activityBean.redirectUrl, "");
                    } else if (activityBean.openType == 2) {
                        new DraviDorCommandHandlers(getActivity()).executeCommand(activityBean.redirectUrl);
                    } else if (activityBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(getActivity(), activityBean.redirectUrl);
                    }
                }
            }
        };
    }

    private void initPageLoader() {
        // The loader uses page size 20. Its last argument is 5 when Wi-Fi is connected and 2
        // otherwise, and this is decided once, when the loader is created.
        mReviewPageDataLoader = new PageDataLoader<GetBusinessReviewListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetBusinessReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous review request is cancelled before the new one is registered and
                // remembered, so a stale page cannot land after a fresh first page.
                cancelController(mLastController);
                registController(mLastController = CityServiceController.getInstance().getBusinessReviewList(getLoginAccount(),
                        mShopId, pageNextNo, pageSize, needCache, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetBusinessReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false for the cache flag, so only the first page can
                // come from cache.
                registController(mLastController = CityServiceController.getInstance().getBusinessReviewList(getLoginAccount(),
                        mShopId, pageNextNo, pageSize, false, listener));
            }
        };
        // The loader draws its loading and failure states through the header item, so the shop
        // header stays at the top while reviews load.
        mReviewPageDataLoader.setDepositLoadingViewHeadItem(mShopDetailItem);
        // The loader forwards page results to this delegate, which fills the adapter and sets the
        // load-more state.
        mReviewPageDataLoader.setDelegateLoadListener(getBusinessReviewListListener());

        // The adapter starts with no rows but always has the header, so shop info can be shown
        // before any review page arrives.
        mReviewAdapter = new ReviewAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Paired with the unregister call in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Fetches only when no shop info is held, so coming back to a screen that already has data
        // does not reload it.
        if (mBusinessInfoBean == null) {
            loadData(true);
        }
    }

    /**
     * The shop-info request itself always passes true. isNeedCache is only handed on to the first
     * review page once the network answers.
     */
    private void loadData(final boolean isNeedCache) {
        registController(CityServiceController.getInstance()
                .getBusinessInfo(getLoginAccount(), true, mShopId, new Listener<CityBusinessInfoBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, CityBusinessInfoBean result) {
                        // A cache hit fills the header early, but reviews wait until onNext brings
                        // the network result.
                        mBusinessInfoBean = result.businessInfo;
                        mShopDetailItem.onUpdateViews();
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        // On a cache miss with nothing to show yet, the loading state is
                        // displayed.
                        if (mBusinessInfoBean == null) {
                            mReviewPageDataLoader.setUILoading();
                        }
                    }

                    @Override
                    public void onNext(Controller controller, CityBusinessInfoBean result) {
                        mBusinessInfoBean = result.businessInfo;
                        mShopDetailItem.onUpdateViews();
                        mReviewPageDataLoader.loadFirstPageData(isNeedCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // With no shop data, the loader shows the fail view, and a tap on it
                        // retries through onClickLoadFailView. If cached data is already shown,
                        // the error is only toasted and the review list still loads with cache
                        // allowed.
                        if (mBusinessInfoBean == null) {
                            mReviewPageDataLoader.setUILoadFail(error.getDetail());
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                            mReviewPageDataLoader.loadFirstPageData(true);
                        }
                    }
                }));
    }

    private Listener<GetBusinessReviewListBean> getBusinessReviewListListener() {
        return new Listener<GetBusinessReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetBusinessReviewListBean result) {
                // A cached page is applied only when it has reviews. The first page replaces the
                // rows and later pages are appended.
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    mReviewListBean = result;
                    if (mReviewPageDataLoader.isLoadFirstData()) {
                        mReviewAdapter.setData(result.reviewList);
                    } else {
                        mReviewAdapter.addDatas(result.reviewList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetBusinessReviewListBean result) {
                // Any non-null network result is kept even when it has no reviews, so the total
                // count still updates.
                if (result != null) {
                    mReviewListBean = result;
                    if (result.reviewList != null && !result.reviewList.isEmpty()) {
                        if (mReviewPageDataLoader.isLoadFirstData()) {
                            mReviewAdapter.setData(result.reviewList);
                        } else {
                            mReviewAdapter.addDatas(result.reviewList);
                        }
                    }
                    // Load-more stays on while the loaded rows are fewer than the server count.
                    // With count 45, a 20-row first page turns it on, and after pages of 20, 20
                    // and 5 the 45 rows turn it off.
                    if (result.reviewList != null && result.reviewList.size() > 0
                            && mReviewAdapter.getDataCount() < result.count) {
                        if (!mReviewPageDataLoader.isLoadMoreEnabled()) {
                            mReviewPageDataLoader.setLoadMoreEnabled(true);
                            // The footer and header are refreshed because hasFootView depends on
                            // the load-more flag.
                            mReviewAdapter.updateHeaderAndFooter();
                        }
                        // If the first page brought fewer rows than the page size but the server
                        // says more exist, the next page is requested at once. For example, 12
                        // rows with count 30 and page size 20 triggers loadNextPageData.
                        if (mReviewPageDataLoader.isLoadFirstData() && mReviewAdapter.getDataCount() < mReviewPageDataLoader.getPageSize()) {
                            mReviewPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // An empty page, or all rows loaded, turns load-more off and removes the
                        // footer.
                        if (mReviewPageDataLoader.isLoadMoreEnabled()) {
                            mReviewPageDataLoader.setLoadMoreEnabled(false);
                            mReviewAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The loading state is cleared only when rows exist. With no rows, the loader's
                // own empty or fail display is left in place.
                if (!mReviewAdapter.isDataEmpty()) {
                    mReviewPageDataLoader.setUILoading(false);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The error is toasted only over rows already on screen. An empty list leaves the
                // error to the loader's UI.
                if (!mReviewAdapter.isDataEmpty()) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void dialPhone() {
        if (mBusinessInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
        } else {
            // The statistic is recorded on every tap that has shop data, even when the number
            // turns out blank.
            UmengStatistics.addStatisticEvent(37009005, 1L);
            // Requires a non-blank phone string.
            if (!TextUtils.isEmpty(mBusinessInfoBean.tel) && !TextUtils.isEmpty(mBusinessInfoBean.tel.trim())) {
                // Spaces are stripped and the string is split on commas. "010 123, 020 456"
                // becomes "010123,020456", which gives two numbers and a chooser dialog, while a
                // single number is dialed directly.
                String tel = mBusinessInfoBean.tel.replaceAll(" ", "");
                String[] tels = tel.split(",");
                if (tels.length == 1) {
                    final Intent doPhoneIntent = IntentUtils.dialPhone(tel);
                    // The dial intent is started only if some app can handle it, and the tel
                    // statistic counts only started calls.
                    if (IntentUtils.isIntentAvailable(getContext(), doPhoneIntent)) {
                        startActivity(doPhoneIntent);
                        UmengStatistics.addStatisticEvent(UmengStatistics.CITY_SERVICE_SHOP_DETAIL_TEL);
                    }
                } else {
                    new DraviDorDialogBuilder(getActivity())
                            .items(tels)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // The chosen list text is the phone number itself.
                                    final Intent doPhoneIntent = IntentUtils.dialPhone(text.toString());
                                    if (IntentUtils.isIntentAvailable(getContext(), doPhoneIntent)) {
                                        startActivity(doPhoneIntent);
                                        UmengStatistics.addStatisticEvent(UmengStatistics.CITY_SERVICE_SHOP_DETAIL_TEL);
                                    }
                                }
                            })
                            .show();
                }
            }
        }
    }

    private void collect() {
        // When interceptVistor returns true, the action stops here.
        if (!InterceptUtils.interceptVistor()) {
            if (mBusinessInfoBean == null) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            } else {
                // The collect flag is flipped and the header redrawn before the request is sent,
                // and the new state selects collect or cancelCollect. Both listeners handle only
                // success, by showing a toast.
                mBusinessInfoBean.toggleCollect();
                mShopDetailItem.onUpdateViews();
                if (mBusinessInfoBean.isCollect()) {
                    // The request takes type 5 and the shop's id.
                    registController(UserController.getInstance().collect(getLoginAccount(), 5, mBusinessInfoBean.id, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                            UmengStatistics.addStatisticEvent(UmengStatistics.CITY_SERVICE_SHOP_DETAIL_COLLECT);
                        }
                    }));
                } else {
                    registController(UserController.getInstance().cancelCollect(getLoginAccount(), 5, mBusinessInfoBean.id, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1088));
                        }
                    }));
                }
            }
        }
    }

    private void correct() {
        if (!InterceptUtils.interceptVistor()) {
            if (mBusinessInfoBean == null) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            } else {
                // The sheet is kept in a field so onBackPressed can dismiss it while it is open.
                mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.shop_correct_nonentity),
                                PetStringUtil.getString(R.string.shop_correct_address_err),
                                PetStringUtil.getString(R.string.shop_correct_info_err),
                                PetStringUtil.getString(R.string.shop_correct_other_err))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                // A cancel is recorded with the value 5, after the four error
                                // choices that use 1 to 4.
                                if (isCancel) {
                                    UmengStatistics.addStatisticEvent(UmengStatistics.SHOP_DETAIL_CORRECT, 5L);
                                }
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // The four other buttons have indices 0 to 3, sent as error type 1
                                // to 4. Index 2 is sent as type 3.
                                if (index >= 0 && index <= 3) {
                                    // Without a known location, both coordinates are sent as 0.
                                    long lat = 0, lng = 0;
                                    ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
                                    if (clientLatLng != null) {
                                        lat = clientLatLng.getLongLat();
                                        lng = clientLatLng.getLongLng();
                                    }
                                    UmengStatistics.addStatisticEvent(UmengStatistics.SHOP_DETAIL_CORRECT, index + 1);
                                    registController(CityServiceController.getInstance().checkError(getLoginAccount(), mShopId, index + 1, lat, lng, new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            super.onNext(controller, result);
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.shop_correct_success_hint));
                                        }
                                    }));
                                }
                            }
                        }).show();
            }
        }
    }

    private void review() {
        // The statistic is recorded before the visitor check, so blocked taps are counted as well.
        UmengStatistics.addStatisticEvent(37009005, 3L);
        if (!InterceptUtils.interceptVistor()) {
            if (mBusinessInfoBean == null) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            } else {
                // A published review comes back through ShopReviewPublishCompleteEvent and is
                // handled in onEventMainThread.
                ShopPublishReviewActivity.launch(getActivity(), mShopId);
            }
        }
    }

    private void share() {
        if (mBusinessInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
        } else {
            UmengStatistics.addStatisticEvent(UmengStatistics.SHOP_DETAIL_SHARE);
            final String title = PetStringUtil.getString(R.string.pet_text_660);
            final String icon = mBusinessInfoBean.icon;
            // The shop name, limited to 30 by LimitStringUtil, is the share content.
            final String content = LimitStringUtil.limitString(mBusinessInfoBean.name, 30);
            // The builder is created once and reused, and every share call sets all its target
            // parameters again.
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            mThirdShareBuilder.setDravidorParams(title, content, icon, WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getShopInfoLink(mBusinessInfoBean.id));
            mThirdShareBuilder.setWeiboParams(title + "  “" + mBusinessInfoBean.name + "”  ",
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WEIBO), icon);
            mThirdShareBuilder.setQQParams(title, content, icon, WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", title + "“" + content + "”", icon, WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, icon, WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title + "“" + content + "”", " ", icon,
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(title + "  “" + mBusinessInfoBean.name + "”  ",
                    WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_FACEBOOK), icon);
            mThirdShareBuilder.setType(4);
            mThirdShareBuilder.setTargetId(mBusinessInfoBean.id);
            // The panel is built only on the first share and the same object is shown on later
            // shares.
            if (mThirdSharePannel == null) {
                mThirdSharePannel = mThirdShareBuilder.build();
            }
            mThirdSharePannel.show();
        }
    }

    /**
     * Each shop image is mapped through getWebPPicUrl in order. Without shop data or images, an
     * empty array is returned.
     */
    private String[] getImages() {
        String[] images;
        if (mBusinessInfoBean != null && mBusinessInfoBean.images != null) {
            images = new String[mBusinessInfoBean.images.size()];
            for (int i = 0; i < images.length; i++) {
                images[i] = ImageDisplayer.getWebPPicUrl(mBusinessInfoBean.images.get(i));
            }
        } else {
            images = new String[0];
        }
        return images;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShopReviewPublishCompleteEvent event) {
        // Events for other shops are ignored, as are events after destruction or before shop info
        // has loaded.
        if (!isDestroyedActivity() && mReviewAdapter != null && mBusinessInfoBean != null) {
            if (mBusinessInfoBean.id == event.shopId) {
                // The new review goes to the top, and any loading state is cleared because the
                // list is no longer empty.
                mReviewAdapter.insertData(0, event.businessReviewBean);
                mReviewPageDataLoader.setUILoading(false);
                // An existing count is incremented. Otherwise a bean is built from the adapter
                // rows so that count equals the row count, and a first review on an empty shop
                // gives count 1.
                if (mReviewListBean != null) {
                    mReviewListBean.count++;
                    mShopDetailItem.onUpdateViews();
                } else {
                    mReviewListBean = new GetBusinessReviewListBean();
                    mReviewListBean.reviewList = new ArrayList<>();
                    mReviewListBean.reviewList.addAll(mReviewAdapter.getData());
                    mReviewListBean.count = mReviewAdapter.getDataCount();
                    mShopDetailItem.onUpdateViews();
                }
            }
        }
    }

    /**
     * 删除对应的点评
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShopDeleteReviewEvent event) {
        // Runs only while rows are shown, so mReviewListBean has already been set by a page
        // result.
        if (!isDestroyedActivity() && event != null && mReviewAdapter != null && !mReviewAdapter.isDataEmpty()) {
            mReviewListBean.count--;
            mReviewAdapter.deleteData(event.reviewId);
            // A full redraw refreshes every row, including those that display the decremented
            // total.
            mReviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open correction sheet first, and a second back then leaves the screen.
        if (mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Releases the share panel, cancels the pending review request, releases the loader and
        // unregisters from the bus. The loader check covers the early finish in onSafeCreate,
        // where no loader was made.
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        cancelController(mLastController);
        if (mReviewPageDataLoader != null) {
            mReviewPageDataLoader.release();
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released at destroy, after onSafeRelease has stopped the requests that
        // could still feed it.
        releaseCommonAdapter(mReviewAdapter);
    }

    /**
     * Rows come from ShopReviewItem, the head is always mShopDetailItem, and a LoadMoreFootItem
     * footer shows while paging.
     */
    private class ReviewAdapter extends CommonRcvAdapter<BusinessReviewBean> {

        protected ReviewAdapter(List<BusinessReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mShopDetailItem;
        }

        @Override
        public AdapterItem<BusinessReviewBean> onCreateItem(int itemViewType) {
            return new ShopReviewItem() {

                @Override
                public int getReviewCount() {
                    // Rows read the total from mReviewListBean and get 0 before any page has
                    // arrived.
                    return mReviewListBean != null ? mReviewListBean.count : 0;
                }

                @Override
                public void onClickImage(BusinessReviewBean model, String[] imageUrls, int position) {
                    if (imageUrls != null && imageUrls.length > 0) {
                        ShowImagesActivity.launchToPosition(getActivity(), imageUrls, position);
                    }
                }

                @Override
                public void onClickUserIcon(UserBean user) {
                    if (getActivity() != null && user != null) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                }

                @Override
                public void onClickItem(BusinessReviewBean model, int position) {
                    // After the base click handling, a non-null review opens its detail screen.
                    super.onClickItem(model, position);
                    if (model != null) {
                        ShopReviewDetailActivity.launch(getActivity(), model);
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, rows exist and the loader is loading.
            return mReviewPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * 删除对应id的点评
         */
        public void deleteData(long reviewId) {
            // A linear search finds the first review with a matching id, with i counting the rows
            // before it. For ids [7, 9, 4] and reviewId 4, i ends at 2. If no id matches, nothing
            // is removed.
            boolean isDelete = false;
            int i = 0;
            List<BusinessReviewBean> petList = getData();
            if (!petList.isEmpty()) {
                Iterator<BusinessReviewBean> it = petList.iterator();
                while (it.hasNext()) {
                    BusinessReviewBean bean = it.next();
                    if (reviewId == bean.id) {
                        isDelete = true;
                        break;
                    }
                    i++;
                }
                if (isDelete) {
                    // removeData(i) drops the matching review and redraws its row.
                    mReviewAdapter.removeData(i);
                }
            }
        }

    }
}
