/*
 * Shows a paged, filterable list of adoption posts. A PageDataLoader drives paging and calls back
 * into this activity, which builds each request from the current filter fields (area, breed, sex,
 * sort) and sends it through AdoptMateController; every result comes back through one shared
 * Listener that fills AdoptListAdapter and turns load-more on or off. The filter pop-ups, the
 * location callbacks and initData all change those fields and then call loadFirstPageData, which
 * refreshes the area label before reloading. The area filter is seeded from the stored filter,
 * else the last known device location, and a fresh fix in another city replaces it only after the
 * user agrees. Event-bus events, registered after creation and unregistered on release, remove or
 * update single rows in place.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptPublishCompleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.AdoptMatePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptItem;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.ChoiceLocationWindow;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Owns the filter state that both loader callbacks read, so any change to a filter field takes
 * effect on the next first-page or next-page request.
 */
public class AdoptPetActivity extends PetstarActivity {
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private PageDataLoader<GetAdoptListBean> mGetPetListPageDataLoader;
    private FixedTextView mAreaTextView, mVarietyTextView, mSortTextView, mSexTextView;
    private AdoptListAdapter mAdoptAdapter;
    /**
     * Static, so the sort and sex option lists are built once by initPopWindowData and then shared
     * by every instance of this activity in the process.
     */
    private static ArrayList<AdoptPetCommonWindow.Category> mSortList, mSexList;
    private AdoptPetCommonWindow.Category mChoiceSortCategory, mChoiceSexCategory;
    private PetRaceBean mChoicePetRaceBean;
    private ChoiceLocationWindow mChoiceLocationWindow;
    /**
     * Last known device location; distances are shown in rows only while this is set, and it is
     * passed to the area picker as its current position.
     */
    private ClientLocation mLastClientLocation;
    /**
     * Area filter sent with every list request; null means no area filter, which the request
     * builders turn into zero ids and zero coordinates.
     */
    private ClientLocation mLastChoiceLocationBean;
    /**
     * Set by initData so that later empty-list checks in onSafeCheckData only reload instead of
     * running the whole first-time setup again.
     */
    private boolean mIsInitData = false;
    /**
     * The single list request in flight; each new request cancels it first, so a slow older page
     * cannot land after a newer one.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored instead of starting anything.
     */
    public static void launch(final Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptPetActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_adopt_list);
        initTitleBar();
        initView();
        // The option lists are only read when the sort or sex label is clicked, so building them
        // after initView is early enough.
        initPopWindowData();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here is paired with the unregister in onSafeRelease; the onEventMainThread
        // handlers below receive nothing before this call.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        UmengStatistics.addStatisticEvent(UmengStatistics.OPEN_ADOPT_LIST);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_263));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        final LinearLayout publicAdoptTextView = (LinearLayout) findViewById(R.id.publish_adopt_layout);
        publicAdoptTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_LIST_PUBLISH);
                launchPulish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });

        // The scroll listener slides the publish button 300 pixels down while the list scrolls and
        // back up when scrolling ends. The last constructor argument depends on Wi-Fi at creation
        // time: 5 when connected, otherwise 2.
        mGetPetListPageDataLoader = new PageDataLoader<GetAdoptListBean>(mRecyclerView,
                ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(publicAdoptTextView, "translationY", 0, 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(publicAdoptTextView, "translationY", 300, 0).start();
            }
        }, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetAdoptListBean> listener, boolean isNeedCache, long nextPage, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = registController(AdoptMateController.getInstance().getAdoptPetsList(getLoginAccount(), isNeedCache
                        , mLastChoiceLocationBean == null? 0:mLastChoiceLocationBean.getCityId()
                        , mLastChoiceLocationBean == null? 0:mLastChoiceLocationBean.getProvinceId()
                        , mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id
                        , mChoiceSexCategory == null ? 0:(int)mChoiceSexCategory.id
                        , mChoiceSortCategory == null ? 1:(int)mChoiceSortCategory.id
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLat()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLng()
                        , pageNum, pageSize, nextPage, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetAdoptListBean> listener, long nextPage, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = registController(AdoptMateController.getInstance().getAdoptPetsList(getLoginAccount(), false
                        , mLastChoiceLocationBean == null? 0:mLastChoiceLocationBean.getCityId()
                        , mLastChoiceLocationBean == null? 0:mLastChoiceLocationBean.getProvinceId()
                        , mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id
                        , mChoiceSexCategory == null ? 0:(int)mChoiceSexCategory.id
                        , mChoiceSortCategory == null ? 1:(int)mChoiceSortCategory.id
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLat()
                        , mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLng()
                        , pageNum, pageSize, nextPage, listener));
            }
        };
        mGetPetListPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetPetListPageDataLoader.setDepositLoadingView(mLoadingView);
        // All results, from cache or network and for any page, are routed to the one listener from
        // getListener.
        mGetPetListPageDataLoader.setDelegateLoadListener(getListener());

        // Starts with no data; rows arrive only through the listener's setData and addDatas calls.
        mAdoptAdapter = new AdoptListAdapter(null);
        mRecyclerView.setAdapter(mAdoptAdapter);

        // Default filters: all breeds, the "other" gender choice and sort by time, built with the
        // same factory methods as the first entry of each option list.
        mChoicePetRaceBean = PetRaceBean.createAllBean();
        mChoiceSexCategory = AdoptPetCommonWindow.Category.createGenderOther(false);
        mChoiceSortCategory = AdoptPetCommonWindow.Category.createSortByTime(false);

        mAreaTextView = (FixedTextView) findViewById(R.id.area_check);
        mVarietyTextView = (FixedTextView) findViewById(R.id.variety_check);
        mSortTextView = (FixedTextView) findViewById(R.id.sort_check);
        mSexTextView = (FixedTextView) findViewById(R.id.sex_check);

        mAreaTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showAreaFilterPopWindow();
            }
        });

        mVarietyTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickPetRace();
            }
        });

        mSortTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The current choice is passed so the pop-up can mark it; the chosen category
                // comes back through the listener set in showCommonPopWindow.
                showCommonPopWindow(mSortTextView, mSortList, mChoiceSortCategory);
            }
        });

        mSexTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showCommonPopWindow(mSexTextView, mSexList, mChoiceSexCategory);
            }
        });
    }

    /**
     * Each list is built only if still null; because the fields are static, a second activity
     * instance reuses the lists made by the first.
     */
    private void initPopWindowData() {
        if (mSortList == null) {
            mSortList = new ArrayList<>();
            mSortList.add(AdoptPetCommonWindow.Category.createSortByTime(true));
            mSortList.add(AdoptPetCommonWindow.Category.createSortByLocation(false));
        }

        if (mSexList == null) {
            mSexList = new ArrayList<>();
            mSexList.add(AdoptPetCommonWindow.Category.createGenderOther(true));
            mSexList.add(AdoptPetCommonWindow.Category.createGenderMale(false));
            mSexList.add(AdoptPetCommonWindow.Category.createGenderFemale(false));
        }
    }

    /**
     * One handler serves both pop-ups: the category's typeId decides which filter field it
     * replaces, 1 for sort and 2 for sex.
     */
    private void showCommonPopWindow(final FixedTextView parentTextView, ArrayList<AdoptPetCommonWindow.Category> mCategoryList, AdoptPetCommonWindow.Category choiceCategory) {
        AdoptPetCommonWindow adoptPetCommonWindow = new AdoptPetCommonWindow(getActivity());
        adoptPetCommonWindow.setmOnClickItemListener(new AdoptPetCommonWindow.OnClickItemListener() {
            @Override
            public void onClick(AdoptPetCommonWindow adoptPetCommonWindow, AdoptPetCommonWindow.Category category) {
                // The field is replaced and the statistics event logged only when the id actually
                // changes, but the label and the reload below happen on every pick, even a
                // repeated one.
                if (category.typeId == 1) {
                    if (mChoiceSortCategory == null || mChoiceSortCategory.id != category.id) {
                        mChoiceSortCategory = category;
                        UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_FILTER_CHOICE_SORT, mChoiceSortCategory.id);
                    }
                } else if (category.typeId == 2) {
                    if (mChoiceSexCategory == null || mChoiceSexCategory.id != category.id) {
                        mChoiceSexCategory = category;
                        UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_FILTER_CHOICE_SEX, mChoiceSexCategory.id);
                    }
                }

                // A category with any other typeId reaches here too and only changes the label and
                // reloads.
                parentTextView.setText(category.name);

                loadFirstPageData(false);
            }
        });
        adoptPetCommonWindow.showPopupWindow(parentTextView, mCategoryList, choiceCategory);
    }


    /**
     * A new breed window is made on every click; the pick replaces the breed filter, updates its
     * label, reloads from the first page and logs the breed id.
     */
    private void clickPetRace() {
        AdoptPetRaceWindow adoptPetRaceWindow = new AdoptPetRaceWindow(getActivity());

        adoptPetRaceWindow.setmOnClickPetRaceItemListener(new AdoptPetRaceWindow.OnClickPetRaceItemListener() {
            @Override
            public void onClick(AdoptPetRaceWindow adoptPetRaceWindow, PetRaceBean petRaceBean) {
                mChoicePetRaceBean = petRaceBean;
                mVarietyTextView.setText(mChoicePetRaceBean.name);
                loadFirstPageData(false);
                UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_FILTER_CHOICE_BREED, petRaceBean.id);
            }
        });

        adoptPetRaceWindow.showPopupWindow(mVarietyTextView ,mChoicePetRaceBean);
    }

    /**
     * The location window is created once and reused, but its listener is replaced on every open
     * so it always acts on this activity's current fields.
     */
    private void showAreaFilterPopWindow() {
        if (mChoiceLocationWindow == null) {
            mChoiceLocationWindow = new ChoiceLocationWindow(getContext());
        }
        mChoiceLocationWindow.setOnChoiceLocationWindow(new ChoiceLocationWindow.OnChoiceLocationWindowListener() {
            @Override
            public void onChoice(ChoiceLocationWindow choiceLocationWindow, ProvinceBean province, CityBean city, DistrictBean county) {
                int provinceID;
                int cityID;
                int districtID;

                // Each missing level forces itself and every level below it to 0; for example a
                // province with no city yields the province id, city 0 and district 0, and no
                // province at all clears the area filter to three zeros.
                if (province != null && city != null && county != null) {
                    provinceID = province.getProvinceId();
                    cityID = city.getCityId();
                    districtID = county.getDistrictId();
                } else if(province != null && city != null) {
                    provinceID = province.getProvinceId();
                    cityID = city.getCityId();
                    districtID = 0;
                } else if (province != null) {
                    provinceID = province.getProvinceId();
                    cityID = 0;
                    districtID = 0;
                } else {
                    provinceID = 0;
                    cityID = 0;
                    districtID = 0;
                }

                if (mLastChoiceLocationBean == null) {
                    // If initData aliased this field to the device location, the setters below
                    // write into that same object, so mLastClientLocation changes with it.
                    mLastChoiceLocationBean = new ClientLocation();
                }
                mLastChoiceLocationBean.setProvinceId(provinceID);
                mLastChoiceLocationBean.setCityId(cityID);
                mLastChoiceLocationBean.setDistrictId(districtID);
                loadFirstPageData(false);

                // The chosen area is saved per login account, so initData restores it on the next
                // visit.
                AdoptMatePreferencesStore.saveAdoptLastFillterLocation(getLoginAccount(), mLastChoiceLocationBean);

                addStatistics();
            }
        });
        // With no area chosen yet, -1 is passed for all three ids, unlike the 0 that the list
        // query sends for the same case.
        mChoiceLocationWindow.show(mAreaTextView, mLastClientLocation, false, true, false,
                mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getProvinceId(),
                mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getCityId(),
                mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getDistrictId());
    }

    /**
     * Runs the first-time setup once; after that, an empty list only triggers a cached first-page
     * reload, and a list that has data is left alone.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mAdoptAdapter.isDataEmpty()) {
            if (mIsInitData) {
                loadFirstPageData(true);
            } else {
                initData();
            }
        }
    }

    /**
     * Picks the area filter in priority order: the filter saved for this account, else the last
     * stored device location; the first page is then loaded, cache allowed, before a fresh
     * location is requested.
     */
    private void initData() {
        mIsInitData = true;
        ClientLocation lastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (lastClientLocation != null) {
            mLastClientLocation = lastClientLocation;
        }

        ClientLocation fillterLocation = AdoptMatePreferencesStore.getAdoptLastFillterLocation(getLoginAccount());
        if (fillterLocation != null) {
            mLastChoiceLocationBean = fillterLocation;
        }

        //首次缓存为空使用物理定位
        if (mLastChoiceLocationBean == null && mLastClientLocation != null) {
            // After this both fields point to the same ClientLocation object, so later changes to
            // one are seen through the other.
            mLastChoiceLocationBean = mLastClientLocation;
        }

        loadFirstPageData(true);
        //后台去定位
        getLocationModule().getClientLocation(false, true, false);
    }

    /**
     * The label is refreshed first so it matches the filter that the new request is about to use.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        refreshLocationTextView();
        mGetPetListPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * Chooses the label from the province and city models rather than the ids: the city name when
     * both exist, the province name when only the province exists, otherwise the nationwide text,
     * which also covers no filter at all.
     */
    private void refreshLocationTextView() {
        ProvinceModel provinceModel;
        CityModel cityModel;

        if (mLastChoiceLocationBean != null) {
            provinceModel = mLastChoiceLocationBean.getProvince();
            cityModel = mLastChoiceLocationBean.getCity();

            if (provinceModel != null && cityModel != null) {
                mAreaTextView.setText(cityModel.getNameByLanguage());
            } else if(provinceModel != null) {
                mAreaTextView.setText(provinceModel.getNameByLanguage());
            } else {
                mAreaTextView.setText(PetStringUtil.getString(R.string.all_over_the_country));
            }
        } else {
            mAreaTextView.setText(PetStringUtil.getString(R.string.all_over_the_country));
        }
    }

    /**
     * Either interception check can stop the flow; otherwise an account with login type 1 or a
     * bound phone goes straight to publishing and every other account is sent to bind a mobile
     * number first.
     */
    private void launchPulish() {
        if (InterceptUtils.interceptVistor()) {
            return;
        }

        if (InterceptUtils.interceptAvatar()) {
            return;
        }

        Account account = AccountManager.getInstance().getLoginAccount();

        if (account.getLoginType() == 1
                || account.isBindPhone()) {
            AdoptPetPerfectInfoActivity.launchToPublish(getActivity());
        } else {
            BindMobileActivity.launchFromAdopt(getActivity());
        }
    }

    /**
     * Three cases: a location outside China only shows a dialog and changes nothing; with no area
     * filter yet the fix becomes both the device location and the filter and the list reloads;
     * with a filter in a different city the user is asked before switching. A fix in the same city
     * does nothing.
     */
    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        if (!clientLocation.isChina()) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_support_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else if (mLastChoiceLocationBean == null) {
            mLastClientLocation = clientLocation;
            mLastChoiceLocationBean = clientLocation;
            loadFirstPageData(false);
        } else if (mLastChoiceLocationBean.getCityId() != clientLocation.getCityId()) {
            showChangeDialog(clientLocation);
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A location access failure gets a dialog, while any other error only gets a short toast;
        // neither changes the filter.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * Only the confirming button changes state: it makes the fix both the device location and the
     * area filter, reloads, saves it for the account and closes the area picker if it was created.
     */
    private void showChangeDialog(final ClientLocation clientLocation) {
        getDialogModule().showTwoButtonDialog(null, String.format(getString(R.string.change_city_dialog_content), clientLocation.getCityName(), clientLocation.getCityName()),
                PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mLastClientLocation = clientLocation;
                        mLastChoiceLocationBean = clientLocation;
                        loadFirstPageData(false);
                        AdoptMatePreferencesStore.saveAdoptLastFillterLocation(getLoginAccount(), clientLocation);

                        if (mChoiceLocationWindow != null) {
                            mChoiceLocationWindow.dismiss();
                        }
                    }
                }, null);
    }

    /**
     * Cached and network results share one rule: the loader's first-page flag decides between
     * replacing the rows and appending them. Results that arrive after the activity is gone, or
     * that are null, are ignored.
     */
    private Listener<GetAdoptListBean> getListener() {
        return new Listener<GetAdoptListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetAdoptListBean result) {
                if(getActivity() != null) {
                    if (result != null) {
                        if (mGetPetListPageDataLoader.isLoadFirstData()) {
                            mAdoptAdapter.setData(result.adopts);
                        } else {
                            mAdoptAdapter.addDatas(result.adopts);
                        }
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetAdoptListBean result) {
                if(getActivity() != null) {
                    if (result != null) {
                        if (mGetPetListPageDataLoader.isLoadFirstData()) {
                            mAdoptAdapter.setData(result.adopts);
                        } else {
                            mAdoptAdapter.addDatas(result.adopts);
                        }

                        // Paging stays open only while the page had rows and the adapter holds
                        // fewer than the server's total count; an empty page or a reached total
                        // switches load-more off, and the footer is refreshed only when the flag
                        // really changes.
                        if (result.adopts != null && !result.adopts.isEmpty()
                                && mAdoptAdapter.getDataCount() < result.count) {
                            if (!mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                                mGetPetListPageDataLoader.setLoadMoreEnabled(true);
                                mAdoptAdapter.updateHeaderAndFooter();
                            }

                            // Fills a short first page: say the page size is 20 and the first page
                            // brings 12 of 30 posts, then load-more is turned on and, since 12 is
                            // below 20, the next page is requested at once.
                            if (mGetPetListPageDataLoader.isLoadFirstData()) {
                                if (mAdoptAdapter.getDataCount() < mGetPetListPageDataLoader.getPageSize()) {
                                    mGetPetListPageDataLoader.loadNextPageData();
                                }
                            }
                        } else {
                            if (mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                                mGetPetListPageDataLoader.setLoadMoreEnabled(false);
                                mAdoptAdapter.updateHeaderAndFooter();
                            }
                        }
                    }
                }
            }

            // Runs after a load finishes; the no-data view is shown only if nothing at all is in
            // the list.
            @Override
            public void onComplete(Controller controller) {
                if (mAdoptAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_187));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With an empty list the error replaces the list area; if rows are already shown
                // they stay and the error appears as a toast.
                if (mAdoptAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }

        };
    }

    /**
     * Cancels the request in flight, undoes the registration made in onSafePostCreate and releases
     * the page loader.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mGetPetListPageDataLoader != null) {
            mGetPetListPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAdoptAdapter != null) {
            mAdoptAdapter.release();
        }
    }

    /**
     * Logs the city id when one is set, otherwise the province id; for a province-only filter the
     * city id is 0, so the province id is logged. Callers must have set mLastChoiceLocationBean
     * first.
     */
    private void addStatistics() {
        UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_FILTER_CHOICE_AREA, mLastChoiceLocationBean.getCityId() > 0 ?
                mLastChoiceLocationBean.getCityId():mLastChoiceLocationBean.getProvinceId());

    }

    /**
     * Inner class, so its footer rule and its rows read the activity's loader, filter and location
     * fields directly.
     */
    private class AdoptListAdapter extends CommonRcvAdapter<AdoptInfoBean> {
        AdoptListAdapter(List<AdoptInfoBean> data) {
            super(data);
        }

        /**
         * The load-more footer is shown only while paging is enabled, at least one row exists and
         * a load is actually running.
         */
        @Override
        public boolean hasFootView() {
            return mGetPetListPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetPetListPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<AdoptInfoBean> onCreateItem(int viewType) {
            AdoptItem adoptItem = new AdoptItem() {

                @Override
                public void onClickItem(AdoptInfoBean model, int position) {
                    AdoptDetailActivity.launch(getActivity(), model.adoptInfo.id);
                }

                // Distance text is written only when the sort choice is by location and a device
                // location is known; in every other case the row's state text is left unchanged.
                @Override
                public void showDistance(AdoptInfoBean model, int position) {
                    // 1: sort by time (default), 2: sort by location
                    int choiceId = mChoiceSortCategory == null ? 1 : (int) mChoiceSortCategory.id;

                    if (choiceId == 2 && mLastClientLocation != null) {
                        mState.setText(LocationUtils.covertSelfDistance(model.distance));
                    }
                }
            };
            return adoptItem;
        }

        /**
         * Removes only the first row whose adoption id matches and stops there; an id not in the
         * list leaves the list unchanged.
         */
        public void deleteData(long adoptId) {
            List<AdoptInfoBean> petList = getData();
            if (petList.isEmpty()) {
                return;
            }

            int count = petList.size();
            for (int position = 0; position < count; position++) {
                AdoptInfoBean bean = petList.get(position);
                if (adoptId == bean.adoptInfo.id) {
                    mAdoptAdapter.removeData(position);
                    return;
                }
            }
        }

        /**
         * Marks the first matching row in place instead of removing it: a type of 1 sets status 2,
         * any other type sets status 4, and only that row is redrawn.
         */
        void updateData(long adoptId, long type) {
            List<AdoptInfoBean> petList = getData();
            int count = petList.size();
            for (int position = 0; position < count; position++) {
                AdoptInfoBean bean = petList.get(position);
                if (adoptId == bean.adoptInfo.id) {
                    bean.adoptInfo.status = type == 1L ? 2 : 4;
                    mAdoptAdapter.updateItem(position);
                    break;
                }
            }
        }
    }

    /**
     * Runs on the main thread after a post is published and offers to open the current user's own
     * space; dismissing the dialog does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptPublishCompleteEvent event) {
        String content = PetStringUtil.getString(R.string.pet_text_1330);
        getDialogModule().showTwoButtonDialog(null, content, PetStringUtil.getString(R.string.pet_text_495),
                PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UserSpaceActivity.launch(getActivity(), getLoginAccount().getUid(), null);
                    }
                }, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDeleteEvent event) {
        if (event != null) {
            mAdoptAdapter.deleteData(event.adoptId);
        }
    }

    /**
     * A detail update removes the matching row in the same way as a delete event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDetailUpdateEvent event) {
        if (event != null) {
            mAdoptAdapter.deleteData(event.adoptId);
        }
    }

    /**
     * A status type of 3 removes the row; every other type is passed on to updateData, which
     * changes the row's status in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptUpdateStatusEvent event) {
        if (event != null) {
            if (event.type == 3L) {
                mAdoptAdapter.deleteData(event.adoptId);
            } else {
                mAdoptAdapter.updateData(event.adoptId, event.type);
            }
        }
    }

}
