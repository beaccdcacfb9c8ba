/*
 * Shows a paged list of shops for one category and one chosen area, with pull-to-refresh,
 * load-more and two filter pop-ups. View setup builds a RecyclerView, a PageDataLoader whose page
 * callbacks request shops from CityServiceController, and one shared Listener that fills
 * ShopAdapter. Each request reads mCategoryId and mLastChoiceLocationBean when it is sent, so a
 * filter change only has to update those fields and call loadFirstPageData. initData runs after
 * creation: it picks the area from the saved per-account choice or the last device location, reads
 * the category from the launching intent, loads page one and asks for a fresh location fix. The
 * fix either becomes the filter or triggers a dialog offering to switch city, and area choices are
 * persisted per account.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.CityServicePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.CityShopItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.ChoiceLocationWindow;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopListFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private ShopAdapter mShopAdapter;
    /**
     * Set at the start of initData, so onSafeCheckData only starts its own first-page load while
     * initData has not yet run and the list is empty.
     */
    private boolean isInitData;
    /**
     * Stays 0 unless the launching intent gives a positive categoryId or the user picks a
     * category; it is sent unchanged in every page request.
     */
    public long mCategoryId;

    /**
     * Set to true whenever the user changes the area or category filter and a reload is started;
     * nothing in this class resets it.
     */
    public boolean isChangeDataList;
    private TextView mTypeFilterTextView;

    private TextView mAreaFilterView;

    /**
     * Categories for the category pop-up. Once filled, clicking the category filter shows the
     * window directly instead of fetching again.
     */
    private final List<CityCategoryBean> mTypeList = new ArrayList<>();
    /**
     * Last known device location, kept apart from the area filter. The two may be the same object,
     * which the area window's handler checks by identity.
     */
    private ClientLocation mLastClientLocation;
    private ChoiceLocationWindow mChoiceLocationWindow;
    /**
     * The last category and shop-list requests are kept so that a new request of the same kind
     * cancels the older one first.
     */
    private Controller mLastGetTypesController;
    private Controller mLastController;
    /**
     * Area filter sent with each shop request; null sends 0 for every id and coordinate.
     */
    private ClientLocation mLastChoiceLocationBean;
    private PageDataLoader<BusinessListBean> mGetShopsPageDataLoader;

    public static ShopListFragment newInstance() {
        return new ShopListFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_shop_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initPageView(view);
        initFilterView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initPageView(View view) {
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });

        // Both callbacks cancel the previous shop request, so a late response from an older filter
        // cannot reach the listener. Only the first page passes needCache through; later pages
        // always ask without cache. The last constructor argument is 5 on Wi-Fi and 2 otherwise.
        mGetShopsPageDataLoader = new PageDataLoader<BusinessListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<BusinessListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = CityServiceController.getInstance().
                        getBusinessList(
                                getLoginAccount(),
                                mCategoryId,
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getProvinceId(),
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getCityId(),
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getDistrictId(),
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLat(),
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLng(),
                                pageNum, pageSize, needCache, listener));

            }

            @Override
            protected void onLoadNextPageData(Listener<BusinessListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = CityServiceController.getInstance().
                        getBusinessList(
                                getLoginAccount(),
                                mCategoryId,
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getProvinceId(),
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getCityId(),
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getDistrictId(),
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLat(),
                                mLastChoiceLocationBean == null ? 0 : mLastChoiceLocationBean.getLongLng(),
                                pageNum, pageSize, false, listener));
            }
        };
        // The loader is handed the pull-to-refresh and loading views, and the shared listener, so
        // it can drive their states around each request.
        mGetShopsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetShopsPageDataLoader.setDepositLoadingView(loadingView);
        mGetShopsPageDataLoader.setDelegateLoadListener(getListener());

        // The adapter starts with no data; rows arrive only through the listener from getListener.
        mShopAdapter = new ShopAdapter(null);
        mRecyclerView.setAdapter(mShopAdapter);
    }

    private void initFilterView(View view) {
        mAreaFilterView = (TextView) view.findViewById(R.id.place_filter);
        mTypeFilterTextView = (TextView) view.findViewById(R.id.classify_filter);
        // The area layout opens the location window. The category layout opens its window, or
        // first fetches the categories when none are loaded yet.
        getUIModule().setViewInertOnClickListener(R.id.place_filter_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showAreaFilterPopWindow();
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.classify_filter_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickClassifyFilter();
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Covers a data check that happens before initData: an empty list triggers a cached first
        // load, but once initData has run it does not start another one.
        if (mShopAdapter.isDataEmpty() && !isInitData) {
            loadFirstPageData(true);
        }
    }

    private void loadFirstPageData(boolean isNeedCache) {
        // The area label is refreshed before the request, so the text always matches the filter
        // being sent.
        refreshLocationTextView();
        mGetShopsPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * Shows the most specific name present. Province and city but no district gives the city name,
     * and no province or no filter at all gives the "all" text.
     */
    private void refreshLocationTextView() {
        if (mLastChoiceLocationBean != null) {
            ProvinceModel province = mLastChoiceLocationBean.getProvince();
            CityModel city = mLastChoiceLocationBean.getCity();
            DistrictModel county = mLastChoiceLocationBean.getDistrict();

            if (province != null && city != null && county != null) {
                mAreaFilterView.setText(county.getNameByLanguage());
            } else if (province != null && city != null) {
                mAreaFilterView.setText(city.getNameByLanguage());
            } else if (province != null) {
                mAreaFilterView.setText(province.getNameByLanguage());
            } else {
                mAreaFilterView.setText(PetStringUtil.getString(R.string.all));
            }
        } else {
            mAreaFilterView.setText(PetStringUtil.getString(R.string.all));
        }
    }

    private void initData() {
        // Set before any loading, so a data check arriving later does not issue a duplicate
        // first-page request.
        isInitData = true;

        ClientLocation lastLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (lastLocation != null) {
            mLastClientLocation = lastLocation;
        }

        // A saved area choice takes priority. The device location becomes the filter only when
        // nothing was saved, and then both fields point to the same object.
        ClientLocation lastFilterLocation = CityServicePreferencesStore.getLastChoiceAddress(getLoginAccount());
        if (lastFilterLocation != null) {
            mLastChoiceLocationBean = lastFilterLocation;
        }

        if (mLastChoiceLocationBean == null && mLastClientLocation != null) {
            mLastChoiceLocationBean = mLastClientLocation;
        }

        // The category must be read before the first load, because the page callback sends
        // mCategoryId as it is at request time.
        initCategory();
        loadFirstPageData(true);

        // Results come back through onGetClientLocation or onGetClientLocationError below.
        getLocationModule().getClientLocation(false, true, false);
    }

    private void initCategory() {
        // A missing or non-positive extra leaves mCategoryId at 0 and the category label
        // unchanged.
        long categoryId = getActivity().getIntent().getLongExtra("categoryId", 0);
        if (categoryId > 0) {
            mCategoryId = categoryId;
            mTypeFilterTextView.setText(getActivity().getIntent().getStringExtra("categoryName"));
        }
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        if (mLastChoiceLocationBean == null) {
            mLastClientLocation = clientLocation;
            mLastChoiceLocationBean = clientLocation;
            loadFirstPageData(false);
        } else if (mLastChoiceLocationBean.getCityId() != clientLocation.getCityId()) {
            showChangeAddressDialog(clientLocation);
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A LocationAccessException gets an explanatory dialog; any other location failure only
        // gets a short toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onCheckGpsDisEnable() {
        super.onCheckGpsDisEnable();
        // The GPS prompt is posted to the UI thread with a 500 ms delay rather than shown inside
        // the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DraviDorDialogBuilder(getActivity())
                        .content(PetStringUtil.getString(R.string.pet_text_168))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_397))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .cancelable(true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent GPSIntent = IntentUtils.openGPS();
                                // The settings intent is checked first because startActivity
                                // throws ActivityNotFoundException when no activity can handle it;
                                // in that case a long toast is shown instead.
                                if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                    startActivity(GPSIntent);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                }
                            }
                        }).show();
            }
        }, 500);
    }

    private void showChangeAddressDialog(final ClientLocation clientLocation) {
        // The city name fills both placeholders of the message. Only the positive button has a
        // callback, so cancelling keeps the current filter and device location.
        getDialogModule().showTwoButtonDialog(null,
                String.format(getString(R.string.change_city_dialog_content), clientLocation.getCityName(), clientLocation.getCityName()),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802),
                false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming makes the new fix both the device location and the filter,
                        // reloads page one, saves it for this account and closes the area window
                        // if it is open.
                        mLastClientLocation = clientLocation;
                        mLastChoiceLocationBean = clientLocation;
                        loadFirstPageData(false);
                        CityServicePreferencesStore.saveLastChoiceAddress(getLoginAccount(), clientLocation);
                        if (mChoiceLocationWindow != null) {
                            mChoiceLocationWindow.dismiss();
                        }
                    }
                }, null);
    }

    /**
     * One listener serves both cache and network results. While the loader is on its first page
     * the adapter's data is replaced; on later pages the new rows are appended.
     */
    private Listener<BusinessListBean> getListener() {
        return new Listener<BusinessListBean>() {
            @Override
            public void onCacheComplete(Controller controller, BusinessListBean result) {
                if (result != null) {
                    if (mGetShopsPageDataLoader.isLoadFirstData()) {
                        mShopAdapter.setData(result.businessList);
                    } else {
                        mShopAdapter.addDatas(result.businessList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, BusinessListBean result) {
                if (result != null) {
                    if (mGetShopsPageDataLoader.isLoadFirstData()) {
                        mShopAdapter.setData(result.businessList);
                    } else {
                        mShopAdapter.addDatas(result.businessList);
                    }
                    // Load-more stays on only while the page returned rows and fewer rows are
                    // shown than result.count. For example, a count of 45 with 20 shown keeps it
                    // on. The footer is refreshed on each toggle because hasFootView reads the
                    // loader's state.
                    if (result.businessList != null && !result.businessList.isEmpty() && mShopAdapter.getDataCount() < result.count) {
                        if (!mGetShopsPageDataLoader.isLoadMoreEnabled()) {
                            mGetShopsPageDataLoader.setLoadMoreEnabled(true);
                            mShopAdapter.updateHeaderAndFooter();
                        }
                        // If the first page held fewer rows than the page size but the total says
                        // more exist, the next page is fetched at once. For example, page size 20,
                        // 15 rows shown and a count of 40.
                        if (mGetShopsPageDataLoader.isLoadFirstData() && mShopAdapter.getDataCount() < mGetShopsPageDataLoader.getPageSize()) {
                            mGetShopsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mGetShopsPageDataLoader.isLoadMoreEnabled()) {
                            mGetShopsPageDataLoader.setLoadMoreEnabled(false);
                            mShopAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // The no-data state is shown only after the request finishes with nothing in the
                // adapter.
                if (mShopAdapter.isDataEmpty()) {
                    mGetShopsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_879));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows shown, the error replaces the list area; with rows shown, a toast
                // is used so the existing list stays visible.
                if (mShopAdapter.isDataEmpty()) {
                    mGetShopsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Inner class, so the footer logic can read the page loader owned by the fragment.
     */
    private class ShopAdapter extends CommonRcvAdapter<BusinessInfoBean> {

        private ShopAdapter(List<BusinessInfoBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while a further page is loading, load-more is on
            // and at least one row is present.
            return mGetShopsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetShopsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<BusinessInfoBean> onCreateItem(int itemViewType) {
            return new CityShopItem() {
                @Override
                public void onClickItem(BusinessInfoBean model, int position) {
                    // A tap opens the shop detail screen for that row's id.
                    ShopDetailActivity.launch(getActivity(), model.id);
                }
            };
        }
    }

    public List<BusinessInfoBean> getListData() {
        // Never returns null. Without an adapter or with no rows, a new empty list is returned;
        // otherwise the adapter's getData result is returned.
        return mShopAdapter != null && mShopAdapter.getDataCount() > 0 ? mShopAdapter.getData() : new ArrayList<BusinessInfoBean>();
    }

    public ClientLocation getChoiceLocationBean() {
        // Both getters fall back to a new empty ClientLocation, so callers never receive null.
        return mLastChoiceLocationBean != null ? mLastChoiceLocationBean : new ClientLocation();
    }

    public ClientLocation getClientLocation() {
        return mLastClientLocation != null ? mLastClientLocation : new ClientLocation();
    }

    private void clickClassifyFilter() {
        // On the first click the categories are fetched, and the window is opened from that
        // request's onComplete.
        if (!mTypeList.isEmpty()) {
            showClassifyFilterPopWindow();
        } else {
            loadClassifyData();
        }
    }

    private void showAreaFilterPopWindow() {
        // The window is created once and reused, while its choice listener is set again on every
        // show.
        if (mChoiceLocationWindow == null) {
            mChoiceLocationWindow = new ChoiceLocationWindow(getContext());
        }
        mChoiceLocationWindow.setOnChoiceLocationWindow(new ChoiceLocationWindow.OnChoiceLocationWindowListener() {
            @Override
            public void onChoice(ChoiceLocationWindow choiceLocationWindow, ProvinceBean province, CityBean city, DistrictBean county) {
                // Ids come from the deepest level chosen, and missing levels become 0. For
                // example, a province with no city gives (province id, 0, 0), and no province
                // gives (0, 0, 0).
                int provinceID;
                int cityID;
                int countyID;

                if (province != null && city != null && county != null) {
                    provinceID = province.getProvinceId();
                    cityID = city.getCityId();
                    countyID = county.getDistrictId();
                } else if (province != null && city != null) {
                    provinceID = province.getProvinceId();
                    cityID = city.getCityId();
                    countyID = 0;
                } else if (province != null) {
                    provinceID = province.getProvinceId();
                    cityID = 0;
                    countyID = 0;
                } else {
                    provinceID = 0;
                    cityID = 0;
                    countyID = 0;
                }

                // Only the ids are overwritten. Coordinates and names already in the filter bean
                // stay and are still sent with the request. A filter that is still the device
                // location object is replaced by a new bean with its coordinates, so the device
                // location is not changed.
                if (mLastChoiceLocationBean == null || mLastChoiceLocationBean == mLastClientLocation) {
                    mLastChoiceLocationBean = new ClientLocation();
                    if (mLastClientLocation != null) {
                        mLastChoiceLocationBean.setLatitude(mLastClientLocation.getLatitude());
                        mLastChoiceLocationBean.setLongitude(mLastClientLocation.getLongitude());
                    }
                }
                mLastChoiceLocationBean.setProvinceId(provinceID);
                mLastChoiceLocationBean.setCityId(cityID);
                mLastChoiceLocationBean.setDistrictId(countyID);

                // The reload happens before the save; the request and the stored choice use the
                // same bean.
                loadFirstPageData(false);
                isChangeDataList = true;
                CityServicePreferencesStore.saveLastChoiceAddress(getLoginAccount(), mLastChoiceLocationBean);
                addStatistics();
            }
        });
        // When there is no filter, -1 is passed for each level instead of the 0 ids that a saved
        // "all" filter would hold.
        mChoiceLocationWindow.show(mAreaFilterView, mLastClientLocation, true, false, true,
                (mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getProvinceId()),
                (mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getCityId()),
                (mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getDistrictId()));
    }

    private void showClassifyFilterPopWindow() {
        // A new pop-up object is built on each show, so nothing from an earlier one is reused.
        ShopFiltersPopwindow mShopTypeFiltersPopwindow = new ShopFiltersPopwindow(getActivity());
        mShopTypeFiltersPopwindow.showClassifyPopwindow(mTypeFilterTextView, mTypeList, mCategoryId, new ShopFiltersPopwindow.OnClickClassifyItemListener() {
            @Override
            public void onClick(ShopFiltersPopwindow shopFiltersPopwindow, long classifyId, String categoryName) {
                UmengStatistics.addStatisticEvent(UmengStatistics.CITY_SERVICE_ENTER_CLASSIFY, classifyId);
                // Picking the current category only resets the label; a reload happens only when
                // the id changes. The statistic is recorded in both cases.
                if (mCategoryId != classifyId) {
                    mCategoryId = classifyId;
                    loadFirstPageData(false);
                    isChangeDataList = true;
                }
                mTypeFilterTextView.setText(categoryName);
            }
        });
    }

    private void loadClassifyData() {
        // An earlier category request still running is cancelled, so only one fetch can fill
        // mTypeList and open the window.
        cancelController(mLastGetTypesController);
        registController(mLastGetTypesController = CityServiceController.getInstance().getCategoryList(getLoginAccount(), true, new Listener<CityCategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, CityCategoryListBean result) {
                // Each cache or network delivery replaces the whole list instead of adding to it,
                // so a network result overwrites cached entries.
                mTypeList.clear();
                mTypeList.addAll(result.categoryList);
            }

            @Override
            public void onNext(Controller controller, CityCategoryListBean result) {
                mTypeList.clear();
                mTypeList.addAll(result.categoryList);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // The window opens once loading finishes, with whatever categories have arrived by
                // then.
                showClassifyFilterPopWindow();
            }
        }));
    }

    private void addStatistics() {
        // Records the city id when one is chosen, otherwise the province id. For example, city 0
        // and province 5 records 5.
        UmengStatistics.addStatisticEvent(UmengStatistics.SHOP_FILTER_CITY,
                mLastChoiceLocationBean.getCityId() > 0 ? mLastChoiceLocationBean.getCityId() : mLastChoiceLocationBean.getProvinceId());
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The loader exists only once the view has been created, hence the null check before
        // release.
        if (mGetShopsPageDataLoader != null) {
            mGetShopsPageDataLoader.release();
        }
    }
}
