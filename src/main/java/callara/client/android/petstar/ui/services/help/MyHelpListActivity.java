/*
 * Shows the logged-in user's own help requests as a paged list with pull-to-refresh. onSafeCreate
 * builds the title bar, the RecyclerView and its adapter, and the page loader. onPostCreate then
 * requests the category icons and the first page, and registers on the common event bus so that
 * delete events remove rows. PageDataLoader calls onLoadFirstPageData or onLoadNextPageData, and
 * every response goes to the listener from getListener. That listener fills the adapter and picks
 * the load-more, end, empty or failure state. The adapter's category map is shared with every row
 * model, so icons that arrive after the rows still show up.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.services.help.adapteritem.MyHelpModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的求助列表界面
 */
public class MyHelpListActivity extends PetstarActivity {

    /**
     * Built in initView. onPostCreate and the refresh callback use it, so initView must run before
     * either of them.
     */
    private PageDataLoader<GetExpertHelpListBean> mPageDataLoader;

    private RecyclerView mRecyclerView;
    private HelpListAdapter mHelpListAdapter;


    private TitleBar mTitleBar;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity){
        if(activity != null) {
            Intent intent = new Intent(activity, MyHelpListActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_help_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Loading starts here rather than in onSafeCreate, because mPageDataLoader only exists
        // after initView has run. Both calls pass true for needCache, so cached data can fill the
        // screen before the network answers.
        super.onPostCreate(savedInstanceState);
        loadCategoryData(true);
        mPageDataLoader.loadFirstPageData(true);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Pairs with the registration in onPostCreate, so the released activity no longer receives
        // ExpertHelpDeleteEvent.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, row inserts, removals and full replacements are applied without
        // animation.
        mRecyclerView.setItemAnimator(null);
        mHelpListAdapter = new HelpListAdapter();
        mRecyclerView.setAdapter(mHelpListAdapter);

        PullToRefreshView pullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads page one with needCache false.
                mPageDataLoader.loadFirstPageData(false);
            }

        });

        // The loader uses a page size of 20. The last argument depends on the Wi-Fi state at the
        // time the view is built and is not re-read later.
        mPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            // Holds the latest list request, so each new first-page or next-page request cancels
            // the previous one before it registers itself.
            public Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean needCache, long pageNo, int num, int size) {
                // pageNo is not passed on; the request is described only by num and size.
                cancelController(mLastGetListController);
                registController(mLastGetListController = ExpertHelpController.getInstance().getUserHelpList(getLoginAccount(), needCache, num, size, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long pageNo, int num, int size) {
                cancelController(mLastGetListController);
                // Later pages always pass false for needCache.
                registController(mLastGetListController = ExpertHelpController.getInstance().getUserHelpList(getLoginAccount(),  false, num, size, listener));
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Responses for both first and later pages go to the single listener built by getListener.
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private void loadCategoryData(boolean needCache){
        // Cached and network results both go through setCategoryMap. A result with a null or empty
        // categorys list leaves the current map as it is. There is no error callback, so a failure
        // leaves the icons unset.
        ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), needCache, new Listener<CategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                if(result.categorys != null && !result.categorys.isEmpty()){
                    mHelpListAdapter.setCategoryMap(result.categorys);
                }
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                if(result.categorys != null && !result.categorys.isEmpty()){
                    mHelpListAdapter.setCategoryMap(result.categorys);
                }
            }
        });
    }

    /**
     * Builds the listener that turns each list response into adapter changes.
     */
    private Listener<GetExpertHelpListBean> getListener(){
        return new Listener<GetExpertHelpListBean>() {
            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                if (getActivity() != null && result != null) {
                    if(result.helps != null){
                        // A first-page response replaces all rows; any later page is appended.
                        if(mPageDataLoader.isLoadFirstData()) {
                            mHelpListAdapter.addHelpModels(result.helps, true);
                        }else{
                            mHelpListAdapter.addHelpModels(result.helps, false);
                        }
                    }

                    // More pages are offered only when the page was non-empty and the rows shown
                    // are fewer than the server's count. Example: with a count of 45 and pages of
                    // 20, the rows go 20, 40, then 45. At 45 the check fails, load-more is turned
                    // off and the end row is shown.
                    if (result.helps != null && !result.helps.isEmpty() && mHelpListAdapter.getItemModelsCount() < result.count) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mHelpListAdapter.setupLoadHasMore();
                        // 首页数据不足一页时继续加载下一页
                        if(mPageDataLoader.isLoadFirstData() && mHelpListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                            mPageDataLoader.loadNextPageData();
                        }
                    } else {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        // With no rows at all, the empty message replaces the list; otherwise the
                        // end marker is shown.
                        if (!mHelpListAdapter.hasItemModel()) {
                            mHelpListAdapter.setupLoadEmpty(PetStringUtil.getString(callara.client.android.petstar.R.string.my_help_no_data));
                        } else {
                            mHelpListAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpListBean result) {
                if (getActivity() != null && result != null && result.helps != null) {
                    // Cached rows replace the list, so stored data appears before the network
                    // result.
                    mHelpListAdapter.addHelpModels(result.helps, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // When there is no cache, a loading row shows until the network answers.
                mHelpListAdapter.setupLoading();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    // A failure on an empty list becomes a tappable failure row. It uses the error
                    // detail when there is one and a generic string otherwise. When rows are
                    // already shown, they are kept and only a toast appears.
                    if (!mHelpListAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mHelpListAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mHelpListAdapter.setupLoadFailure(PetStringUtil.getString(callara.client.android.petstar.R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(callara.client.android.petstar.R.string.my_help));
        mTitleBar.setLeftViewIsBack();
        // OnNotFastClickListener's onSafeClickNotFast, which calls finish(), is the back handler.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * 删除指定的求助
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event){
        // Runs on the main thread, as declared in @Subscribe, so the adapter is only changed from
        // the UI thread.
        mHelpListAdapter.deleteData(event.helpId);
    }

    /**
     * Beyond the rows, the adapter has a loading/empty/failure model and a load-more model.
     * Tapping the empty or failure row retries page one with cache allowed.
     */
    private class HelpListAdapter extends YCEpoxyAdapter {
        /**
         * Maps a category type to its small icon string. Every MyHelpModel returns this same
         * instance, so entries added later become visible to rows that already exist.
         */
        private Map<Integer, String> mCategoryMap = new TreeMap<>();
        public HelpListAdapter(){
            super(new LoadingModel(){
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    mPageDataLoader.loadFirstPageData(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    mPageDataLoader.loadFirstPageData(true);
                }
            }, new LoadMoreModel());
        }

        private void setCategoryMap(List<HelpCategoryBean> mCategoryList){
            // Entries are only added or overwritten, never cleared. A duplicate type keeps the
            // last icon in the list.
            for (HelpCategoryBean bean : mCategoryList){
                mCategoryMap.put(bean.type, bean.smallIcon);
            }
            // Rebinds every row so existing rows pick up icons that have just arrived.
            this.notifyDataSetChanged();
        }

        private void deleteData(long deleteExpertHelpId){
            List<EpoxyModel<?>> modelList = this.getItemModels();
            int count = modelList.size();
            // The loop stops right after the first match is removed, so the size taken before the
            // loop never indexes past the shrunk list. Nothing happens when no row has that id.
            for(int i=0;i<count; i++){
                EpoxyModel model = modelList.get(i);
                if(model instanceof MyHelpModel && ((MyHelpModel)model).model != null && ((MyHelpModel)model).model.id == deleteExpertHelpId){
                    this.removeModel(model);
                    break;
                }
            }
        }

        private void addHelpModels(Collection<ExpertHelpBean> beens, boolean isReplace){
            // A null or empty collection leaves the current models untouched, whether or not
            // isReplace is set.
            if(beens != null && !beens.isEmpty()){
                List<EpoxyModel<?>> modelList = new ArrayList<>();
                for (final ExpertHelpBean helpBean : beens){
                    // Each row reads the adapter's live category map instead of a copy made at
                    // creation.
                    MyHelpModel model = new MyHelpModel(helpBean) {
                        @Override
                        public Map<Integer, String> getCategoryMap() {
                            return mCategoryMap;
                        }
                    };
                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            // The id comes from the bean this row was built from and is fixed when
                            // the row is created.
                            ExpertHelpDetailActivity.launch(getActivity(), helpBean.id);
                        }
                    });
                    modelList.add(model);
                }
                if(isReplace){
                    this.replaceItemModels(modelList);
                }else {
                    this.addItemModels(modelList);
                }
            }
        }
    }

}
