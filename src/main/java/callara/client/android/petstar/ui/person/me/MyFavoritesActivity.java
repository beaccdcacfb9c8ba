/*
 * Shows the signed-in user's collected items as a paged list with pull-to-refresh, and lets the
 * user select and delete items or open each one's detail screen. A PageDataLoader asks
 * UserController for each page, and its delegate listener fills FavoritesRecyclerAdapter, turns
 * load-more on or off and refreshes the select-all and delete controls. The list
 * mDeleteCollectBeans holds the current selection; the row items, the select-all control, the
 * delete request and the edit, cancel and back handlers all read or change it. Entering edit mode
 * saves the load-more flag and blocks paging and pull-to-refresh, and leaving it restores them.
 * Rows are also removed when a CollectDeleteEvent arrives on the common event bus, which is
 * registered after creation and unregistered on release.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.CollectDeleteEvent;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.GetMyCollectsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteAdoptItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteArticleItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteCityShopItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteHelpImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteHelpItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMateItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMomentItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteNewsItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteRaiseItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteStudyItem;
import callara.client.android.petstar.ui.raise.train.TrainDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.study.StudyDetailActivity;
import callara.client.android.petstar.ui.study.StudyImageTextActivity;
import callara.client.android.petstar.ui.study.StudyVideoDetailActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFavoritesActivity extends PetstarActivity {

    /**
     * Starts this screen from the given activity and does nothing when that activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyFavoritesActivity.class));
        }
    }

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private Button mDeleteButton;
    private View mToolbar;
    /**
     * Image that shows the select-all state; its drawable is swapped in
     * refreshAllCheckedButtonStatus.
     */
    private ImageView mAllCheckbox;
    private TextView mAllCheckText;
    /**
     * True when every loaded row is selected. It is recomputed by refreshAllCheckedButtonStatus
     * and decides whether the select-all tap clears or fills the selection, and whether newly
     * loaded pages are added to it.
     */
    private boolean isAllChecked;
    /**
     * Load-more state saved when edit mode starts, so that deleting or pressing back can restore
     * it after edit mode switched paging off.
     */
    private boolean mLoadMoreBeforeEdit;
    /**
     * The list request last started; it is cancelled before each new page request and on release,
     * so at most one list request tracked here is running.
     */
    private Controller mLastController;

    /**
     * Rows the user has marked for deletion. Membership is tested with contains and remove, so it
     * relies on CollectBean equality, and it is cleared each time edit mode starts or ends.
     */
    private final List<CollectBean> mDeleteCollectBeans = new ArrayList<>();
    private PageDataLoader<GetMyCollectsBean> mFavoritesPageDataLoader;
    private FavoritesRecyclerAdapter mFavoritesRecyclerAdapter;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);
        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mToolbar = findViewById(R.id.toolbar);
        mAllCheckbox = (ImageView) findViewById(R.id.all_check_view);
        mAllCheckText = (TextView) findViewById(R.id.all_check_text);
        mDeleteButton = (Button) findViewById(R.id.delete);
        // Tapping select-all toggles between an empty selection and a selection of every loaded
        // row, then redraws all rows so their check marks follow the shared list.
        getUIModule().setViewOnClickListener(R.id.all_check_layout, new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (isAllChecked) {
                    mDeleteCollectBeans.clear();
                } else {
                    mDeleteCollectBeans.clear();
                    mDeleteCollectBeans.addAll(mFavoritesRecyclerAdapter.getData());
                }
                refreshAllCheckedButtonStatus();
                mFavoritesRecyclerAdapter.notifyDataSetChanged();
            }
        });
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull reloads from the first page without cache.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mFavoritesPageDataLoader.loadFirstPageData(false);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.favorites_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the full redraws done when edit mode or selection changes happen
        // without animation.
        mRecyclerView.setItemAnimator(null);

        // The last argument depends on whether Wi-Fi is connected when the screen is created; it
        // is read once, not again on later loads.
        mFavoritesPageDataLoader = new PageDataLoader<GetMyCollectsBean>(
                mRecyclerView, false, 40,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMyCollectsBean> listener,
                    boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling the previous request first keeps an older page from arriving after a
                // newer one; the new controller is stored so later loads and release can cancel
                // it.
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getMyCollectList(
                        getLoginAccount(), needCache, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMyCollectsBean> listener, long pageNextNo,
                    int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages are always fetched without cache, unlike the first page, whose cache
                // flag comes from the caller.
                registController(mLastController = UserController.getInstance().getMyCollectList(
                        getLoginAccount(), false, pageNextNo, pageSize, listener));
            }
        };
        // The loader drives the pull-to-refresh spinner and the loading view itself, while the
        // results go to the delegate listener below.
        mFavoritesPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mFavoritesPageDataLoader.setDepositLoadingView(mLoadingView);
        mFavoritesPageDataLoader.setDelegateLoadListener(getMyCollectsListener());

        // The adapter starts with no list; the first page reaches it through the listener's
        // setData.
        mFavoritesRecyclerAdapter = new FavoritesRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFavoritesRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mFavoritesRecyclerAdapter.isDataEmpty()) {
            mFavoritesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        mDeleteCollectBeans.clear();
        if (mFavoritesPageDataLoader != null) {
            mFavoritesPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mFavoritesRecyclerAdapter);
    }

    /**
     * Shows select-all as checked only when the list is not empty and the selection is as large as
     * the loaded rows; an empty list always shows unchecked. Example: 12 rows loaded and 12
     * selected gives the light icon and isAllChecked true, while 11 selected gives the grey icon.
     * The delete button is refreshed each time as well.
     */
    private void refreshAllCheckedButtonStatus() {
        if (!mFavoritesRecyclerAdapter.isDataEmpty()
                && mDeleteCollectBeans.size() == mFavoritesRecyclerAdapter.getDataCount()) {
            mAllCheckbox.setBackgroundResource(R.drawable.icon_check_favorite_light);
            mAllCheckText.setText(PetStringUtil.getString(R.string.pet_text_776));
            isAllChecked = true;
        } else {
            mAllCheckbox.setBackgroundResource(R.drawable.icon_check_favorite_grey);
            mAllCheckText.setText(PetStringUtil.getString(R.string.pet_text_644));
            isAllChecked = false;
        }
        refreshDeleteButtonStatus();
    }

    /**
     * With nothing selected, the button gets the grey background and loses its click listener, so
     * a tap does nothing; with at least one row selected it becomes active again.
     */
    private void refreshDeleteButtonStatus() {
        if (mDeleteCollectBeans.isEmpty()) {
            mDeleteButton.setBackgroundResource(R.drawable.corners_gray_background_small);
            mDeleteButton.setOnClickListener(null);
        } else {
            mDeleteButton.setBackgroundResource(R.drawable.corners_vi_background_small);
            mDeleteButton.setOnClickListener(mDeleteOnClickListener);
        }
    }

    /**
     * Delegate listener for the paged loader: puts cached and network results into the adapter and
     * keeps the load-more flag, select-all control and title edit action in step with the loaded
     * rows.
     */
    private Listener<GetMyCollectsBean> getMyCollectsListener() {
        return new Listener<GetMyCollectsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMyCollectsBean result) {
                if (result != null) {
                    // A first-page result replaces the rows and any later page is appended. Cached
                    // data does not extend the selection or change paging; that happens only in
                    // onNext.
                    if (mFavoritesPageDataLoader.isLoadFirstData()) {
                        mFavoritesRecyclerAdapter.setData(result.collectList);
                    } else {
                        mFavoritesRecyclerAdapter.addDatas(result.collectList);
                    }
                }
                refreshAllCheckedButtonStatus();
                initTitleRight();
            }

            @Override
            public void onNext(Controller controller, GetMyCollectsBean result) {
                if (result != null) {
                    if (mFavoritesPageDataLoader.isLoadFirstData()) {
                        mFavoritesRecyclerAdapter.setData(result.collectList);
                    } else {
                        mFavoritesRecyclerAdapter.addDatas(result.collectList);
                    }
                    // While select-all is on, a newly loaded page is selected too, so select-all
                    // stays checked after more rows arrive.
                    if (isAllChecked) {
                        mDeleteCollectBeans.addAll(result.collectList);
                    }
                    // Paging stays on while the page brought rows and fewer rows are loaded than
                    // the server's total count. Example: total 50 and 10 rows loaded turns
                    // load-more on, while an empty page or 50 rows loaded turns it off. The
                    // adapter's footer is updated only when the flag actually changes.
                    if (result.collectList != null && !result.collectList.isEmpty()
                            && mFavoritesRecyclerAdapter.getDataCount() < result.count) {
                        if (!mFavoritesPageDataLoader.isLoadMoreEnabled()) {
                            mFavoritesPageDataLoader.setLoadMoreEnabled(true);
                            mFavoritesRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // If the first page holds fewer rows than the page size while more exist,
                        // the next page is requested at once without waiting for a scroll.
                        // Example: with a page size of 20, a first page of 8 out of 30 triggers
                        // the next load.
                        if (mFavoritesPageDataLoader.isLoadFirstData() &&
                                mFavoritesRecyclerAdapter.getDataCount() < mFavoritesPageDataLoader
                                        .getPageSize()) {
                            mFavoritesPageDataLoader.loadNextPageData();
                        }
                    } else if (mFavoritesPageDataLoader.isLoadMoreEnabled()) {
                        mFavoritesPageDataLoader.setLoadMoreEnabled(false);
                        mFavoritesRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
                refreshAllCheckedButtonStatus();
                initTitleRight();
            }

            @Override
            public void onComplete(Controller controller) {
                // A finished load with no rows shows the loader's no-data view.
                if (mFavoritesRecyclerAdapter.isDataEmpty()) {
                    mFavoritesPageDataLoader.setUINoDataVisible(
                            PetStringUtil.getString(R.string.pet_text_730));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows the error replaces the list in the loader's fail view; when rows
                // are already shown they stay and the error appears only as a toast.
                if (mFavoritesRecyclerAdapter.isDataEmpty()) {
                    mFavoritesPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_595));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The edit action on the right of the title appears only when there are rows. This runs after
     * every cached or network result and after a deletion, and each call with rows logs the edit
     * statistic event again.
     */
    private void initTitleRight() {
        if (!mFavoritesRecyclerAdapter.isDataEmpty()) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_550));
            mTitleBar.setRightViewOnClickListener(mEditOnClickListener);
            UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITE_EDIT);
        } else {
            mTitleBar.setRightView("");
            mTitleBar.setRightViewIsGone();
            mTitleBar.setRightViewOnClickListener(null);
        }
    }

    /**
     * Sends the selected rows to UserController.cancelCollects as a new list copied from the
     * selection, so the request keeps the rows chosen at tap time. A progress dialog stays up
     * until the request finishes.
     */
    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            registController(UserController.getInstance().cancelCollects(getLoginAccount(),
                    new ArrayList<>(mDeleteCollectBeans),
                    new Listener<Boolean>() {

                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(
                                    PetStringUtil.getString(R.string.pet_text_480), false);
                        }

                        @Override
                        public void onComplete(Controller controller) {
                            getDialogModule().dismissDialog();
                            // After success, the deleted rows are removed from the adapter's list
                            // with the iterator's remove, so the list can shrink while it is being
                            // walked, and the shortened list is set back into the adapter.
                            List<CollectBean> collectBeanList = mFavoritesRecyclerAdapter.getData();
                            Iterator<CollectBean> collectBeanListIterator = collectBeanList
                                    .iterator();
                            while (collectBeanListIterator.hasNext()) {
                                CollectBean collectBean = collectBeanListIterator.next();
                                if (mDeleteCollectBeans.contains(collectBean)) {
                                    collectBeanListIterator.remove();
                                }
                            }
                            // Leaves edit mode: clears the selection, restores the load-more state
                            // saved on entering edit mode and lets pull-to-refresh work again.
                            mDeleteCollectBeans.clear();
                            mFavoritesRecyclerAdapter.isEditMode = false;
                            mFavoritesPageDataLoader.setLoadMoreEnabled(mLoadMoreBeforeEdit);
                            mPullToRefreshView.setEnabled(true);
                            mFavoritesRecyclerAdapter.setData(collectBeanList);
                            initTitleRight();
                            mToolbar.setVisibility(View.GONE);
                            // When paging was on, the first page is reloaded so pages line up with
                            // the server again after the removals; when paging was off and no rows
                            // remain, the no-data view is shown instead.
                            if (mFavoritesPageDataLoader.isLoadMoreEnabled()) {
                                mFavoritesPageDataLoader.loadFirstPageData(false);
                            } else if (mFavoritesRecyclerAdapter.isDataEmpty()) {
                                mLoadingView.setNoDataVisible(PetStringUtil
                                        .getString(R.string.pet_text_730));
                            }
                        }

                        @Override
                        public void onError(Controller controller, final ClientException error) {
                            // On failure only the dialog is closed and a toast shown; edit mode
                            // and the selection are kept so the user can try again.
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
        }
    };

    /**
     * Enters edit mode: starts with an empty selection, shows the bottom toolbar, turns the title
     * action into cancel and saves then disables load-more and pull-to-refresh so no rows are
     * added or replaced while the user is choosing.
     */
    private OnNotFastClickListener mEditOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            mDeleteCollectBeans.clear();
            refreshAllCheckedButtonStatus();
            mFavoritesRecyclerAdapter.isEditMode = true;
            mFavoritesRecyclerAdapter.notifyDataSetChanged();
            mToolbar.setVisibility(View.VISIBLE);
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_802));
            mTitleBar.setRightViewOnClickListener(mCancelEditOnClickListener);
            // The flag has to be saved before it is disabled on the next line, or the saved value
            // would always be false.
            mLoadMoreBeforeEdit = mFavoritesPageDataLoader.isLoadMoreEnabled();
            mFavoritesPageDataLoader.setLoadMoreEnabled(false);
            mPullToRefreshView.setEnabled(false);
        }
    };

    /**
     * Leaves edit mode without deleting: drops the selection, hides the toolbar, turns the title
     * action back into edit and makes pull-to-refresh available again.
     */
    private OnNotFastClickListener mCancelEditOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            mDeleteCollectBeans.clear();
            mFavoritesRecyclerAdapter.isEditMode = false;
            mFavoritesRecyclerAdapter.notifyDataSetChanged();
            mToolbar.setVisibility(View.GONE);
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_550));
            mTitleBar.setRightViewOnClickListener(mEditOnClickListener);
            // Here load-more is turned on directly rather than from the value saved in
            // mLoadMoreBeforeEdit.
            mFavoritesPageDataLoader.setLoadMoreEnabled(true);
            mPullToRefreshView.setEnabled(true);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean findEdit = false;
        // Edit mode is detected by the title's right view showing the cancel label that the edit
        // listener sets, so this check depends on those labels staying the same text resource.
        if (keyCode == KeyEvent.KEYCODE_BACK && mTitleBar.getRightView().getText().equals(PetStringUtil.getString(R.string.pet_text_802))) {
            mDeleteCollectBeans.clear();
            mFavoritesRecyclerAdapter.isEditMode = false;
            mFavoritesRecyclerAdapter.notifyDataSetChanged();
            mToolbar.setVisibility(View.GONE);
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_550));
            mTitleBar.setRightViewOnClickListener(mEditOnClickListener);
            // Unlike the cancel action, back restores the load-more state saved when edit mode
            // started.
            mFavoritesPageDataLoader.setLoadMoreEnabled(mLoadMoreBeforeEdit);
            mPullToRefreshView.setEnabled(true);
            findEdit = true;
        }

        // Every other key, and back outside edit mode, goes to the default handling.
        return findEdit ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Handled on the main thread because it changes the adapter and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CollectDeleteEvent event) {
        // This removes the first row whose type matches the event and whose typed payload id
        // equals the event's target id. The lookup stops after one removal, so the loop index
        // never runs past the shortened list. TYPE_NEWS and TYPE_STUDY are both keyed by the news
        // payload's newsId. Types without a branch here are never removed by this event.
        List<CollectBean> list = mFavoritesRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            CollectBean cb = list.get(i);
            if(cb.type == FavoritesRecyclerAdapter.TYPE_HELP_POST){
                if(cb.getExpertHelpBean() != null && cb.getExpertHelpBean().id == event.targetId && cb.type == event.type ){
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }else if(cb.type == FavoritesRecyclerAdapter.TYPE_ADOPT){
                if(cb.getAdoptDetailBean() != null && cb.getAdoptDetailBean().id == event.targetId && cb.type == event.type ){
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }else if(cb.type == FavoritesRecyclerAdapter.TYPE_MATE){
                if(cb.getMateDetailBean() != null && cb.getMateDetailBean().id == event.targetId && cb.type == event.type ){
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }else if(cb.type == FavoritesRecyclerAdapter.TYPE_NEWS){
                if(cb.getNewsInfoBean() != null && cb.getNewsInfoBean().newsId == event.targetId && cb.type == event.type ){
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }else if(cb.type == FavoritesRecyclerAdapter.TYPE_CITYSHOP){
                if(cb.getBusinessInfoBean() != null && cb.getBusinessInfoBean().id == event.targetId && cb.type == event.type ){
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }else if(cb.type == FavoritesRecyclerAdapter.TYPE_STUDY){
                if(cb.getNewsInfoBean() != null && cb.getNewsInfoBean().newsId == event.targetId && cb.type == event.type ){
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }else if(cb.type == FavoritesRecyclerAdapter.TYPE_MOMENT_POST){
                if(cb.getMomentPostBean() != null && cb.getMomentPostBean().id == event.targetId && cb.type == event.type ){
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }
        }
        // A removal that leaves no rows switches the loading view to the no-data message.
        if (mFavoritesRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_730));
        }
    }

    /**
     * Adapter for the favorites list. It maps each collect type to a row type and builds one row
     * item per type; every item reads edit mode from this adapter and keeps the activity's shared
     * selection list.
     */
    private class FavoritesRecyclerAdapter extends CommonRcvAdapter<CollectBean> {

        /**
         * Collect type codes compared with CollectBean.type; 10 and 11 are row layouts picked from
         * the content of a help post or moment post.
         */
        static final int TYPE_HELP_POST = 1;
        static final int TYPE_ADOPT = 2;
        static final int TYPE_MATE = 3;
        static final int TYPE_NEWS = 4;
        static final int TYPE_CITYSHOP = 5;
        static final int TYPE_STUDY = 6;
        static final int TYPE_MOMENT_POST = 7;
        static final int TYPE_RAISE = 8;
        static final int TYPE_HELP_IMAGE_POST = 10;
        static final int TYPE_ARTICLE = 11;

        /**
         * Read by every row item to decide between showing a check box and opening details; the
         * activity sets it when edit mode starts or ends.
         */
        public boolean isEditMode = false;

        protected FavoritesRecyclerAdapter(List<CollectBean> data) {
            super(data);
        }

        /**
         * Uses the collect type as the row type, with two exceptions: a help post with images
         * becomes TYPE_HELP_IMAGE_POST and a moment post carrying an article becomes TYPE_ARTICLE.
         * Example: type 1 with images gives 10, type 7 with an article gives 11, type 3 gives 3. A
         * type of zero or below falls back to the base adapter's type.
         */
        @Override
        public int getItemType(int position, CollectBean collectBean) {
            int type;
            if (collectBean.type > 0) {
                if(collectBean.type == TYPE_HELP_POST){
                    ExpertHelpBean data = collectBean.getExpertHelpBean();
                    // The help and moment branches call their payload getter without a null check,
                    // so those payloads must be present for these two types.
                    if(data.hasImage()){
                        return TYPE_HELP_IMAGE_POST;
                    }
                }else if(collectBean.type == TYPE_MOMENT_POST){
                    MomentPostBean data = collectBean.getMomentPostBean();
                    if(data.getArticleBean() != null){
                        return TYPE_ARTICLE;
                    }
                }
                type = collectBean.type;
            } else {
                type = super.getItemType(position, collectBean);
            }

            return type;
        }

        @Override
        public boolean hasFootView() {
            return mFavoritesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mFavoritesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * Builds the row item for a view type. Any type without a branch here leaves the item
         * null.
         */
        @Override
        public AdapterItem<CollectBean> onCreateItem(int itemViewType) {
            AdapterItem<CollectBean> item = null;
            if (itemViewType == TYPE_HELP_POST) {
                // Plain help post row. Like every row type below, it stores selection changes in
                // the activity's shared list and, when its selection changes, refreshes only the
                // delete button, not the select-all indicator.
                item = new MyFavoriteHelpItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        // In edit mode a tap is ignored here; outside it, the help post's detail
                        // screen opens by its id and a click statistic is logged.
                        if(!mFavoritesRecyclerAdapter.isEditMode){
                            ExpertHelpBean data = model.getExpertHelpBean();
                            if (data != null) {
                                ExpertHelpDetailActivity.launch(getActivity(), data.id);
                                UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITES_ITEM_CLICK, 3L);
                            }
                        }
                    }
                };
            } else if (itemViewType == TYPE_HELP_IMAGE_POST){
                // Help post row with images; its clicks go to the same help detail screen as the
                // plain help row.
                item = new MyFavoriteHelpImageItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if(!mFavoritesRecyclerAdapter.isEditMode){
                            ExpertHelpBean data = model.getExpertHelpBean();
                            if (data != null) {
                                ExpertHelpDetailActivity.launch(getActivity(), data.id);
                                UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITES_ITEM_CLICK, 3L);
                            }
                        }
                    }
                };
            } else if (itemViewType == TYPE_ADOPT) {
                // Adoption row; outside edit mode a tap opens the adoption detail by id when the
                // payload is present.
                item = new MyFavoriteAdoptItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if(!mFavoritesRecyclerAdapter.isEditMode) {
                            AdoptDetailBean data = model.getAdoptDetailBean();
                            if (data != null) {
                                AdoptDetailActivity.launch(getActivity(), data.id);
                                UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITES_ITEM_CLICK, 6L);
                            }
                        }
                    }
                };
            } else if (itemViewType == TYPE_MATE) {
                // Mate row; outside edit mode a tap opens the mate detail by id when the payload
                // is present.
                item = new MyFavoriteMateItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if(!mFavoritesRecyclerAdapter.isEditMode) {
                            MateDetailBean data = model.getMateDetailBean();
                            if (data != null) {
                                MateDetailActivity.launch(getActivity(), data.id);
                                UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITES_ITEM_CLICK, 7L);
                            }
                        }
                    }
                };
            } else if (itemViewType == TYPE_RAISE) {
                // Raise article row; a tap opens the training detail using the article's articleId
                // rather than an id field.
                item = new MyFavoriteRaiseItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if(!mFavoritesRecyclerAdapter.isEditMode) {
                            RaiseArticleBean data = model.getRaiseArticleBean();
                            if(data != null){
                                TrainDetailActivity.launch(getActivity(),data.articleId);
                                UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITES_ITEM_CLICK, 5L);
                            }
                        }
                    }
                };
            } else if (itemViewType == TYPE_MOMENT_POST) {
                // Moment post row without an article; a tap opens the moment post detail.
                item = new MyFavoriteMomentItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if(!mFavoritesRecyclerAdapter.isEditMode) {
                            MomentPostBean data = model.getMomentPostBean();
                            if (data != null) {
                                MomentsPostDetailActivity.launch(getActivity(), data.id);
                                UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITES_ITEM_CLICK, 1L);
                            }
                        }
                    }
                };
            } else if (itemViewType == TYPE_ARTICLE){
                // Moment post carrying an article, shown with its own layout but opening the same
                // moment post detail by the post's id.
                item = new MyFavoriteArticleItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if(!mFavoritesRecyclerAdapter.isEditMode) {
                            MomentPostBean data = model.getMomentPostBean();
                            if (data != null) {
                                MomentsPostDetailActivity.launch(getActivity(), data.id);
                                UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITES_ITEM_CLICK, 1L);
                            }
                        }
                    }
                };
            } else if (itemViewType == TYPE_NEWS) {
                // News row; the detail screen depends on showType.
                item = new MyFavoriteNewsItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if(!mFavoritesRecyclerAdapter.isEditMode) {
                            NewsInfoBean data = model.getNewsInfoBean();
                            if (data != null) {
                                // showType 1 opens the news detail, 2 the image and text screen, 3
                                // or 4 the video screen; any other value opens nothing, but the
                                // click statistic is still logged.
                                if (data.showType == 1) {
                                    NewsDetailActivity.launch(getActivity(), data.newsId, false);
                                } else if (data.showType == 2) {
                                    NewsImageTextActivity.launch(getActivity(), data.newsId, false);
                                } else if (data.showType == 3 || data.showType == 4) {
                                    NewsVideoDetailActivity.launch(getActivity(), data.newsId, false);
                                }
                                UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITES_ITEM_CLICK, 4L);
                            }
                        }
                    }
                };
            } else if (itemViewType == TYPE_CITYSHOP) {
                // City shop row; outside edit mode a tap opens the shop detail by the business id.
                item = new MyFavoriteCityShopItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if(!mFavoritesRecyclerAdapter.isEditMode) {
                            BusinessInfoBean data = model.getBusinessInfoBean();
                            if (data != null) {
                                ShopDetailActivity.launch(getActivity(), data.id);
                                UmengStatistics.addStatisticEvent(UmengStatistics.MY_FAVORITES_ITEM_CLICK, 2L);
                            }
                        }
                    }
                };
            } else if (itemViewType == TYPE_STUDY) {
                // Study row; its payload is a news bean, which is why the delete event handler
                // matches study rows by newsId.
                item = new MyFavoriteStudyItem() {

                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if(!mFavoritesRecyclerAdapter.isEditMode) {
                            NewsInfoBean data = model.getNewsInfoBean();
                            if (data != null) {
                                // As with news, showType 1, 2, and 3 or 4 choose the detail, image
                                // and text, and video screens; other values open nothing.
                                if (data.showType == 1) {
                                    StudyDetailActivity.launch(getActivity(), data.newsId);
                                } else if (data.showType == 2) {
                                    StudyImageTextActivity.launch(getActivity(), data.newsId);
                                } else if (data.showType == 3 || data.showType == 4) {
                                    StudyVideoDetailActivity.launch(getActivity(), data.newsId);
                                }
                            }
                        }
                    }
                };
            }
            return item;
        }
    }
}
