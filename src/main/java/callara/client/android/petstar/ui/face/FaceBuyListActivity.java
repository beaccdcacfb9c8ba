/*
 * Displays the faces the logged-in account has bought, in a paged list, and lets each row be
 * bought and downloaded in place. A PageDataLoader fetches pages through FaceController and hands
 * them to a delegate listener, which reads each response's buyRecords list into the adapter. The
 * adapter also receives download callbacks from DownloadController and routes progress, completion
 * and errors to the visible row whose downloadUrl matches the task. The adapter is registered for
 * those callbacks after creation and unregistered on release and again on destroy. A result from
 * the detail screen either closes this screen or refreshes the rows.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceBuyListItem;
import callara.client.android.uilibrary.adapter.CommonAdapterUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.Iterator;
import java.util.List;

public class FaceBuyListActivity extends PetstarActivity {
    private RecyclerView mFaceRecyclerView;
    private FaceBuyListAdapter mFaceListAdapter;
    private PageDataLoader<FaceBuyListBean> mFacesPageDataLoader;
    private LoadingView mLoadingView;
    /**
     * Holds the most recent page request so the next page load can cancel it first, which keeps
     * only one list request in flight.
     */
    private Controller mLastController;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, FaceBuyListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // Order matters: initView must run before initPageLoader because the loader is built
        // around mFaceRecyclerView. Building the adapter after the loader still works, because the
        // delegate's getAdapter reads mFaceListAdapter only when it is called.
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_buy_list);
        initTitleBar();
        initView();
        initPageLoader();
        initFaceBuyAdapter();
    }

    private void initFaceBuyAdapter() {
        mFaceListAdapter = new FaceBuyListAdapter(null);
        mFaceRecyclerView.setAdapter(mFaceListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        //添加下载监听器
        DownloadController.getInstance().addListener(mFaceListAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads the first page only when the list is empty and no load is running, so repeated
        // checks never stack duplicate requests.
        if (mFaceListAdapter.isDataEmpty() && !mFacesPageDataLoader.isLoadingData()) {
            mFacesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        //移除下载监听器
        DownloadController.getInstance().removeListener(mFaceListAdapter);
        // The loader may be null if creation did not reach initPageLoader.
        if (mFacesPageDataLoader != null) {
            mFacesPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // A destroy without finish, such as a configuration change, must also drop the listener.
        DownloadController.getInstance().removeListener(mFaceListAdapter);
        if (mFaceListAdapter != null) {
            mFaceListAdapter.release();
        }
    }

    private void initView() {
        mFaceRecyclerView = (RecyclerView)findViewById(R.id.face_list);
        mFaceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFaceRecyclerView.addItemDecoration(YCDecoration.divider());
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
    }

    private void initPageLoader() {
        // The last argument is 5 on Wi-Fi and 2 otherwise, and the choice is fixed once, when the
        // loader is built.
        mFacesPageDataLoader = new PageDataLoader<FaceBuyListBean>(mFaceRecyclerView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<FaceBuyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous request is cancelled before the new controller replaces it in
                // mLastController.
                FaceBuyListActivity.this.cancelController(mLastController);
                mLastController = FaceBuyListActivity.this.registController(FaceController.getInstance().getFaceBuyList(FaceBuyListActivity.this.getLoginAccount(), needCache, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<FaceBuyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                FaceBuyListActivity.this.cancelController(mLastController);
                // Later pages always pass false for the cache flag; only the first page forwards
                // needCache.
                mLastController = FaceBuyListActivity.this.registController(FaceController.getInstance().getFaceBuyList(FaceBuyListActivity.this.getLoginAccount(), false, pageNum, pageSize, listener));
            }
        };

        // The delegate turns each response into list rows: getListData takes buyRecords as the
        // page's items, and getNoDataTipRes supplies the text shown for an empty result.
        mFacesPageDataLoader.setDepositLoadingView(mLoadingView);

        mFacesPageDataLoader.setDelegateLoadListener(
                new CommonPageDataListener<FaceBuyListBean, FaceBean>() {
                    @Override
                    public PageDataLoader<FaceBuyListBean> getPageDataLoader() {
                        return mFacesPageDataLoader;
                    }

                    @Override
                    public IAdapter<FaceBean> getAdapter() {
                        return mFaceListAdapter;
                    }

                    @Override
                    public List<FaceBean> getListData(FaceBuyListBean data) {
                        return data.buyRecords;
                    }

                    @Override
                    public int getNoDataTipRes() {
                        return R.string.pet_text_1293;
                    }
                });
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_95));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                FaceBuyListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A result code of 2 is passed back to this screen's caller and this screen closes. Any
        // other result redraws the rows, so a buyStatus changed in onClickItem appears.
        if (resultCode == 2) {
            setResult(resultCode, data);
            finish();
        } else {
            mFaceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Doubles as the download listener, so a single object has to be added to and removed from
     * DownloadController.
     */
    private class FaceBuyListAdapter extends CommonRcvAdapter<FaceBean> implements DownloadController.DownloadListener {
        protected FaceBuyListAdapter(List<FaceBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<FaceBean> onCreateItem(int itemViewType) {
            // onCreateItem ignores itemViewType, so both item types, the default and 17, are built
            // as the same FaceBuyListItem.
            return new FaceBuyListItem() {
                @Override
                public void onClickDownloadButton(FaceBean model) {
                    // With no network, a toast is shown. If the face's files already exist
                    // locally, the click does nothing. Otherwise the face is bought, and a
                    // successful purchase starts the download.
                    if (!NetworkUtils.isNetworkAvailable(FaceBuyListActivity.this.getContext())) {
                        ToastUtils.show(FaceBuyListActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    } else {
                        if (!FaceBuyListActivity.this.getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model)) {
                            buyFace();
                        }
                    }
                }

                @Override
                public void onClickItem(FaceBean model, int position) {
                    // The model is marked as bought before the detail screen opens;
                    // onSafeActivityResult later redraws the list to show it.
                    model.buyStatus = 1;
                    FaceDetailActivity.launch(FaceBuyListActivity.this, model.id);
                }

                /**买表情*/
                private void buyFace() {
                    // The purchase controller is registered but not stored in mLastController, so
                    // page loads never cancel a purchase in progress.
                    FaceBuyListActivity.this.registController(FaceController.getInstance().buyFace(FaceBuyListActivity.this.getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean data) {
                            // A successful purchase marks the face bought and then downloads it at
                            // once. A failure shows the error detail in a toast and leaves
                            // buyStatus unchanged.
                            model.buyStatus = 1;
                            downloadFace();
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            Toast.makeText(FaceBuyListActivity.this, exception.getDetail(), Toast.LENGTH_SHORT).show();
                        }
                    }));
                }

                /**下载表情*/
                private void downloadFace() {
                    // The local files are checked again here, because they may have appeared while
                    // the purchase request was running.
                    if (!FaceBuyListActivity.this.getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model)) {
                        FaceBuyListActivity.this.registController(FaceController.getInstance().downloadFace(FaceBuyListActivity.this.getLoginAccount(), model, new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                // The row is reset to 0% when the download starts, and statistic
                                // event 13219 is recorded.
                                faceProgress(0);
                                //统计
                                UmengStatistics.addStatisticEvent(13219);
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                // Finishing or failing redraws every row, so getItemType runs
                                // again against the new local state.
                                mFaceListAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                mFaceListAdapter.notifyDataSetChanged();
                            }
                        }));
                    }
                }
            };
        }

        @Override
        public int getItemType(int position, FaceBean data) {
            // A face gets type 17 when its download flag is 1 or its files exist locally. Any
            // other face gets the parent's default type.
            if (data.download != 1 && !FaceBuyListActivity.this.getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(data)){
                return super.getItemType(position, data);
            } else {
                return 17;
            }
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while paging is enabled, at least one row exists
            // and a load is running.
            return mFacesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFacesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(FaceBuyListActivity.this.getActivity(), mFaceRecyclerView);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with a FaceDownloadEvent are handled, so other downloads sharing
            // DownloadController leave this list alone.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    faceListItem.faceProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    int progress;
                    // If either count is zero, the progress stays 0 and the division is skipped.
                    // Otherwise it is the truncated percentage: 512 of 2048 bytes gives 0.25 × 100
                    // = 25, and 1023 of 1024 gives 99.9, which is cast down to 99.
                    if (totalBytes == 0 || soFarBytes == 0) {
                        progress = 0;
                    } else {
                        progress = (int)((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100));
                    }
                    faceListItem.faceProgress(progress);
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    // The matching row is told the download succeeded. If that row is off screen,
                    // nothing is updated here.
                    faceListItem.faceDownload(true);
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    // The matching row is told the download failed, so it can leave the
                    // downloading state.
                    faceListItem.faceDownload(false);
                }
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        /**
         * Searches only the rows currently visible in the RecyclerView and returns the first one
         * whose model has this downloadUrl. It returns null when no visible row matches, for
         * example when the row has been scrolled away, so callers must check for null.
         */
        private FaceBuyListItem getFaceListItem(String downloadUrl){
            List<FaceBuyListItem> visibleFaceBuyListItems = CommonAdapterUtils.getVisibleItems(mFaceRecyclerView,
                    mFaceListAdapter, FaceBuyListItem.class);
            FaceBuyListItem faceBuyListItem;
            for (Iterator<FaceBuyListItem> iterator = visibleFaceBuyListItems.iterator(); iterator.hasNext();) {
                faceBuyListItem = iterator.next();
                FaceBean faceBean = faceBuyListItem.getModel();
                if (faceBean != null && faceBean.downloadUrl != null && faceBean.downloadUrl.equals(downloadUrl)) {
                    return faceBuyListItem;
                }
            }
            return null;
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

        }
    }
}
