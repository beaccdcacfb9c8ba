/*
 * Shows a paged list of faces in a RecyclerView, with an ad banner header and a load-more footer,
 * and lets the user buy and download each face. A PageDataLoader drives paging: it calls back into
 * FaceController for each page, and the CommonPageDataListener delegate hands each page's list to
 * FaceListAdapter. The same adapter is registered with DownloadController and turns download
 * callbacks into progress and result updates on the visible row whose URL matches. Creation order
 * matters because the loader needs the RecyclerView, and the delegate reads the adapter only when
 * a page arrives. The first page loads from onSafeCheckData, banner scrolling follows resume and
 * stop, and listeners, requests, loader, adapter and header are released at the end.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceCenterHeadItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceListItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonAdapterUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;
import java.util.Map;

public class FaceCenterActivity extends PetstarActivity {
    //表情广场列表
    private RecyclerView mFaceRecyclerView;
    /**
     * Handed to the page loader in initPageLoader as its deposit loading view, so the loader, not
     * this class, shows and hides it.
     */
    private LoadingView mLoadingView;
    private FaceListAdapter mFaceListAdapter;
    /**
     * Created in initPageLoader; release is null-guarded in case teardown runs before it exists.
     */
    private PageDataLoader<FaceCenterListBean> mFacesPageDataLoader;

    /**
     * The one header instance: the adapter returns it from onCreateHeadItem, and the resume/stop
     * hooks start and stop its banner scroll through it.
     */
    private FaceCenterHeadItem mFaceCenterHeadItem;

    /**
     * Holds only the most recent list request; each page request cancels it before replacing it,
     * so at most one list request tracked here is live, and teardown cancels whatever is left.
     */
    private Controller mLastController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_center);

        // Order matters: initView must run before initPageLoader because the loader constructor
        // takes mFaceRecyclerView, and the adapter is built afterwards, which works only because
        // the delegate listener reads mFaceListAdapter through a getter at call time.
        initTitleBar();
        initView();
        initPageLoader();
        initFaceAdapter();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1133));
        titleBar.setRightView(R.drawable.selector_ic_setting);

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });

        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                //点击设置进入管理页面
                FaceManageActivity.launch(FaceCenterActivity.this);
                UmengStatistics.addStatisticEvent(13218);
            }
        });
    }

    public void initView() {
        mFaceRecyclerView = (RecyclerView) findViewById(R.id.face_list);
        mFaceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFaceRecyclerView.addItemDecoration(YCDecoration.divider());
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    private void initPageLoader() {
        // Page size is 20; the fourth constructor argument is 5 on Wi-Fi and 2 otherwise, chosen
        // once here, so a later network change does not alter it for this screen.
        int defaultPageSize = 20;
        mFacesPageDataLoader = new PageDataLoader<FaceCenterListBean>(mFaceRecyclerView, true, defaultPageSize,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<FaceCenterListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first keeps a slow earlier response from landing after a refresh; the
                // new controller is registered with the activity so its lifecycle can also stop
                // it.
                cancelController(mLastController);
                mLastController = FaceController.getInstance().getFaceCenterList(getLoginAccount(), needCache, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<FaceCenterListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Unlike the first page, later pages always pass false for the cache flag, so they
                // always ask FaceController with caching off.
                mLastController = FaceController.getInstance().getFaceCenterList(getLoginAccount(), false, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };
        mFacesPageDataLoader.setDepositLoadingView(mLoadingView);
        // Bridges raw page results to the list: the loader delivers a FaceCenterListBean,
        // getListData pulls its maps list, and the adapter and no-data string decide what is
        // shown.
        mFacesPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<FaceCenterListBean, FaceBean>() {

            @Override
            public PageDataLoader<FaceCenterListBean> getPageDataLoader() {
                return mFacesPageDataLoader;
            }

            @Override
            public IAdapter<FaceBean> getAdapter() {
                return mFaceListAdapter;
            }

            @Override
            public List<FaceBean> getListData(FaceCenterListBean data) {
                return data.maps;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.loading_no_data;
            }

        });
    }

    private void initFaceAdapter() {
        mFaceCenterHeadItem = new FaceCenterHeadItem(getActivity(), mFaceRecyclerView) {
            @Override
            public void onClickAd(AdBean adBean) {
                // Logs a banner_click event with the ad's place type and id before navigating, so
                // the click is counted whichever branch follows.
                Map<String, Object> params = new ArrayMap<>();
                params.put("place", adBean.placeType);
                params.put("bannerId", adBean.id);
                StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));

                // openType 1 opens the in-app web view with redirectUrl and content, 2 runs
                // redirectUrl as a command through DraviDorCommandHandlers, 3 opens redirectUrl
                // with launchExternal; any other value navigates nowhere but the statistics on
                // both sides still fire.
                if (adBean.openType == 1) {
                    PublicWebViewActivity.launch(FaceCenterActivity.this.getActivity(), adBean.redirectUrl, adBean.content);
                } else if (adBean.openType == 2) {
                    new DraviDorCommandHandlers(FaceCenterActivity.this.getActivity()).executeCommand(adBean.redirectUrl);
                } else if (adBean.openType == 3) {
                    PublicWebViewActivity.launchExternal(FaceCenterActivity.this.getActivity(), adBean.redirectUrl);
                }
                UmengStatistics.addStatisticEvent(UmengStatistics.FACE_MAIN_PAGE_BANNER, adBean.id);
            }
        };
        // Starts with no data; rows arrive only through the page loader's delegate listener.
        mFaceListAdapter = new FaceListAdapter(null);
        mFaceRecyclerView.setAdapter(mFaceListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        //监听下载进度
        DownloadController.getInstance().addListener(mFaceListAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty and nothing is in flight; for example, returning to a
        // screen that already shows rows does not reload, and the true argument allows a cached
        // first page.
        if (mFaceListAdapter.isDataEmpty() && !mFacesPageDataLoader.isLoadingData()) {
            mFacesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Banner scrolling runs only while the screen is resumed and is paused again in
        // onSafeStop.
        startViewpagerScroll();
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        stopViewpagerScroll();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Teardown order: stop receiving download callbacks, cancel the pending list request, then
        // release the loader.
        DownloadController.getInstance().removeListener(mFaceListAdapter);

        // 释放
        cancelController(mLastController);
        if (mFacesPageDataLoader != null) {
            mFacesPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // A destroy without finish, such as a configuration change, must also drop the listener.
        DownloadController.getInstance().removeListener(mFaceListAdapter);
        // Null guards let destroy run safely even if creation stopped before the adapter or header
        // was built.
        if (mFaceListAdapter != null) {
            mFaceListAdapter.release();
        }

        if (mFaceCenterHeadItem != null) {
            mFaceCenterHeadItem.release();
        }
    }


    public void stopViewpagerScroll() {
        if (mFaceCenterHeadItem != null) {
            mFaceCenterHeadItem.stopViewpagerScroll();
        }
    }

    public void startViewpagerScroll() {
        if (mFaceCenterHeadItem != null) {
            mFaceCenterHeadItem.startViewpagerScroll();
        }
    }

    /**
     * Serves the fixed header, the face rows and the conditional footer, and also receives
     * DownloadController callbacks, which it routes to on-screen rows.
     */
    private class FaceListAdapter extends CommonRcvAdapter<FaceBean> implements DownloadController.DownloadListener {

        protected FaceListAdapter(List<FaceBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mFaceCenterHeadItem;
        }

        @Override
        public int getItemType(int position, FaceBean faceBean) {
            // A face counts as downloaded if the server flag download is 1 or the file exists
            // locally; both are checked on every type lookup, so after notifyDataSetChanged a
            // freshly downloaded face switches to view type 17.
            if (faceBean.download == 1 || getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(faceBean)) {
                // 已下载的表情
                return 17;
            }
            return super.getItemType(position, faceBean);
        }

        @Override
        public AdapterItem<FaceBean> onCreateItem(int itemViewType) {
            // itemViewType is not consulted: every row, downloaded or not, gets a new anonymous
            // FaceListItem with the click handling below.
            return new FaceListItem() {
                @Override
                public void onClickDownloadButton(final FaceBean model) {
                    // Without a network the tap only shows a toast; no dialog, purchase or
                    // download starts.
                    if (!NetworkUtils.isNetworkAvailable(FaceCenterActivity.this.getContext())) {
                        //网络不可用,不做处理
                        ToastUtils.show(FaceCenterActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    // A face with a price that is not yet bought asks for confirmation first, e.g.
                    // gold 10 and buyStatus 0 shows the dialog with 10 formatted in; gold 0 or
                    // buyStatus 1 goes straight to buyFace, and the dialog's second button has no
                    // callback.
                    if (model.gold > 0 && model.buyStatus == 0) {
                        getDialogModule().showTwoButtonDialog(
                                String.format(PetStringUtil.getString(R.string.pet_text_292), model.gold),
                                PetStringUtil.getString(R.string.pet_text_ok),
                                PetStringUtil.getString(R.string.pet_text_802),
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        buyFace();
                                    }
                                }, null);
                    } else {
                        buyFace();
                    }
                }

                @Override
                public void onClickItem(FaceBean model, int position) {
                    UmengStatistics.addStatisticEvent(36016001);
                    FaceDetailActivity.launch(FaceCenterActivity.this, model.id);
                }


                // Even free or already bought faces go through FaceController.buyFace; on success
                // the local buyStatus is set to 1, so a later tap skips the dialog, and the
                // download follows; on failure the error detail is toasted.
                private void buyFace() {
                    registController(FaceController.getInstance().buyFace(getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            model.buyStatus = 1;
                            downloadFace();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(FaceCenterActivity.this, error.getDetail());
                        }
                    }));
                }

                private void downloadFace() {
                    // Skips the request entirely if the files are already stored locally;
                    // otherwise progress is reset to 0 on start, and success or failure redraws
                    // the whole list so getItemType re-reads download state.
                    if (!getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model)) {
                        registController(FaceController.getInstance().downloadFace(getLoginAccount(), model, new Listener<Boolean>() {

                            @Override
                            public void onStart(Controller controller) {
                                faceProgress(0);
                                UmengStatistics.addStatisticEvent(13219);
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                mFaceListAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mFaceListAdapter.notifyDataSetChanged();
                            }
                        }));
                    }
                }

            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is enabled, at least one row exists and a load
            // is running, so an empty list never shows a load-more spinner.
            return mFacesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFacesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(FaceCenterActivity.this.getActivity(), mFaceRecyclerView);
        }


        /**
         * Callbacks this screen does not react to are left empty.
         */
        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with a FaceDownloadEvent are handled, because DownloadController
            // serves other downloads too; the instanceof test alone would already reject a null
            // tag.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    faceListItem.faceProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    // Float division avoids integer truncation to 0, e.g. 512 of 2048 bytes gives
                    // 0.25 * 100 = 25, and 1 of 3 gives 33 after the cast; a zero total or zero
                    // progress shows 0, which also avoids dividing by zero.
                    if (totalBytes != 0 && soFarBytes != 0) {
                        int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                        faceListItem.faceProgress(progress);

                    } else {
                        faceListItem.faceProgress(0);
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            // A finished download marks the row as downloaded; the error callback below marks it
            // as failed through the same faceDownload call.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    faceListItem.faceDownload(true);
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    faceListItem.faceDownload(false);
                }
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        /**
         * Searches only rows currently on screen and returns the first whose model's downloadUrl
         * equals the task URL, or null, so callbacks for off-screen faces update nothing here.
         */
        private FaceListItem getFaceListItem(String downloadUrl) {
            List<FaceListItem> visibleFaceListItems = CommonAdapterUtils.getVisibleItems(mFaceRecyclerView, mFaceListAdapter, FaceListItem.class);
            for (FaceListItem item : visibleFaceListItems) {
                FaceBean faceBean = item.getModel();
                if (faceBean != null && faceBean.downloadUrl != null && faceBean.downloadUrl.equals(downloadUrl)) {
                    return item;
                }
            }
            return null;
        }
    }


    public static void launch(Activity activity) {
        // A null activity is silently ignored.
        if (activity != null) {
            Intent intent = new Intent(activity, FaceCenterActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void launchForResult(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, FaceCenterActivity.class);
            // Request code 0 is fixed; onSafeActivityResult does not look at the request code,
            // only at resultCode.
            activity.startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Result code 2 is passed back to this screen's caller with its data before closing;
        // RESULT_OK closes without setting a result; any other code, including a cancel, redraws
        // the rows so download and purchase state is re-read.
        if (resultCode == 2) {
            setResult(resultCode, data);
            finish();
        } else if (resultCode == Activity.RESULT_OK) {
            finish();
        } else {
            mFaceListAdapter.notifyDataSetChanged();
        }
    }
}
