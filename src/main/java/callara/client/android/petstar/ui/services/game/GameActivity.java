/*
 * Shows a game list in one RecyclerView made of an ad banner header, a featured section and a
 * paged web-game section below it. Two requests fill it: getFineGameList stores the full featured
 * list and builds a shown slice, while PageDataLoader fetches web games page by page. Whenever
 * either part changes, the adapter gets a new list made of mNativeGameBeanList followed by
 * mWebGameBeanList, so appending later pages to the adapter tail only works while the web section
 * stays last. The adapter also listens to DownloadController and finds rows by download URL to
 * show progress and state. A package broadcast receiver sets install state on featured rows.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.game.adapteritem.FineGameArrowItem;
import callara.client.android.petstar.ui.services.game.adapteritem.GameItem;
import callara.client.android.petstar.ui.services.game.adapteritem.GameTypeItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏列表界面
 */
public class GameActivity extends PetstarActivity {
    /**
     * Drives the paged web-game requests; its first-page flag decides whether a response rebuilds
     * the web section or is appended to it.
     */
    private PageDataLoader<GetGamesBean> mPageDataLoader;
    private RecyclerView mRecyclerView;
    private GameAdapter mGameAdapter;
    /**
     * Latest game-list request; it goes to cancelController before a new request replaces it, and
     * again on release.
     */
    private Controller mLastGameController;
    /**
     * Set only when the header binds, so it stays null until then; every use checks for null.
     */
    private AdsView mAdsView;
    private Controller mLastFineGameListController;
    /**
     * Full featured list from the last response; mNativeGameBeanList is the shown slice built from
     * it by setGetFindGameList.
     */
    private List<GameBean> mAllNativeGameBeanList;
    /**
     * Arrow item created most recently by onCreateItem; a pull to refresh calls its onRefresh.
     */
    private FineGameArrowItem mFineGameArrowItem;
    //网页游戏
    private List<GameBean> mWebGameBeanList = new ArrayList<>();
    //本地游戏
    private List<GameBean> mNativeGameBeanList= new ArrayList<>();

    /**
     * A null activity starts nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, GameActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, rows that change in place are redrawn without animation.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull to refresh reloads the featured list and the first web page without cache, and
        // also resets the arrow item and the banner.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFineGameList(false);
                mPageDataLoader.loadFirstPageData(false);
                if (mFineGameArrowItem != null) {
                    mFineGameArrowItem.onRefresh();
                }
                if (mAdsView != null) {
                    mAdsView.refreshData();
                }
            }
        });
        // Both hooks cancel the previous request, start a new one through ServicesController and
        // register it with the activity. Only the first page may be served from cache; later pages
        // always pass false.
        mPageDataLoader = new PageDataLoader<GetGamesBean>(mRecyclerView, null, false, 20,NetworkUtils.isWifiConnected(getContext())?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetGamesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGameController);
                mLastGameController = ServicesController.getInstance().getGameList(getLoginAccount(), needCache, pageNextNo, pageSize,listener);
                GameActivity.this.registController(mLastGameController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetGamesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGameController);
                mLastGameController = ServicesController.getInstance().getGameList(getLoginAccount(), false, pageNextNo, pageSize, listener);
                GameActivity.this.registController(mLastGameController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        // Results from both hooks reach the listener built by getGameListListener.
        mPageDataLoader.setDelegateLoadListener(getGameListListener());
        // The adapter starts without data; onSafeCheckData and the listeners fill it later.
        mGameAdapter = new GameAdapter(null);
        mRecyclerView.setAdapter(mGameAdapter);

        // The receiver registered here is unregistered in onSafeDestroy.
        initApkInstallReceiver();
    }
    /**
     * Package broadcasts carry a package: URI, so the filter needs the "package" data scheme or it
     * would match none of them.
     */
    private void initApkInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED"); //接收安装广播
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED"); //接收卸载广播
        intentFilter.addDataScheme("package");
        registerReceiver(apkInstallReceiver, intentFilter);
    }
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter receives download callbacks from here on; onSafeRelease and onSafeDestroy
        // remove it again.
        DownloadController.getInstance().addListener(mGameAdapter);
    }
    /**
     * Builds the listener that merges web-game pages into the adapter. Cache and network responses
     * change the data the same way, but only onNext changes the load-more state.
     */
    private Listener<GetGamesBean> getGameListListener() {
        return new Listener<GetGamesBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetGamesBean result) {
                if (result.games != null && !result.games.isEmpty()) {
                    // On the first page the web section is rebuilt as a uiType 2 header bean plus
                    // the games, then joined after the featured section. Later pages are appended
                    // both to mWebGameBeanList and to the adapter tail.
                    if (mPageDataLoader.isLoadFirstData()) {
                        mWebGameBeanList.clear();
                        //网页游戏类型
                        GameBean typeBean = new GameBean();
                        typeBean.uiType = 2;
                        mWebGameBeanList.add(typeBean);
                        mWebGameBeanList.addAll(result.games);
                        List<GameBean> allList = new ArrayList<>();
                        allList.addAll(mNativeGameBeanList);
                        allList.addAll(mWebGameBeanList);
                        mGameAdapter.setData(allList);
                    } else {
                        mWebGameBeanList.addAll(result.games);
                        mGameAdapter.addDatas(result.games);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetGamesBean result) {
                if (result.games != null && !result.games.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mWebGameBeanList.clear();
                        //网页游戏类型
                        GameBean typeBean = new GameBean();
                        typeBean.uiType = 2;
                        mWebGameBeanList.add(typeBean);

                        mWebGameBeanList.addAll(result.games);

                        List<GameBean> allList = new ArrayList<>();
                        allList.addAll(mNativeGameBeanList);
                        allList.addAll(mWebGameBeanList);
                        mGameAdapter.setData(allList);
                    } else {
                        mWebGameBeanList.addAll(result.games);
                        mGameAdapter.addDatas(result.games);
                    }
                }
                // size() - 1 leaves out the header bean and is compared with the server total.
                // Example: count 45, first page of 20 gives a list size of 21, and 20 < 45, so
                // load-more is switched on.
                if (result.games != null && !result.games.isEmpty() && mWebGameBeanList.size() - 1 < result.count) {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mGameAdapter.updateFooter();
                    }

                    // A short first page with more left fetches the next page at once. Example:
                    // page size 20, first page returns 12 of 30, 12 < 20, so loadNextPageData
                    // runs.
                    if (mPageDataLoader.isLoadFirstData() && mWebGameBeanList.size() - 1 < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                } else {
                    // An empty page, or one that reaches the total, switches load-more off and
                    // refreshes the footer.
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mGameAdapter.updateFooter();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown, the loading view shows the failure; otherwise a toast keeps
                // the current rows visible.
                if(mGameAdapter.isDataEmpty()){
                    mPageDataLoader.setUILoadFail(error.getDetail());
                }else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Loads only the sections that are still empty, cache allowed, so a repeated check does not
     * reload rows already shown.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mNativeGameBeanList.isEmpty()){
            getFineGameList(true);
        }
        if (mWebGameBeanList.isEmpty()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }
    /**
     * Cache and network responses both replace the full featured list and rebuild it collapsed.
     * Errors are ignored, which leaves the previous section in place.
     */
    private void getFineGameList(boolean needCache) {
        cancelController(mLastFineGameListController);
        mLastFineGameListController = ServicesController.getInstance().getFineGameList(getLoginAccount(), needCache, 1, 40, new Listener<GetGamesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetGamesBean result) {
                mAllNativeGameBeanList = result.games;
                setGetFindGameList(false);
            }

            @Override
            public void onNext(Controller controller, GetGamesBean result) {
                mAllNativeGameBeanList = result.games;
                setGetFindGameList(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {

            }
        });
        registController(mLastFineGameListController);
    }
    /**
     * Rebuilds the featured section as a uiType 1 header bean plus games, with a uiType 3 arrow
     * bean when there are more than three. Example with 5 games: collapsed gives header, three
     * games and the arrow (5 items); expanded gives header, 5 games and the arrow (7 items). With
     * 3 or fewer there is no arrow. A null or empty list leaves the adapter untouched.
     */
    private void setGetFindGameList(boolean isShowAll) {
        if (mAllNativeGameBeanList != null && !mAllNativeGameBeanList.isEmpty()) {
            mNativeGameBeanList.clear();
            //游戏精选类型
            GameBean typeBean = new GameBean();
            typeBean.uiType = 1;
            mNativeGameBeanList.add(typeBean);

            if (isShowAll) {
                mNativeGameBeanList.addAll(mAllNativeGameBeanList);
                if (mAllNativeGameBeanList.size() > 3) {
                    //箭头
                    GameBean arrowBean = new GameBean();
                    arrowBean.uiType = 3;
                    mNativeGameBeanList.add(arrowBean);
                }
            } else {
                if (mAllNativeGameBeanList.size() > 3) {
                    mNativeGameBeanList.add(mAllNativeGameBeanList.get(0));
                    mNativeGameBeanList.add(mAllNativeGameBeanList.get(1));
                    mNativeGameBeanList.add(mAllNativeGameBeanList.get(2));
                    //箭头
                    GameBean arrowBean = new GameBean();
                    arrowBean.uiType = 3;
                    mNativeGameBeanList.add(arrowBean);
                } else {
                    mNativeGameBeanList.addAll(mAllNativeGameBeanList);
                }
            }
            // The adapter list is always the featured section followed by the web section.
            List<GameBean> allList = new ArrayList<>();
            allList.addAll(mNativeGameBeanList);
            allList.addAll(mWebGameBeanList);
            mGameAdapter.setData(allList);
        }

    }
    /**
     * Turns GameBean rows into header, arrow and game views, and reflects download callbacks into
     * bean status and progress.
     */
    private class GameAdapter extends CommonRcvAdapter<GameBean> implements DownloadController.DownloadListener{
        public static final int TYPE_ITEM_GAME_TYPE = 1;
        public static final int TYPE_ITEM_FINE_GAME_ARROW = 2;
        public static final int TYPE_ITEM_GAME = 3;
        protected GameAdapter(List<GameBean> data) {
            super(data);
        }

        /**
         * Maps uiType to a view type: the featured and web header beans share one view type, the
         * arrow gets its own, and every other bean is a game row.
         */
        @Override
        public int getItemType(int position, GameBean bean) {
            int itemViewType = TYPE_ITEM_GAME;
            //uiType: 1 游戏精选类型, 2 网页游戏类型, 3 箭头
            if (bean.uiType == 1  || bean.uiType == 2) {
                itemViewType = TYPE_ITEM_GAME_TYPE;
            } else if (bean.uiType == 3) {
                itemViewType = TYPE_ITEM_FINE_GAME_ARROW;
            } else {
                itemViewType = TYPE_ITEM_GAME;
            }
            return itemViewType;
        }

        /**
         * The footer shows only while load-more is on, rows exist and a load is in progress.
         */
        @Override
        public boolean hasFootView() {
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
        /**
         * The head item is always present, so adapter positions are offset by the head count (see
         * updateItem).
         */
        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(getActivity(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.adview_item;
                }

                @Override
                public void onBindViews(View root) {
                    // Stores the banner view so refresh, resume and pause can reach it.
                    mAdsView = (AdsView) root.findViewById(R.id.ad_view);
                }

                @Override
                public void onSetViews() {
                    // A banner click first records a statistics event with its place and id.
                    // openType 1 opens the in-app web view, 2 runs redirectUrl as a command and 3
                    // opens it externally; any other value only records statistics.
                    mAdsView.loadData(13, new AdsView.OnAdsViewClickListener() {

                        @Override
                        public void onClick(AdBean adBean) {
                            Map<String, Object> params = new ArrayMap<>();
                            params.put("place", adBean.placeType);
                            params.put("bannerId", adBean.id);
                            StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));
                            if (adBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                            } else if(adBean.openType==2){
                                DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getActivity());
                                commandHandlers.executeCommand(adBean.redirectUrl);
                            }else if(adBean.openType == 3){
                                PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                            }
                            UmengStatistics.addStatisticEvent(UmengStatistics.GAME_MAIN_PAGE_BANNER, adBean.id);
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }
            };
        }

        @Override
        public AdapterItem<GameBean> onCreateItem(int itemViewType) {
            AdapterItem adapterItem = null;
            if(itemViewType==TYPE_ITEM_GAME_TYPE){
                adapterItem = new GameTypeItem();
            }else if(itemViewType == TYPE_ITEM_FINE_GAME_ARROW){
                // Each new arrow view replaces mFineGameArrowItem, so onRefresh reaches only the
                // last one created.
                mFineGameArrowItem = new FineGameArrowItem() {
                    @Override
                    public void onClickArrow(boolean isShowAll) {
                        // The arrow toggles between the collapsed and expanded featured section by
                        // rebuilding it.
                        setGetFindGameList(isShowAll);
                    }
                };
                adapterItem = mFineGameArrowItem;
            }else if(itemViewType == TYPE_ITEM_GAME){
                adapterItem = new GameItem() {
                    @Override
                    public void onClickItem(GameBean model, int position) {
                        GameDetailActivity.launch(getActivity(),model.id);
                    }

                    // Hides the divider when position equals the last index of the two sections
                    // joined. When the featured list is non-empty, it is also hidden at the last
                    // featured-section index. With more than three featured games it is hidden as
                    // well at the index before that. Example: collapsed with 5 featured games
                    // gives a featured size of 5, so positions 3 and 4 get no line.
                    @Override
                    public boolean isShowLine() {
                        return (mAllNativeGameBeanList==null||mAllNativeGameBeanList.isEmpty()
                                || (mAllNativeGameBeanList.size()<=3
                                || position!=mNativeGameBeanList.size()-2)
                                && position!=mNativeGameBeanList.size()-1)
                                && position!=mNativeGameBeanList.size()+mWebGameBeanList.size()-1;
                    }

                    // Chooses the action from status: installed opens the app, web game opens the
                    // game page, paused resumes, downloading pauses and pending install installs
                    // the saved APK. Any other status records a click and starts the download.
                    @Override
                    public void onClickDownloadButton(GameBean bean) {
                        //status: 0 未下载, 1 下载中, 2 暂停, 3 待安装, 4 已安装, 5 网页游戏
                        if(bean.status == 4){
                            APKUtils.openApp(getContext(), bean.packageName);
                        }else if(bean.status == 5){
                            UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_GAME_DOWNLOAD,2L);
                            PublicWebViewActivity.launchGame(getActivity(),bean.url,bean.icon,bean.name,bean.introduce);
                        }else if(bean.status == 2){
                            downloadUpdateUi(bean);
                        }else if(bean.status == 1){
                            stopDownload(bean);
                        }else if(bean.status == 3){
                            // The APK path comes from the account's game store for this download
                            // URL.
                            File apkFile = getLoginAccount().getGameStoreManager().getLocalApkFile(bean.downloadUrl);
                            APKUtils.installApk(apkFile,getApplicationContext());
                        }else {
                            UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_GAME_DOWNLOAD,1L);
                            downloadUpdateUi(bean);
                        }
                    }

                    @Override
                    public void onClickProgressBar(GameBean bean) {
                        stopDownload(bean);
                    }
                };
            }
            return adapterItem;
        }
        /**
         * Walks only the visible children and turns each adapter position into a data index by
         * subtracting the head count. It updates the first matching bean and pushes the progress
         * straight into its GameItem without rebinding the row. Rows off screen are not touched
         * here.
         */
        public void updateItem(String downloadUrl,int progress) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int position=mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(i));
                if(!isDataPosition(position)){
                    continue;
                }

                GameBean model= mGameAdapter.getItem(position - getHeadCount());
                if(model!=null && downloadUrl.equals(model.downloadUrl)){
                    model.downloadProgress = progress;
                    model.status = 1;
                    RecyclerView.ViewHolder viewHolder=mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                    if (viewHolder != null && viewHolder instanceof CommonRcvAdapter.RcvAdapterItem) {
                        CommonRcvAdapter.RcvAdapterItem adapterItem = (CommonRcvAdapter.RcvAdapterItem) viewHolder;
                        if(adapterItem.getItem() instanceof GameItem){
                            GameItem itemGame= (GameItem) adapterItem.getItem();
                            itemGame.updateProgress(progress);
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void pending(BaseDownloadTask bdt, int soFarBytes, int totalBytes) {

        }

        @Override
        public void connected(BaseDownloadTask bdt, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }
        /**
         * Turns bytes into a whole percentage; a totalBytes of 0 gives 0. Example: 3,000,000 of
         * 12,000,000 gives 25. Only the first bean with the task's URL is updated.
         */
        @Override
        public void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            if (isDestroyedActivity())return;
            if(StringUtils.isEmpty(baseDownloadTask.getUrl()))return;
            String downloadUrl=baseDownloadTask.getUrl();
            for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                GameBean gameBean = mGameAdapter.getItem(i);
                if (gameBean != null && downloadUrl.equals(gameBean.downloadUrl)) {
                    // The cast to int truncates, so 99.9 percent shows as 99 until completed sets
                    // 100.
                    int progress = totalBytes==0?0:(int)(((float)soFarBytes/(float)totalBytes)*100f);
                    gameBean.downloadProgress = progress;
                    gameBean.status = 1;
                    mGameAdapter.updateItem(downloadUrl,gameBean.downloadProgress);
                    return;
                }
            }
        }
        @Override
        public void blockComplete(BaseDownloadTask bdt) {

        }

        /**
         * Marks the first row with this URL as pending install at 100 percent and rebinds it
         * through updateItem(int).
         */
        @Override
        public void completed(BaseDownloadTask bdt) {
            if (isDestroyedActivity())return;
            if (bdt == null || StringUtils.isEmpty(bdt.getUrl())) return;
            for(int i=0;i<mGameAdapter.getDataCount();i++){
                GameBean gameBean = mGameAdapter.getItem(i);
                if (gameBean != null && bdt.getUrl().equals(gameBean.downloadUrl)) {
                    gameBean.downloadProgress = 100;
                    gameBean.status = 3;
                    mGameAdapter.updateItem(i);
                    return;
                }
            }
        }

        /**
         * A pause sets status 2, so the next button click resumes the download through
         * downloadUpdateUi.
         */
        @Override
        public void paused(BaseDownloadTask bdt, int soFarBytes, int totalBytes) {
            if (isDestroyedActivity())return;
            if (bdt == null || StringUtils.isEmpty(bdt.getUrl())) return;
            for(int i=0;i<mGameAdapter.getDataCount();i++){
                GameBean gameBean = mGameAdapter.getItem(i);
                if (gameBean != null && bdt.getUrl().equals(gameBean.downloadUrl)) {
                    gameBean.status = 2;
                    mGameAdapter.updateItem(i);
                    return;
                }
            }
        }

        /**
         * After the toast, the first matching row is set to paused so the user can retry with the
         * same button.
         */
        @Override
        public void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
            ToastUtils.show(getApplicationContext(),getString(R.string.game_net_work_bad));
            if (isDestroyedActivity())return;
            if (baseDownloadTask == null || StringUtils.isEmpty(baseDownloadTask.getUrl())) return;
            for(int i=0;i<mGameAdapter.getDataCount();i++){
                GameBean gameBean = mGameAdapter.getItem(i);
                if (gameBean != null && baseDownloadTask.getUrl().equals(gameBean.downloadUrl)) {
                    gameBean.status = 2;
                    mGameAdapter.updateItem(i);
                    return;
                }
            }
        }

        @Override
        public void retry(BaseDownloadTask baseDownloadTask, Throwable throwable, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask bdt) {

        }
    }
    /**
     * Pauses only a task that is running; the paused callback then sets the row to status 2.
     */
    private void stopDownload(GameBean bean) {
        if(bean==null || StringUtils.isEmpty(bean.downloadUrl))return;
        BaseDownloadTask task= DownloadController.getInstance().getRunningDownloadTask(bean.downloadUrl);
        if(task!=null && task.isRunning()){
            task.pause();
        }
    }

    /**
     * Without a running task, the first row with this URL is marked downloading and a new download
     * is started into the account's temp file. A task that is still in use but stopped is reused
     * and restarted instead of creating a new one.
     */
    private void downloadUpdateUi(GameBean bean) {
        if(bean==null || StringUtils.isEmpty(bean.downloadUrl))return;
        final BaseDownloadTask task= DownloadController.getInstance().getRunningDownloadTask(bean.downloadUrl);
        if (task == null) {
            for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                GameBean gameBean = mGameAdapter.getItem(i);
                if (gameBean != null && bean.downloadUrl.equals(gameBean.downloadUrl)) {
                    if (gameBean.downloadProgress == 0) {
                        gameBean.downloadProgress = 0;
                    }
                    gameBean.status = 1;
                    mGameAdapter.updateItem(i);
                    break;
                }
            }
            File tempFile = getLoginAccount().getGameStoreManager().getTempDownloadFile(bean.downloadUrl);
            if (tempFile != null) {
                DownloadController.getInstance().download(bean.downloadUrl, tempFile.getAbsoluteFile(), new GameDownloadEvent(bean));
            }
        }else {
            if(task.isUsing() && !task.isRunning()){
                task.reuse();
                task.start();
            }
        }
    }
    /**
     * The back button in the title bar closes the screen; OnNotFastClickListener is used for the
     * click.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_674));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Cancels both pending requests, detaches the download listener and releases the page loader
     * so no callback reaches the released views.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastGameController);
        cancelController(mLastFineGameListController);
        DownloadController.getInstance().removeListener(mGameAdapter);
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // A destroy without finish, such as a configuration change, must also drop the listener.
        DownloadController.getInstance().removeListener(mGameAdapter);
        // The adapter is released before the receiver is unregistered; the receiver may still post
        // notifyDataSetChanged from a background run.
        releaseCommonAdapter(mGameAdapter);
        unregisterReceiver(apkInstallReceiver);
    }
    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The banner auto-scrolls only between resume and pause.
        startViewpagerScroll();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        stopViewpagerScroll();
    }
    private void stopViewpagerScroll() {
        if(mAdsView!=null){
            mAdsView.stopViewpagerScroll();
        }
    }

    private void startViewpagerScroll() {
        if(mAdsView!=null){
            mAdsView.startViewpagerScroll();
        }
    }
    /**
     * Takes the package name from the package: URI and updates the rows on a background thread. It
     * calls notifyDataSetChanged on the UI thread only when a row matched.
     */
    private BroadcastReceiver apkInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null || intent.getData()==null)return;
            final String packageName = intent.getData().getSchemeSpecificPart();
            final String action = intent.getAction();
            LogUtils.e("GameActivity action : " + intent.getAction() + "  packageName : " + packageName);
            runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    boolean isNeedChange = updateGameList(packageName,action);
                    if (isNeedChange) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGameAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    };
    /**
     * Scans the adapter data from the start and stops at the first bean whose type is 2 or at the
     * first package match. A removal sets status 3 when the downloaded APK file still exists,
     * otherwise 0 with progress reset. An addition sets 4. Returns whether any row matched.
     */
    private boolean updateGameList(String packageName ,String action) {
        boolean isNeedChange = false;
        if (!StringUtils.isEmpty(packageName)) {
            List<GameBean> gameBeanList = mGameAdapter.getData();
            for (int i = 0; i < gameBeanList.size(); i++) {
                GameBean gameBean = gameBeanList.get(i);
                if(gameBean.type == 2){
                    break;
                }
                if (packageName.equals(gameBean.packageName)) {
                    isNeedChange = true;
                    if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                        File downloadApkFile = AccountManager.getInstance().getLoginAccount().getGameStoreManager().getLocalApkFile(gameBean.downloadUrl);
                        if (downloadApkFile != null && downloadApkFile.exists() && downloadApkFile.isFile()) {
                            gameBean.status = 3;
                        }else{
                            gameBean.status = 0;
                            gameBean.downloadProgress = 0;
                        }
                    } else if (("android.intent.action.PACKAGE_ADDED").equals(action)) {
                        gameBean.status = 4;
                    }
                    break;
                }
            }
        }
        return isNeedChange;
    }
}
