/*
 * Shows raising articles as a header of tabs built from a today list, the selected tab's today
 * articles, and for some tabs a paged history list below them. onPostCreate requests the today
 * list. Its listener adds a merged leading tab, feeds the header and fills the adapter with the
 * current tab's articles. A header tab click sets mCrrentPosition and mTagId, redraws the today
 * articles, and then either starts the PageDataLoader history load or ends the list. History pages
 * come back through the delegate listener, which appends them under a history title and decides
 * whether more pages remain.
 */
package callara.client.android.petstar.ui.raise.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseArticleListBean;
import callara.client.android.library.bean.RaiseTagArticleBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ArticleTodayListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.raise.article.model.ArticleListHeadModel;
import callara.client.android.petstar.ui.raise.article.model.ArticleListItemModel;
import callara.client.android.petstar.ui.raise.model.TitleTextModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RaiseArticleListActivity extends PetstarActivity {

    private TitleBar mTitleBar;

    private RecyclerView mRecyclerView;
    /**
     * Drives history paging. It is created in initView, so every listener below that touches it
     * depends on initView having run first.
     */
    private PageDataLoader<RaiseArticleListBean> mPageDataLoader;

    private ArticleListAdapter mArticleListAdapter;
    /**
     * Holds the last today list that actually received the merged leading tab.
     * addHistoryArticleModels reads it to put today articles back above a first history page.
     */
    private ArticleTodayListBean mArticleTodayListBean;

    /**
     * Index into the today list's tags for the selected header tab. It starts at 0, which after
     * merging is the combined tab.
     */
    private int mCrrentPosition;
    /**
     * Kept so that each new today request cancels the one still in flight before the new one is
     * registered.
     */
    private Controller mLastGetTodayListController;

    /**
     * Tag id of the selected tab, passed to every history request. It stays 0 until a tab is
     * clicked, and history loading only starts when it is positive.
     */
    private long mTagId;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RaiseArticleListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_raise_article_list);

        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The request runs here rather than in onSafeCreate, after initView has built the adapter
        // that the listener writes into. It allows a cached answer first.
        articleTodayList(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        // The null check covers a destroy that happens before initView has created the adapter.
        if (mArticleListAdapter != null) {
            mArticleListAdapter.release();
        }
    }

    private void articleTodayList(boolean needCache) {
        // Cancelling first means a late answer from an older request cannot overwrite the list
        // after a retry.
        cancelController(mLastGetTodayListController);
        registController(mLastGetTodayListController = RaiseController.getInstance().articleTodayList(getLoginAccount(), needCache, getTodayListener()));
    }

    /**
     * 添加最新栏的栏目
     *
     * @param result
     */
    private void addAllNewTodayArticleBean(ArticleTodayListBean result, boolean isCache) {

        // Example: network tags A (2 articles) and B (3 articles) become [merged (5), A, B], so
        // header position 1 is A. A cached result whose first tag already has the merged name is
        // left as is, and mArticleTodayListBean is not reassigned in that case.
        if (result != null && result.tags != null && !result.tags.isEmpty()) {
            //缓存数据若已含最新栏则不再重复添加
            if (!isCache || !PetStringUtil.getString(R.string.raise_article_new).equals(result.tags.get(0).tagName)) {

                //将所有栏目的数据合并成最新
                RaiseTagArticleBean raiseTagArticleBean = new RaiseTagArticleBean();
                raiseTagArticleBean.tagName = PetStringUtil.getString(R.string.raise_article_new);

                List<RaiseArticleBean> articlesList = new ArrayList<>();
                for (RaiseTagArticleBean bean : result.tags) {
                    // Articles are concatenated in tag order, so the merged tab lists A's articles
                    // before B's.
                    articlesList.addAll(bean.articles);
                }
                raiseTagArticleBean.articles = articlesList;

                // Prepending shifts every original tag up by one index, which lines the tags up
                // with header positions where 0 is the merged tab.
                result.tags.add(0, raiseTagArticleBean);

                mArticleTodayListBean = result;
            }
        }
    }

    /**
     * Cached data is shown first, then the network result in onNext. addTodayArticleModels clears
     * the item models, so the fresh articles replace the cached ones instead of adding to them.
     */
    private Listener<ArticleTodayListBean> getTodayListener() {
        return new Listener<ArticleTodayListBean>() {
            @Override
            public void onCacheComplete(Controller controller, ArticleTodayListBean result) {
                if (getActivity() != null) {
                    if (result != null) {
                        addAllNewTodayArticleBean(result, true);

                        mArticleListAdapter.setupHeader(result);

                        if (result.tags != null && !result.tags.isEmpty()) {
                            // The bounds check keeps the selected tab across reloads. If the new
                            // list has fewer tags than that index, no articles are added.
                            if (mCrrentPosition < result.tags.size()) {
                                mArticleListAdapter.addTodayArticleModels(result.tags.get(mCrrentPosition).articles);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With nothing cached, the loading model stays visible until onNext or onError
                // arrives.
                mArticleListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, ArticleTodayListBean result) {
                if (getActivity() != null) {
                    // The loading model is hidden before the network data goes in, so it does not
                    // sit above the articles.
                    mArticleListAdapter.hideLoadingModel();

                    if (result != null) {
                        addAllNewTodayArticleBean(result, false);

                        mArticleListAdapter.setupHeader(result);

                        if (result.tags != null && !result.tags.isEmpty()) {
                            if (mCrrentPosition < result.tags.size()) {
                                mArticleListAdapter.addTodayArticleModels(result.tags.get(mCrrentPosition).articles);
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);

                // Runs after the cache and network callbacks. If none of them produced an item, an
                // empty state with a retry model is shown.
                if (!mArticleListAdapter.hasItemModel()) {
                    mArticleListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    // With no items on screen, the failure model shows the error detail, or the
                    // no-data text when the detail is empty. With items already shown, they stay
                    // and the detail only appears as a toast.
                    if (!mArticleListAdapter.hasItemModel()) {

                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mArticleListAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mArticleListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Receives history pages through the PageDataLoader delegate. A cached page is always treated
     * as a first page, so it resets the history section.
     */
    private Listener<RaiseArticleListBean> getHistoryListener() {
        return new Listener<RaiseArticleListBean>() {
            @Override
            public void onCacheComplete(Controller controller, RaiseArticleListBean result) {
                if (getActivity() != null) {
                    if (result != null) {
                        if (result != null && result.articles != null) {
                            mArticleListAdapter.addHistoryArticleModels(result.articles, true);
                        }
                    }
                }
            }

            @Override
            public void onNext(Controller controller, RaiseArticleListBean result) {
                if (getActivity() != null) {
                    if (result != null ) {

                        if (result.articles != null) {

                            // The loader's first-data flag chooses between restarting the history
                            // section (true) and appending a further page (false).
                            if (mPageDataLoader.isLoadFirstData()) {
                                mArticleListAdapter.addHistoryArticleModels(result.articles, true);
                            } else {
                                mArticleListAdapter.addHistoryArticleModels(result.articles, false);
                            }
                        }

                        // More pages are offered while the last page was non-empty and the adapter
                        // holds fewer history articles than the server's total count.
                        if (result.articles != null && !result.articles.isEmpty() && mArticleListAdapter.mHistoryArticleCount < result.count) {
                            mPageDataLoader.setLoadMoreEnabled(true);
                            mArticleListAdapter.setupLoadHasMore();
                            // If the first page leaves fewer item models than the page size, the
                            // next page is requested at once so the list has content to scroll.
                            // Example: with a page size of 20 and 12 item models, loadNextPageData
                            // runs.
                            if (mPageDataLoader.isLoadFirstData() && mArticleListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                                mPageDataLoader.loadNextPageData();
                            }
                        } else {
                            // An empty or null page, or a full count, disables further loading.
                            // The result is the empty state when nothing is listed, and the end
                            // marker otherwise.
                            mPageDataLoader.setLoadMoreEnabled(false);
                            if (!mArticleListAdapter.hasItemModel()) {
                                mArticleListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                            } else {
                                mArticleListAdapter.setupLoadEnd();
                            }
                        }
                    }
                }
            }
        };
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, model replacements and header notifyModel updates redraw without
        // RecyclerView change animations.
        mRecyclerView.setItemAnimator(null);
        mArticleListAdapter = new ArticleListAdapter();
        mRecyclerView.setAdapter(mArticleListAdapter);

        // The network type is read once here, so the last constructor argument stays 5 or 2 for
        // the whole life of the screen, even if the connection changes later.
        mPageDataLoader = new PageDataLoader<RaiseArticleListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            // Shared by both load methods, so a next-page request cancels an unfinished first page
            // and a new first page cancels an unfinished next page.
            public Controller mLastGetHistoryListController;

            @Override
            protected void onLoadFirstPageData(Listener<RaiseArticleListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetHistoryListController);
                // needCache comes from the caller. onClickRace passes true, so a tab switch can
                // show a cached history page first.
                registController(mLastGetHistoryListController = RaiseController.getInstance().articleHistoryList(getLoginAccount(), needCache, mTagId, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<RaiseArticleListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetHistoryListController);
                // Later pages always skip the cache and go to the network.
                registController(mLastGetHistoryListController = RaiseController.getInstance().articleHistoryList(getLoginAccount(), false, mTagId, pageNum, pageSize, listener));
            }
        };
        // In this class the only explicit first-page history request comes from a header tab
        // click.
        mPageDataLoader.setAutoLoading(false);
        // Page results reach getHistoryListener, which turns them into adapter models.
        mPageDataLoader.setDelegateLoadListener(getHistoryListener());
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.raise_recommend));
        mTitleBar.setLeftViewIsBack();
        // Pressing back in the title bar closes this screen.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Item models hold today articles first, then a history title and history pages. The header
     * and the loading and load-more models are passed to YCEpoxyAdapter separately.
     */
    private class ArticleListAdapter extends YCEpoxyAdapter {

        private ArticleListHeadModel mHeaderModel;
        private ArticleTodayListBean mHeaderBean;
        /**
         * Number of history articles added since the last first page. It is compared with the
         * server's count to decide whether more pages exist.
         */
        private int mHistoryArticleCount;

        /**
         * Tapping the empty or failure state requests the today list again, allowing cache,
         * through the same path as the first load.
         */
        public ArticleListAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();

                    articleTodayList(true);

                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    articleTodayList(true);
                }
            }, new LoadMoreModel());
        }

        public void setupHeader(final ArticleTodayListBean bean) {
            // mHeaderBean is replaced even when the header is removed, so a later tab click reads
            // the newest tags.
            mHeaderBean = bean;
            //如果只有今日栏，而没有最近栏，则不需要头部了
            if (bean.tags != null && bean.tags.size() == 2 && bean.tags.get(1).tagId == 0) {
                if (mHeaderModel != null) {
                    removeModel(mHeaderModel);
                }
            } else {
                // The header model is built once and then only updated. Its click handler reads
                // the latest bean passed to setupHeader.
                if (!hasHeaderModel() || mHeaderModel == null) {
                    mHeaderModel = new ArticleListHeadModel(bean, mCrrentPosition) {
                        @Override
                        public void onClickRace(int position) {
                            // Hiding the loading model first stops it from staying above the new
                            // tab's articles.
                            hideLoadingModel();
                            mCrrentPosition = position;
                            mHeaderModel.update(mHeaderBean, mCrrentPosition);
                            notifyModel(mHeaderModel);

                            if (mHeaderBean.tags != null && !mHeaderBean.tags.isEmpty()) {
                                if (mCrrentPosition < mHeaderBean.tags.size()) {
                                    // Reading the tag id with the same index as mCrrentPosition
                                    // keeps the history request matched to the tab that was
                                    // tapped.
                                    mTagId = mHeaderBean.tags.get(position).tagId;
                                    mArticleListAdapter.addTodayArticleModels(mHeaderBean.tags.get(mCrrentPosition).articles);
                                }
                            }

                            // The merged tab (position 0) and tags whose id is 0 have no history.
                            // For them paging is switched off and the end marker is shown instead.
                            if (position > 0 && mTagId > 0) {
                                mPageDataLoader.loadFirstPageData(true);
                            } else {
                                mPageDataLoader.setLoadMoreEnabled(false);
                                mArticleListAdapter.setupLoadEnd();
                            }

                            // The second argument is 100 for the merged tab and the tag id for any
                            // other tab.
                            UmengStatistics.addStatisticEvent(40037010, position == 0 ? 100 : mTagId);
                        }
                    };
                    addHeaderModel(mHeaderModel);
                } else {
                    mHeaderModel.update(bean, mCrrentPosition);
                    notifyModel(mHeaderModel);
                }
            }
        }

        /**
         * The adapter lock serializes page inserts that may come from cache and network callbacks
         * close together.
         */
        private synchronized void addHistoryArticleModels(Collection<RaiseArticleBean> beens, boolean firstPageData) {
            if (beens != null && !beens.isEmpty()) {
                List<EpoxyModel<?>> modelList = new ArrayList<>();

                for (final RaiseArticleBean raiseArticleBean : beens) {
                    ArticleListItemModel model = new ArticleListItemModel(raiseArticleBean) {
                        @Override
                        public boolean isShowLine() {
                            return true;
                        }
                    };

                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            RaiseArticleDetailActivity.launch(getActivity(), raiseArticleBean.articleId);
                            UmengStatistics.addStatisticEvent(40037011);
                        }
                    });

                    modelList.add(model);
                }

                // A first page resets the count and puts a history title above its articles, with
                // the title's line view shown.
                if (firstPageData) {
                    mHistoryArticleCount = 0;
                    if (!modelList.isEmpty()) {
                        TitleTextModel titleTextModel = new TitleTextModel(PetStringUtil.getString(R.string.raise_article_list_history)) {
                            @Override
                            public boolean isShowLineView() {
                                return true;
                            }
                        };
                        modelList.add(0, titleTextModel);
                    }

                    // The index is checked against the merged today list before it is used,
                    // because the current tab may not exist in it.
                    if (mArticleTodayListBean != null && mArticleTodayListBean.tags != null
                            && mCrrentPosition < mArticleTodayListBean.tags.size()) {
                        // The index is checked against the merged today list, since the current
                        // tab may not exist in it. This re-adds the today articles above the
                        // history page because addTodayArticleModels clears every item model first.
                        addTodayArticleModels(mArticleTodayListBean.tags.get(mCrrentPosition).articles);
                    }
                }

                // Example: with a server count of 50, pages of 20, 20 and 10 take the count to 20,
                // 40 and 50. After the third page 50 is no longer below 50, so loading ends.
                mHistoryArticleCount += beens.size();
                // Appended after the today articles that were re-added just above, so history
                // appears below today's entries.
                addItemModels(modelList);
            }
        }

        /**
         * The clear runs even when beans is null or empty, which leaves the list with no item
         * models.
         */
        private void addTodayArticleModels(final List<RaiseArticleBean> beans) {
            clearAllItemModel();
            if (beans != null && !beans.isEmpty()) {
                List<EpoxyModel<?>> modelList = new ArrayList<>();

                for (int i = 0; i < beans.size(); i++) {
                    final int index = i;
                    final RaiseArticleBean raiseArticleBean = beans.get(i);
                    ArticleListItemModel model = new ArticleListItemModel(raiseArticleBean) {
                        @Override
                        public boolean isShowLine() {
                            // Only the last article hides its divider. With 3 articles, items 0
                            // and 1 show a line and item 2 does not.
                            return index != beans.size() - 1;
                        }
                    };

                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            RaiseArticleDetailActivity.launch(getActivity(), raiseArticleBean.articleId);
                            UmengStatistics.addStatisticEvent(40037011);
                        }
                    });

                    modelList.add(model);
                }

                // The today title is only added for non-merged tabs, where today and history
                // articles share the list. On the merged tab the articles appear without a title.
                if (!modelList.isEmpty() && mCrrentPosition > 0) {
                    TitleTextModel titleTextModel = new TitleTextModel(PetStringUtil.getString(R.string.raise_article_list_today)) {
                        @Override
                        public boolean isShowLineView() {
                            return false;
                        }
                    };
                    modelList.add(0, titleTextModel);
                }

                // Replacing rather than appending drops any history models of the previous tab
                // along with the old today articles.
                replaceItemModels(modelList);
            }
        }

    }

}
