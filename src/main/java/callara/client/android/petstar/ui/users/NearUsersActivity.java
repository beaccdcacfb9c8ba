/*
 * Shows a paged list of nearby users in a RecyclerView, fed by a PageDataLoader whose page
 * requests go through ServicesController.getNearUsers. Creation wires the loader to the
 * pull-to-refresh and loading views and to a listener that fills or extends the adapter. After
 * creation a first load that accepts cached data runs and a location fix is requested; each fix
 * then reloads the first page. Each page request cancels the one held in mLastController before
 * registering its replacement. Taps on a row, a pet or the more-pets link open the matching user
 * space, pet space or pet list screen.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.adapteritem.NearUserItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class NearUsersActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;

    private PageDataLoader<NearUserListBean> mUsersPageDataLoader;

    private NearUsersAdapter mUsersRecyclerAdapter;

    /**
     * Holds the latest getNearUsers request so it can be cancelled before the next request is made
     * and when the screen is released.
     */
    private Controller mLastController;

    /**
     * A null activity makes this a no-op.
     */
    public static void launch(final Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, NearUsersActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_near_users);
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, setData and addDatas redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page without accepting cached data.
                initData(false);
            }
        });

        // Pages hold 20 users; the last argument is 5 on Wi-Fi and 2 otherwise, read once here, so
        // a later network change does not alter it.
        mUsersPageDataLoader = new PageDataLoader<NearUserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NearUserListBean> listener, boolean isWeak, long dateTime, int pageNum, int pageSize) {
                // Only the first-page load forwards isWeak; next-page loads below always pass
                // false.
                cancelController(mLastController);
                registController(mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), isWeak, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<NearUserListBean> listener, long dateTime, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), false, pageNum, pageSize, listener));
            }
        };
        // The loader drives these views itself and hands every result to the delegate listener.
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDepositLoadingView(loadingView);
        mUsersPageDataLoader.setDelegateLoadListener(getGetNearUserListsListener());
        // The adapter starts without data; the listener fills it.
        mUsersRecyclerAdapter = new NearUsersAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Accepting cache lets a stored result reach onCacheComplete and fill the list while the
        // location is still being resolved.
        initData(true);
        getLocationModule().getClientLocation(true, false, false);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isDefaultLocation) {
        // Every fix, the default location included, reloads the first page from the network.
        initData(false);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A location access failure gets an explanatory dialog; any other failure only gets a
        // toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location),
                    PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onCheckGpsDisEnable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDialogModule().showTwoButtonDialog(null,
                        PetStringUtil.getString(R.string.pet_text_995),
                        PetStringUtil.getString(R.string.pet_text_195), PetStringUtil.getString(R.string.pet_text_802),
                        false,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // When no activity can handle the GPS settings intent, the dialog
                                // is closed and a long toast is shown instead.
                                Intent GPSIntent = IntentUtils.openGPS();
                                if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                    startActivity(GPSIntent);
                                } else {
                                    getDialogModule().dismissDialog();
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                }
                            }
                        }, null);
            }
        }, 500);
    }

    @Override
    public void onGPSChangeEnable() {
        // Once GPS is switched on, the location is requested again, this time with false as the
        // first flag, unlike the request made after creation.
        getLocationModule().getClientLocation(false, false, false);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The outstanding request is cancelled before the loader is released; the loader release
        // is skipped when it is null.
        cancelController(mLastController);
        if (mUsersPageDataLoader != null) {
            mUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released here, after the release step has already stopped the loader.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    /**
     * isNeedCache is true only for the load after creation; refreshes and location fixes pass
     * false.
     */
    private void initData(boolean isNeedCache) {
        mUsersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * All four callbacks share the adapter and loader, so page bookkeeping depends on
     * isLoadFirstData telling a first page from a next page.
     */
    private Listener<NearUserListBean> getGetNearUserListsListener() {
        return new Listener<NearUserListBean>() {

            @Override
            public void onCacheComplete(Controller controller, NearUserListBean result) {
                // A null or empty cached list leaves the adapter untouched; otherwise a first-page
                // load replaces the rows and a next-page load appends them.
                if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.nearUsers);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.nearUsers);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NearUserListBean result) {
                if (result != null) {
                    if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                        // Same replace-or-append choice as for cached data, so a network first
                        // page overwrites rows that came from cache.
                        if (mUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.setData(result.nearUsers);
                        } else {
                            mUsersRecyclerAdapter.addDatas(result.nearUsers);
                        }
                    }

                    // Load more stays on while a page is non-empty and the rows held are fewer
                    // than result.count. For example, with count 45 and pages of 20, it is enabled
                    // after 20 rows and 40 rows and disabled once 45 are held. The footer is only
                    // refreshed when the flag actually flips.
                    if (result.nearUsers != null && !result.nearUsers.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // A short first page is topped up right away with the next one
                        if (mUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                            // For example, a first page of 8 users with count 30 passes the check
                            // above (8 < 30) and then 8 < 20, so the second page is requested
                            // without waiting for a scroll.
                            mUsersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // An empty page or a full list turns load more off and drops the footer.
                        if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data message appears only when neither cached nor fresh data put any row
                // in the adapter.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the loader shows its full failure view; with rows already shown, a
                // toast reports the error and keeps the list.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_416));
        // The back button finishes the screen; OnNotFastClickListener handles the click through
        // onSafeClickNotFast.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Every item, whatever its type, is an anonymous NearUserItem whose callbacks route taps to
     * other screens.
     */
    private class NearUsersAdapter extends CommonRcvAdapter<NearUserBean> {

        protected NearUsersAdapter(List<NearUserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NearUserBean> onCreateItem(int type) {
            return new NearUserItem() {
                @Override
                public void onClickPet(NearUserBean model, PetBean petBean) {
                    // The pet space receives the tapped pet's id together with the owner's uid and
                    // the whole user bean.
                    PetSpaceActivity.launch(getActivity(), petBean.id, model.uid, model);
                }

                @Override
                public void onClickMorePet(NearUserBean model) {
                    OtherPetListActivity.launch(getActivity(), model.uid, model.getDisplayName());
                }

                @Override
                public void onClickItem(NearUserBean model, int position) {
                    UserSpaceActivity.launch(NearUsersActivity.this, model.uid, model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer is shown only while load more is enabled, at least one row exists
            // and the loader is currently fetching.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer item receives the activity and the RecyclerView.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
