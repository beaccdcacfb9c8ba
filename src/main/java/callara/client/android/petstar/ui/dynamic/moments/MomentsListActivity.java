/*
 * Shows moment circles in a two-column grid, with the account's joined circles on top and a paged
 * list of circles it has not joined below. loadData first fetches up to 30 joined circles and
 * keeps them in mJoinMomentBean, and then, whether that call succeeds or fails, starts the page
 * loader on the not-joined list. Each not-joined page goes through the delegate listener into
 * MomentsRecyclerAdapter, which rebuilds both sections on a first page and appends on later pages.
 * The adapter keeps joinedModels and otherModels alongside its shown models so that join, quit and
 * post-published events from the common EventBus can find and change single circles. The activity
 * registers for those events after creation and unregisters on release.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.bean.MomentCommonBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentLabelModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentModel;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The two controller fields each hold only the latest request of their kind, so the request in
 * flight can be cancelled before a new one starts and again on release.
 */
public class MomentsListActivity extends PetstarActivity {
    private Controller mGetMyChannelController;
    private Controller mGetOtherChannelController;
    private MomentsRecyclerAdapter mMomentsRecyclerAdapter;
    private PageDataLoader<GetMomentsListBean> mMomentsPageDataLoader;
    /**
     * Holds the last joined-circle result; the adapter reads it whenever it builds the joined
     * section, so it must be set before the first not-joined page arrives.
     */
    private GetMomentsListBean mJoinMomentBean;
    private RecyclerView mRecyclerView;

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration happens here, and unregistration happens in onSafeRelease, so events arrive
        // only while the list exists.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads with cache only when nothing is showing and no page request is running, so
        // returning to a filled list does not reload it.
        if (!mMomentsPageDataLoader.isLoadingData() && (mMomentsRecyclerAdapter == null || !mMomentsRecyclerAdapter.hasModels())) {
            loadData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels both requests first so that no listener callback reaches the adapter after the
        // loader is released.
        cancelController(mGetOtherChannelController);
        cancelController(mGetMyChannelController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mMomentsPageDataLoader != null) {
            mMomentsPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Detaching the adapter lets the RecyclerView drop its views and models when the activity
        // is destroyed.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    private void initView() {
        PullToRefreshView mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads both sections without cache, going through loadData so
                // that the joined list is fetched again too.
                loadData(false);
            }
        });
        // The same span count goes to the layout manager and to the adapter, and the adapter's
        // lookup decides each model's width, so both must stay in step if the column count
        // changes.
        final int spanCount = 2;
        mMomentsRecyclerAdapter = new MomentsRecyclerAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), spanCount);
        mMomentsRecyclerAdapter.setSpanCount(spanCount);
        layoutManager.setSpanSizeLookup(mMomentsRecyclerAdapter.getSpanSizeLookup());
        mRecyclerView = (RecyclerView) findViewById(R.id.moments_recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, the inserts, removals and count updates made by the event
        // handlers redraw at once without animating.
        mRecyclerView.setItemAnimator(null);
        mMomentsPageDataLoader = new PageDataLoader<GetMomentsListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // The first page may use cache when needCache is true; any running not-joined request
            // is cancelled first, so a refresh replaces an older request.
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsListBean> dataListener,
                                               boolean needCache, long timestamp, int curPageNo, int pageSize) {
                cancelController(mGetOtherChannelController);
                registController(mGetOtherChannelController = MomentsController.getInstance().getNotJoinMomentsList(
                        getLoginAccount(), needCache, curPageNo, pageSize, dataListener));
            }

            // Later pages always skip the cache, and they share the same controller field as the
            // first page.
            @Override
            protected void onLoadNextPageData(Listener<GetMomentsListBean> dataListener,
                                              long timestamp, int curPageNo, int pageSize) {
                cancelController(mGetOtherChannelController);
                registController(mGetOtherChannelController = MomentsController.getInstance().getNotJoinMomentsList(
                        getLoginAccount(), false, curPageNo, pageSize, dataListener));
            }
        };
        // The loader gets the pull-to-refresh view and hands its results to the delegate listener,
        // which fills the adapter.
        mMomentsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mMomentsPageDataLoader.setDelegateLoadListener(getGetMomentListListener());
        // The adapter is attached only after the layout manager and loader are in place.
        mRecyclerView.setAdapter(mMomentsRecyclerAdapter);
    }

    // 加载数据
    private void loadData(final boolean needCache) {
        // Any joined-list request still running is dropped, so only the newest call to loadData
        // reaches the page loader.
        cancelController(mGetMyChannelController);
        registController(mGetMyChannelController = MomentsController.getInstance().getJoinMomentsList(
                getLoginAccount(), needCache, 1, 30, new Listener<GetMomentsListBean>(){
                    @Override
                    public void onStart(Controller controller) {
                        // Each callback checks that the activity and adapter still exist, because
                        // the reply can arrive after the screen has gone.
                        if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter != null) {
                            if (needCache) {
                                // The loading placeholder shows only on cached loads such as the
                                // first load; a pull to refresh or a retry passes false and leaves
                                // the current list visible.
                                mMomentsRecyclerAdapter.setupLoading();
                            }
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetMomentsListBean result) {
                        super.onNext(controller, result);
                        if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter != null) {
                            // The joined result is stored before the first not-joined page is
                            // requested, because building that page reads mJoinMomentBean.
                            mJoinMomentBean = result;
                            mMomentsPageDataLoader.loadFirstPageData(needCache);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter != null) {
                            // When the joined request fails, the not-joined list still loads, and
                            // mJoinMomentBean keeps whatever value it held before, which is null
                            // on the first load.
                            mMomentsPageDataLoader.loadFirstPageData(needCache);
                        }
                    }
                }));
    }
    /**
     * Receives both cached and network pages of the not-joined list from the page loader.
     */
    private Listener<GetMomentsListBean> getGetMomentListListener() {
        return new Listener<GetMomentsListBean>(){
            @Override
            public void onCacheComplete(Controller controller, GetMomentsListBean result) {
                if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter != null && result != null) {
                    // On the first page the whole grid is cleared, joined section included, so a
                    // cached first page is replaced by the network result and not shown twice.
                    if (mMomentsPageDataLoader.isLoadFirstData()) {
                        mMomentsRecyclerAdapter.clearAllMomentItemModels();
                    }
                    // A first page also rebuilds the joined section, because the clear just before
                    // it emptied joinedModels.
                    mMomentsRecyclerAdapter.setupMomentModel(result);
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsListBean result) {
                if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter != null && result != null) {
                    if (mMomentsPageDataLoader.isLoadFirstData()) {
                        mMomentsRecyclerAdapter.clearAllMomentItemModels();
                    }
                    mMomentsRecyclerAdapter.setupMomentModel(result);
                    // Paging stops when a page comes back empty or when the not-joined section
                    // holds at least result.count models. For example, with count 12 and 12 models
                    // there is no further request.
                    if (result.circles == null || result.circles.isEmpty() || mMomentsRecyclerAdapter.otherModels.size() >= result.count) {
                        // The end footer goes in only when the grid already holds an item; an
                        // empty grid shows the no-data text.
                        mMomentsPageDataLoader.setLoadMoreEnabled(false);
                        if (!mMomentsRecyclerAdapter.hasItemModel()) {
                            mMomentsRecyclerAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mMomentsRecyclerAdapter.setupLoadEnd(" ");
                        }
                    } else {
                        // Any non-final page turns paging back on, which undoes an earlier stop
                        // after a refresh.
                        mMomentsPageDataLoader.setLoadMoreEnabled(true);
                        mMomentsRecyclerAdapter.setupLoadHasMore();
                        // A first page smaller than the loader's page size asks for the next page
                        // at once. For example, a page size of 20 with 3 joined circles, one label
                        // and 8 circles gives a count of 12, so page two is requested right away.
                        if (mMomentsPageDataLoader.isLoadFirstData() && mMomentsRecyclerAdapter.getItemModelsCount() < mMomentsPageDataLoader.getPageSize()) {
                            mMomentsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            // A failure with nothing shown becomes a failure item whose click retries through
            // loadData(false); with items already shown, the list stays and only a toast appears.
            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter != null) {
                    if (!mMomentsRecyclerAdapter.hasItemModel()) {
                        mMomentsRecyclerAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Keeps two parallel lists beside its shown models, one per section, so single circles can be
     * found by id without scanning the whole adapter.
     */
    private class MomentsRecyclerAdapter extends YCEpoxyAdapter {
        private MomentsRecyclerAdapter() {
            // The failure item's retry reloads both sections without cache.
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadData(false);
                }
            }, new LoadMoreModel());
        }

        /**
         * joinedLabelModel is kept so that it can be removed and placed above the newest joined
         * circle when another circle is joined.
         */
        private MomentLabelModel joinedLabelModel;
        private List<EpoxyModel<?>> joinedModels = new ArrayList<>();

        private MomentLabelModel otherLabelModel;
        /**
         * otherModels grows with every appended page and is compared with the server's count to
         * decide when paging stops.
         */
        private List<EpoxyModel<?>> otherModels = new ArrayList<>();

        /**
         * Each call adds the joined section from mJoinMomentBean if it is not shown yet, then the
         * circles from data.
         */
        private void setupMomentModel(GetMomentsListBean data) {
            if (joinedModels.isEmpty()) {
                setupJoinedModels();
            }
            setupOtherModels(data);
        }

        /**
         * Nulling otherLabelModel makes the next page create a fresh label whose text matches
         * whether a joined section exists. joinedLabelModel is not reset because it is reassigned
         * whenever the joined section is rebuilt.
         */
        private void clearAllMomentItemModels() {
            clearAllItemModel();
            joinedModels.clear();
            otherModels.clear();
            otherLabelModel = null;
        }

        /**
         * Adds nothing, not even the label, when the joined result is missing or has no circles,
         * so joinedModels stays empty and the lower label later reads as all channels.
         */
        private void setupJoinedModels() {
            if (mJoinMomentBean != null && mJoinMomentBean.circles != null && !mJoinMomentBean.circles.isEmpty()) {
                addItemModel(joinedLabelModel = new MomentLabelModel(PetStringUtil.getString(R.string.my_channel)));
                for (final MomentCommonBean momentCommonBean : mJoinMomentBean.circles) {
                    MomentModel momentModel = new MomentModel(momentCommonBean){
                        @Override
                        public void onClickItem(MomentCommonBean momentCommonBean) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.ALL_MOMENTS_MOMENTS_DETAIL);
                            if (momentCommonBean != null && momentCommonBean.circle != null){
                                if (momentCommonBean.circle.circleType == 1){
                                    // 跳转话题详情页
                                    MomentsDetailActivity.launch(getActivity(), momentCommonBean.circle.id, momentCommonBean.circle);
                                }else if (momentCommonBean.circle.circleType == 2){
                                    // 跳转领养
                                    AdoptPetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ADOPT_DETAIL);
                                }else if (momentCommonBean.circle.circleType == 3){
                                    // 跳转为爱配
                                    MatePetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_MATE_DETAIL);
                                }else if (momentCommonBean.circle.circleType == 4){
                                    // 跳转杂志
                                    MagazineListActivity.launch(getActivity());
                                }
                            }
                        }
                    };
                    joinedModels.add(momentModel);
                }
                // The label is added before the circles, so it sits above them in the grid.
                addItemModels(joinedModels);
            }
        }

        private void setupOtherModels(GetMomentsListBean data) {
            if (data != null && data.circles != null && !data.circles.isEmpty()) {
                // The label is created once per rebuild, by the first non-empty page; later pages
                // only append circles below it.
                if (otherLabelModel == null) {
                    final boolean isJoined = joinedModels != null && !joinedModels.isEmpty();
                    String otherChannel;
                    if (isJoined) {
                        otherChannel = PetStringUtil.getString(R.string.other_channel);
                    } else {
                        otherChannel = PetStringUtil.getString(R.string.all_channel);
                    }
                    otherLabelModel = new MomentLabelModel(otherChannel);
                    // The divider line shows only when a joined section sits above this label.
                    otherLabelModel.needShowLine(isJoined);
                    addItemModel(otherLabelModel);
                }
                // A page's models are gathered first and then added together, and the same list is
                // recorded in otherModels for the paging count and for id lookups.
                List<EpoxyModel<?>> pageModels = new ArrayList<>();
                for (final MomentCommonBean momentCommonBean : data.circles) {
                    MomentModel momentModel = new MomentModel(momentCommonBean){
                        @Override
                        public void onClickItem(MomentCommonBean momentCommonBean) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.ALL_MOMENTS_MOMENTS_DETAIL);
                            if (momentCommonBean != null && momentCommonBean.circle != null){
                                if (momentCommonBean.circle.circleType == 1){
                                    // 跳转话题详情页
                                    MomentsDetailActivity.launch(getActivity(), momentCommonBean.circle.id, momentCommonBean.circle);
                                }else if (momentCommonBean.circle.circleType == 2){
                                    // 跳转领养
                                    AdoptPetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ADOPT_DETAIL);
                                }else if (momentCommonBean.circle.circleType == 3){
                                    // 跳转为爱配
                                    MatePetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_MATE_DETAIL);
                                }else if (momentCommonBean.circle.circleType == 4){
                                    // 跳转杂志
                                    MagazineListActivity.launch(getActivity());
                                }
                            }
                        }
                    };
                    pageModels.add(momentModel);
                }
                otherModels.addAll(pageModels);
                addItemModels(pageModels);
            }
        }

        /**
         * Nothing is removed locally. Finding the quit circle among the joined models triggers a
         * full reload without cache, which rebuilds both sections from the server. A circle not
         * shown as joined is ignored.
         */
        private void deleteModelInJoinList(long deletePostId) {
            boolean isDelete = false;
            if (joinedModels != null && !joinedModels.isEmpty()) {
                for (int i = 0; i < joinedModels.size(); i++) {
                    EpoxyModel<?> epoxyModel = joinedModels.get(i);
                    if (epoxyModel instanceof MomentModel) {
                        MomentCommonBean momentCommonBean = ((MomentModel) epoxyModel).getMomentBean();
                        if (momentCommonBean != null && momentCommonBean.circle != null &&
                                momentCommonBean.circle.id == deletePostId) {
                            isDelete = true;
                            break;
                        }
                    }
                }
                if (isDelete) {
                    loadData(false);
                }
            }
        }

        /**
         * Builds a joined entry on the client from the event data and marks it as joined, without
         * a server request.
         */
        private void insertModelToJoinList(MomentBean circle, int postCount) {
            MomentCommonBean momentCommonBean = new MomentCommonBean();
            momentCommonBean.circle = circle;
            momentCommonBean.postCount = postCount;
            momentCommonBean.setJoin(true);
            MomentModel momentModel = new MomentModel(momentCommonBean){
                @Override
                public void onClickItem(MomentCommonBean momentCommonBean) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.ALL_MOMENTS_MOMENTS_DETAIL);
                    if (momentCommonBean != null && momentCommonBean.circle != null){
                        if (momentCommonBean.circle.circleType == 1){
                            // 跳转话题详情页
                            MomentsDetailActivity.launch(getActivity(), momentCommonBean.circle.id, momentCommonBean.circle);
                        }else if (momentCommonBean.circle.circleType == 2){
                            // 跳转领养
                            AdoptPetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ADOPT_DETAIL);
                        }else if (momentCommonBean.circle.circleType == 3){
                            // 跳转为爱配
                            MatePetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_MATE_DETAIL);
                        }else if (momentCommonBean.circle.circleType == 4){
                            // 跳转杂志
                            MagazineListActivity.launch(getActivity());
                        }
                    }
                }
            };
            if (joinedModels != null) {
                if (joinedModels.isEmpty()) {
                    // Each insert goes to the front, so the model is inserted before its label and
                    // the label ends up above it.
                    insertItemModelToFirst(momentModel);
                    insertItemModelToFirst(joinedLabelModel = new MomentLabelModel(PetStringUtil.getString(R.string.my_channel)));
                    joinedModels.add(momentModel);
                    // Before this join there were no joined circles, so the lower label read as
                    // all channels. It is renamed to other channels and gets its divider line.
                    // This applies only when otherLabelModel was already created by a loaded page.
                    if (otherLabelModel != null) {
                        otherLabelModel.setLeftText(PetStringUtil.getString(R.string.other_channel));
                        otherLabelModel.needShowLine(true);
                        notifyModel(otherLabelModel);
                    }
                } else {
                    // With joined circles already shown, the old label is taken out and a new one
                    // is placed at the very top, which puts the new circle first in the section,
                    // matching joinedModels.add(0, ...).
                    removeModel(joinedLabelModel);
                    insertItemModelToFirst(momentModel);
                    insertItemModelToFirst(joinedLabelModel = new MomentLabelModel(PetStringUtil.getString(R.string.my_channel)));
                    joinedModels.add(0, momentModel);
                }
                // Scrolls to the top so the new entry is in view.
                mRecyclerView.scrollToPosition(0);
            }
            // The same circle is then removed from the not-joined section, both from the grid and
            // from otherModels; only the first match by circle id is removed.
            if (otherModels != null && !otherModels.isEmpty()) {
                for (int i = 0; i < otherModels.size(); i++) {
                    EpoxyModel<?> epoxyModel = otherModels.get(i);
                    if (epoxyModel instanceof MomentModel) {
                        momentCommonBean = ((MomentModel) epoxyModel).getMomentBean();
                        if (momentCommonBean != null && momentCommonBean.circle != null &&
                                momentCommonBean.circle.id == circle.id) {
                            removeModel(epoxyModel);
                            otherModels.remove(epoxyModel);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Adds one to the post count of the first circle with this id in each section and redraws
         * it. A circle shown in both sections is bumped in each, and a circle found in neither
         * leaves the grid unchanged.
         */
        private void updateModel(long momentsId) {
            if (otherModels != null && !otherModels.isEmpty()) {
                for (int i = 0; i < otherModels.size(); i++) {
                    EpoxyModel<?> epoxyModel = otherModels.get(i);
                    if (epoxyModel instanceof MomentModel) {
                        MomentCommonBean momentCommonBean = ((MomentModel) epoxyModel).getMomentBean();
                        if (momentCommonBean != null && momentCommonBean.circle != null &&
                                momentCommonBean.circle.id == momentsId) {
                            momentCommonBean.postCount++;
                            notifyModel(epoxyModel);
                            break;
                        }
                    }
                }
            }
            if (joinedModels != null && !joinedModels.isEmpty()) {
                for (int i = 0; i < joinedModels.size(); i++) {
                    EpoxyModel<?> epoxyModel = joinedModels.get(i);
                    if (epoxyModel instanceof MomentModel) {
                        MomentCommonBean momentCommonBean = ((MomentModel) epoxyModel).getMomentBean();
                        if (momentCommonBean != null && momentCommonBean.circle != null &&
                                momentCommonBean.circle.id == momentsId) {
                            momentCommonBean.postCount++;
                            notifyModel(epoxyModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The title is set to the same all-channel text used by the lower section label.
        titleBar.setTitleView(PetStringUtil.getString(R.string.all_channel));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        // Events can still arrive while the activity is being torn down, so they are ignored once
        // it is destroyed.
        if (isDestroyedActivity()) {
            return;
        }
        if (mMomentsRecyclerAdapter != null) {
            // Adds the joined circle to the top section with the post count carried by the event.
            mMomentsRecyclerAdapter.insertModelToJoinList(event.moments, event.postCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMomentsRecyclerAdapter != null) {
            // A quit only reloads the list when the circle is shown in the joined section.
            mMomentsRecyclerAdapter.deleteModelInJoinList(event.momentsId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMomentsRecyclerAdapter != null) {
            // A finished post bumps the post count of the matching circle in place.
            mMomentsRecyclerAdapter.updateModel(event.momentsId);
        }
    }
}
