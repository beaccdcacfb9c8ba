/*
 * Shows a pageable, filterable list of pet mating posts and lets the user start publishing one.
 * Four filters (area, breed, sex, sort) are changed through pop-up windows, and every change goes
 * through loadFirstPageData. That method refreshes the area label and asks the PageDataLoader for
 * page one, whose callbacks build the AdoptMateController request from the current filter fields.
 * Results come back through the listener from getListener, which replaces or appends adapter rows
 * and turns load-more on or off. The first data check runs initData, which seeds the area filter
 * from a saved per-account filter or the last known device location, then requests a fresh
 * location that may set the area or offer to switch it. Event bus registration in onSafePostCreate
 * is paired with unregistering in onSafeRelease.
 */
package callara.client.android.petstar.ui.services.mate;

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
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MatePublishCompleteEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.GetMateListBean;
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
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetCommonWindow;
import callara.client.android.petstar.ui.services.adopt.AdoptPetRaceWindow;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateItem;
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
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatePetActivity extends PetstarActivity{

    /**
     * Created on the first area tap and reused after that, so the same window object is shown on
     * every later tap.
     */
    private ChoiceLocationWindow mChoiceLocationWindow;
    private FixedTextView mAreaTextView;
    private FixedTextView mVarietyTextView;

    private FixedTextView mSortTextView;
    private FixedTextView mSexTextView;

    /**
     * Static, so these are built once per process and shared by every instance of the screen; the
     * click handler in showCommonPopWindow tells their entries apart by typeId, not by which list
     * they came from.
     */
    private static ArrayList<AdoptPetCommonWindow.Category> mSortList;//筛选条件-排序
    private static ArrayList<AdoptPetCommonWindow.Category> mSexList;//筛选条件-性别

    /**
     * initView seeds both picks, so the request always carries a sex and sort value even before
     * the user opens either window.
     */
    private AdoptPetCommonWindow.Category mChoiceSortCategory;
    private AdoptPetCommonWindow.Category mChoiceSexCategory;

    private RecyclerView mRecyclerView;
    private PageDataLoader<GetMateListBean> mGetPetListPageDataLoader;
    /**
     * Only the newest list request is kept here; each page load cancels it before registering the
     * next, so a request made for an older filter set is cancelled rather than left running.
     */
    private Controller mLastController;
    private MateListAdapter mMateAdapter;

    /**
     * Device location last reported; showDistance compares its city with the filter city to decide
     * whether distances make sense.
     */
    private ClientLocation mLastClientLocation;
    /**
     * Its province, city, coordinates and other fields are sent as the area filter; when null, ids
     * and coordinates are sent as 0. After initData or a location update it can be the very same
     * object as mLastClientLocation.
     */
    private ClientLocation mLastChoiceLocationBean;//筛选条件的城市
    private PetRaceBean mChoicePetRaceBean;//筛选条件的品种

    /**
     * Set once by initData, so later empty-data checks reload the list instead of re-seeding the
     * filters.
     */
    private boolean mIsInitData = false;

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent i = new Intent(activity, MatePetActivity.class);
            activity.startActivity(i);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initView, because both look up views by
        // id; initPopWindowData touches only the static lists.
        setContentView(R.layout.activity_mate_list);
        initTitleBar();
        initView();
        initPopWindowData();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration is needed for the two @Subscribe handlers below and is undone in
        // onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        UmengStatistics.addStatisticEvent(UmengStatistics.OPEN_MATE_LIST);

        // Read now so the area window has a starting location even before initData runs.
        mLastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.my_post_list_category_mate));
        // The back arrow only closes this screen; no state is saved here.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initPopWindowData() {
        // Each list is filled only while null, so the first instance builds it and later instances
        // reuse it: sort offers time then location, sex offers other, male, female.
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

    private void initView() {
        // Publishing goes through launchPulish, which may route to phone binding or pet creation
        // instead of the publish flow.
        final LinearLayout publicMateTextView = (LinearLayout) findViewById(R.id.publish_mate_layout);
        publicMateTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(UmengStatistics.MATE_LIST_PUBLISH);
                launchPulish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // Disabling the item animator keeps setData and addDatas from animating row changes.
        mRecyclerView.setItemAnimator(null);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh always passes false, so it never serves the cached page.
                loadFirstPageData(false);
            }
        });
        // The scroll listener slides the publish button 300 pixels down while the list scrolls and
        // back to 0 when scrolling ends; the last constructor argument is 5 on Wi-Fi and 2
        // otherwise.
        mGetPetListPageDataLoader = new PageDataLoader<GetMateListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(publicMateTextView,"translationY",0,300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(publicMateTextView,"translationY",300,0).start();
            }
        }, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMateListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = registController(AdoptMateController.getInstance().getMatePetsList(getLoginAccount(),
                        needCache,
                        mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getCityId(),
                        mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getProvinceId(),
                        mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id,
                        mChoiceSexCategory == null ? 0 : (int)mChoiceSexCategory.id,
                        mChoiceSortCategory == null ? 1 : (int)mChoiceSortCategory.id,
                        mLastChoiceLocationBean == null ? 0 :mLastChoiceLocationBean.getLongLat(),
                        mLastChoiceLocationBean == null ? 0 :mLastChoiceLocationBean.getLongLng(),
                        pageNum, pageSize, pageNextNo, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMateListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = registController(AdoptMateController.getInstance().getMatePetsList(getLoginAccount(),
                        false,
                        mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getCityId(),
                        mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getProvinceId(),
                        mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id,
                        mChoiceSexCategory == null ? 0 : (int)mChoiceSexCategory.id,
                        mChoiceSortCategory == null ? 1 : (int)mChoiceSortCategory.id,
                        mLastChoiceLocationBean == null ? 0 :mLastChoiceLocationBean.getLongLat(),
                        mLastChoiceLocationBean == null ? 0 :mLastChoiceLocationBean.getLongLng(),
                        pageNum, pageSize, pageNextNo, listener));
            }
        };
        // The loader drives the pull-to-refresh spinner and loading view itself; the delegate
        // listener from getListener receives the results.
        mGetPetListPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetPetListPageDataLoader.setDepositLoadingView(loadingView);
        mGetPetListPageDataLoader.setDelegateLoadListener(getListener());
        // The adapter starts empty, which is what makes onSafeCheckData run the initial load.
        mMateAdapter = new MateListAdapter(null);
        mRecyclerView.setAdapter(mMateAdapter);

        // Defaults meaning no breed limit, the "other" gender and sort by time; the breed and sex
        // defaults are sent as their ids, not as 0.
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
     * Shared by the sort and sex buttons: the pick is stored according to its typeId, 1 for sort
     * and 2 for sex. The statistics event fires only when the id actually changes, but the label
     * update and reload happen on every pick, even when the same entry is chosen again.
     */
    private void showCommonPopWindow(final FixedTextView parentTextView, final ArrayList<AdoptPetCommonWindow.Category> mCategoryList, final AdoptPetCommonWindow.Category choiceCategory) {
        AdoptPetCommonWindow adoptPetCommonWindow = new AdoptPetCommonWindow(getActivity());
        adoptPetCommonWindow.setmOnClickItemListener(new AdoptPetCommonWindow.OnClickItemListener() {
            @Override
            public void onClick(AdoptPetCommonWindow adoptPetCommonWindow, AdoptPetCommonWindow.Category category) {
                if (category.typeId == 1) {//排序
                    if (mChoiceSortCategory == null || mChoiceSortCategory.id != category.id) {
                        mChoiceSortCategory = category;
                        UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_FILTER_CHOICE_SORT, mChoiceSortCategory.id);
                    }
                } else if (category.typeId == 2) {//性别
                    if (mChoiceSexCategory == null || mChoiceSexCategory.id != category.id) {
                        mChoiceSexCategory = category;
                        UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_FILTER_CHOICE_SEX, mChoiceSexCategory.id);
                    }
                }
                parentTextView.setText(category.name);
                loadFirstPageData(false);
            }
        });

        // choiceCategory was captured when the button was tapped, so the window marks the pick
        // that was current at that moment.
        adoptPetCommonWindow.showPopupWindow(parentTextView, mCategoryList, choiceCategory);
    }

    /**
     * Every breed pick replaces the filter, relabels the button, reloads page one and logs the
     * breed id, even when the same breed is chosen again.
     */
    private void clickPetRace() {
        AdoptPetRaceWindow adoptPetRaceWindow = new AdoptPetRaceWindow(getActivity());
        adoptPetRaceWindow.setmOnClickPetRaceItemListener(new AdoptPetRaceWindow.OnClickPetRaceItemListener() {
            @Override
            public void onClick(AdoptPetRaceWindow adoptPetRaceWindow, PetRaceBean petRaceBean) {
                mChoicePetRaceBean = petRaceBean;
                mVarietyTextView.setText(mChoicePetRaceBean.name);
                loadFirstPageData(false);

                UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_FILTER_CHOICE_BREED,petRaceBean.id);
            }
        });

        adoptPetRaceWindow.showPopupWindow(mVarietyTextView, mChoicePetRaceBean);
    }

    /**
     * The window is created once but gets a new listener on every tap, so only the latest listener
     * is used when a pick is made.
     */
    private void showAreaFilterPopWindow() {
        if(mChoiceLocationWindow == null){
            mChoiceLocationWindow = new ChoiceLocationWindow(getContext());
        }
        mChoiceLocationWindow.setOnChoiceLocationWindow(new ChoiceLocationWindow.OnChoiceLocationWindowListener() {
            @Override
            public void onChoice(ChoiceLocationWindow choiceLocationWindow, ProvinceBean province, CityBean city, DistrictBean county) {
                // Ids are taken down to the most specific level picked and the lower levels are
                // forced to 0; for example province 3 with no city gives (3, 0, 0), and no
                // province at all gives (0, 0, 0).
                final int provinceID;
                final int cityID;
                final int districtID;

                if(province != null && city != null && county != null) {
                    provinceID = province.getProvinceId();
                    cityID = city.getCityId();
                    districtID = county.getDistrictId();
                } else if(province != null && city != null) {
                    provinceID = province.getProvinceId();
                    cityID = city.getCityId();
                    districtID = 0;
                } else if(province != null){
                    provinceID = province.getProvinceId();
                    cityID = 0;
                    districtID = 0;
                } else {
                    provinceID = 0;
                    cityID = 0;
                    districtID = 0;
                }
                // The existing filter object is changed in place rather than replaced, so the
                // coordinates and any other fields already on it are left as they were and sent
                // with the new ids.
                if (mLastChoiceLocationBean == null) {
                    mLastChoiceLocationBean = new ClientLocation();
                }
                mLastChoiceLocationBean.setProvinceId(provinceID);
                mLastChoiceLocationBean.setCityId(cityID);
                mLastChoiceLocationBean.setDistrictId(districtID);

                // getMatePetsList saves the pick per account, and initData reads it back on the next visit.
                loadFirstPageData(false);
            }
        });
        // -1 is passed for each id when no area filter exists yet, which differs from the 0 ids an
        // "all" pick produces.
        mChoiceLocationWindow.show(mAreaTextView, mLastClientLocation,false, true, false,
                mLastChoiceLocationBean==null?-1:mLastChoiceLocationBean.getProvinceId(),
                mLastChoiceLocationBean == null ? -1:mLastChoiceLocationBean.getCityId(),
                mLastChoiceLocationBean== null ? -1:mLastChoiceLocationBean.getDistrictId());
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mMateAdapter.isDataEmpty()) {
            if (mIsInitData) {
                loadFirstPageData(true);
            } else {
                initData();
            }
        }
    }

    /**
     * The area filter is chosen in order: saved per-account filter, then the current filter, then
     * the device location. For example, with no saved filter and a last location in city 10, the
     * filter becomes that same location object, page one loads for city 10 and the label shows its
     * city name.
     */
    private void initData() {
        mIsInitData = true;

        ClientLocation lastLocation = ClientLocationStore.getInstance().getLastClientLocation();
        // A null from the store keeps the value read in onSafePostCreate.
        if (lastLocation != null) {
            mLastClientLocation = lastLocation;
        }
        ClientLocation lastFilterLocation = AdoptMatePreferencesStore.getMateLastFillterLocation(getLoginAccount());
        if (lastFilterLocation != null) {
            mLastChoiceLocationBean = lastFilterLocation;
        }
        if (mLastChoiceLocationBean == null && mLastClientLocation != null) {
            mLastChoiceLocationBean = mLastClientLocation;
        }

        // The list loads first, with cache allowed, and a fresh location is requested afterwards;
        // its result arrives in onGetClientLocation and may reload the list again.
        loadFirstPageData(true);
        getLocationModule().getClientLocation(false, true, false);
    }

    private void launchPulish() {
        // Each intercept check that returns true stops publishing at once; the later checks do not
        // run.
        if(InterceptUtils.interceptVistor()) {
            return;
        }
        if(InterceptUtils.interceptAvatar()) {
            return;
        }

        Account account = AccountManager.getInstance().getLoginAccount();
        // Accounts with a login type other than 1 and no bound phone must bind a phone first;
        // otherwise an account with a pet picks one to publish, and one without a pet is offered a
        // dialog whose confirm button opens pet creation.
        if (account.getLoginType() != 1 && !account.isBindPhone()) {
            BindMobileActivity.launchFromMate(getActivity());
        } else if (getLoginAccount().hasPet()) {
            MatePetChoiceActivity.launch(getActivity());
        } else {
            getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1122),
                    PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            AddPetActivity.launchToPublicMate(getActivity());
                        }
                    }, null);
        }
    }

    /**
     * Single entry point for resetting the list; the label is refreshed first so it always names
     * the area the request is about to use.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        refreshLocationTextView();
        mGetPetListPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * Shows the most specific name available: the city when both province and city resolve, the
     * province when only it resolves, and the country-wide text otherwise. District is never
     * shown.
     */
    private void refreshLocationTextView() {
        if (mLastChoiceLocationBean != null) {
            ProvinceModel province = mLastChoiceLocationBean.getProvince();
            CityModel city = mLastChoiceLocationBean.getCity();
            if (province != null && city != null) {
                mAreaTextView.setText(city.getNameByLanguage());
            } else if (province != null) {
                mAreaTextView.setText(province.getNameByLanguage());
            } else {
                mAreaTextView.setText(PetStringUtil.getString(R.string.all_over_the_country));
            }
        } else {
            mAreaTextView.setText(PetStringUtil.getString(R.string.all_over_the_country));
        }
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        if (!clientLocation.isChina()) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_support_location), PetStringUtil.getString(R.string.pet_text_508), null);
            return;
        }

        if (mLastChoiceLocationBean == null) {//手动没有选择location
            mLastClientLocation = clientLocation;
            mLastChoiceLocationBean = clientLocation;
            loadFirstPageData(false);
        } else {//手动选择Location不为空，与最新定位城市不同时提示切换
            if (mLastChoiceLocationBean.getCityId() != clientLocation.getCityId()) {
                showChangeDialog(clientLocation);
            }
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Permission errors get a dialog and other errors a toast; in both cases the filters and
        // the list are left unchanged.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * The message receives province and city twice, in that order. Only the confirm button has a
     * callback: it adopts the location as both device and filter location and reloads, while the
     * other button just closes the dialog.
     */
    private void showChangeDialog(final ClientLocation clientLocation) {
        getDialogModule().showTwoButtonDialog(null, String.format(getString(R.string.pet_text_447), clientLocation.getProvinceName(), clientLocation.getCityName(), clientLocation.getProvinceName(), clientLocation.getCityName()),
                PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mLastClientLocation = clientLocation;
                        mLastChoiceLocationBean = clientLocation;
                        loadFirstPageData(false);
                    }
                }, null);
    }

    private Listener<GetMateListBean> getListener() {
        return new Listener<GetMateListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMateListBean result) {
                if (mGetPetListPageDataLoader.isLoadFirstData()) {
                    mMateAdapter.setData(result.mates);
                } else {
                    mMateAdapter.addDatas(result.mates);
                }
            }

            @Override
            public void onNext(Controller controller, GetMateListBean result) {
                // A null result is ignored completely: rows and the load-more flag stay as they
                // were.
                if (result == null) {
                    return;
                }
                if (mGetPetListPageDataLoader.isLoadFirstData()) {
                    mMateAdapter.setData(result.mates);
                } else {
                    mMateAdapter.addDatas(result.mates);
                }
                // Load-more stays on while the latest page is non-empty and the adapter holds
                // fewer rows than the server count; for example, with count 45 a first page of 20
                // turns it on, and it turns off once 45 rows are held or an empty page arrives.
                if (result.mates != null && !result.mates.isEmpty()
                        && mMateAdapter.getDataCount() < result.count) {
                    if (!mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                        mGetPetListPageDataLoader.setLoadMoreEnabled(true);
                        // Footer visibility reads the load-more flag, so the adapter has to be
                        // told each time the flag flips.
                        mMateAdapter.updateHeaderAndFooter();
                    }
                    // A short first page is followed at once by the next page when more exist; for
                    // example, 12 rows against a page size of 20 with count 30 triggers another
                    // fetch without any scrolling.
                    if (mGetPetListPageDataLoader.isLoadFirstData() && mMateAdapter.getDataCount() < mGetPetListPageDataLoader.getPageSize()) {
                        mGetPetListPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                        mGetPetListPageDataLoader.setLoadMoreEnabled(false);
                        mMateAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The empty-state message is shown only after a load completes and no rows are
                // held at all.
                if (mMateAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1175));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The full-screen failure view is used only when there are no rows; otherwise the
                // rows stay and the error detail is shown as a toast.
                if (mMateAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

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
        releaseCommonAdapter(mMateAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MatePublishCompleteEvent event) {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_435),
                PetStringUtil.getString(R.string.pet_text_495), PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UserSpaceActivity.launch(getActivity(), getLoginAccount().getUid(), null);
                    }
                }, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateDeleteEvent event){
        if(event != null){
            mMateAdapter.deleteData(event.mateId);
        }
    }

    /**
     * Adapter for mate rows; its footer and click behaviour depend on the loader and the location
     * fields of the enclosing activity.
     */
    private class MateListAdapter extends CommonRcvAdapter<MateInfoBean> {

        protected MateListAdapter(List<MateInfoBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, at least one row is shown and the
            // loader is busy fetching.
            if (!mGetPetListPageDataLoader.isLoadMoreEnabled() || getDataCount() <= 0) {
                return false;
            }
            return mGetPetListPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<MateInfoBean> onCreateItem(int itemViewType) {
            return new MateItem() {
                @Override
                public void onClickItem(MateInfoBean model, int position) {
                    // Opens the detail screen using the id of the post's mate info.
                    MateDetailActivity.launch(getActivity(), model.mateInfo.id);
                }

                @Override
                public void showDistance(MateInfoBean model , int position) {
                    if(mLastClientLocation != null && mLastChoiceLocationBean != null
                            && mLastClientLocation.getCityId() == mLastChoiceLocationBean.getCityId()) {
                        distance.setVisibility(View.VISIBLE);
                        distance.setText(LocationUtils.covertSelfDistance(model.distance));
                    } else {
                        distance.setVisibility(View.GONE);
                    }
                }
            };
        }

        /**
         * Scans the rows in order for the first post with this mate id and removes only that one;
         * nothing happens if the list is empty or no post matches.
         */
        public void deleteData(long mateId){
            boolean isDelete = false;
            List<MateInfoBean> petList = getData();
            if(!petList.isEmpty()){
                int i = 0;
                Iterator<MateInfoBean> it = petList.iterator();
                while(it.hasNext()){
                    MateInfoBean bean = it.next();
                    if(mateId == bean.mateInfo.id){
                        isDelete = true;
                        break;
                    }
                    i++;
                }
                if(isDelete) {
                    // The index counts entries before the match, so removing at i drops the
                    // matching entry and redraws its row.
                    mMateAdapter.removeData(i);
                }
            }
        }

    }

}
