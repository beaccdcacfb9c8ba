/*
 * Searches moment posts by keyword and keeps a history of up to ten recent keywords. A search
 * hides the keyboard, stores the keyword in mSearchString, moves it to the front of the history,
 * saves the history, and asks the PageDataLoader for the first page. Both page loads cancel the
 * previous request and call searchPosts, and mGetSearchPostListListener fills PostListAdapter,
 * turns load-more on or off against the server's total count, and shows the loading, empty or
 * error state. The history list comes from the cache at start-up, is hidden while results load,
 * and comes back when the search text is cleared. Tapping a history entry searches again, its icon
 * deletes it, and its footer clears all of them.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GetSearchPostsBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.adapteritem.MomentSearchPostItem;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class MomentSearchActivity extends PetstarActivity {
    private SearchEditView mSearchEditView;
    private RecyclerView mSearchHistoryListView;
    private RecyclerView mChannelsRecycleView;
    private PostListAdapter mPostListAdapter;
    private SearchAdapter mRecordsAdapter;
    /**
     * Holds the search request in flight, so that a new page request or clearing the text can
     * cancel it first and stale results are never delivered.
     */
    private Controller mGetChannelsListController;
    private PageDataLoader<GetSearchPostsBean> mListDataLoader;
    /**
     * Set only by search, and read by both page loads and by result highlighting, so next pages
     * and highlights keep using the last submitted keyword even if the box text has changed since.
     */
    private String mSearchString = "";

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MomentSearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_post_search);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar();
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mSearchHistoryListView = (RecyclerView) findViewById(R.id.records_listview);
        mSearchHistoryListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchHistoryListView.addItemDecoration(YCDecoration.divider());
        mSearchHistoryListView.setItemAnimator(null);
        mRecordsAdapter = new SearchAdapter(null);
        mSearchHistoryListView.setAdapter(mRecordsAdapter);

        LoadingView mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPostListAdapter = new PostListAdapter(null);
        mChannelsRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mChannelsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mChannelsRecycleView.addItemDecoration(YCDecoration.divider());
        mChannelsRecycleView.setHasFixedSize(true);
        mChannelsRecycleView.setAdapter(mPostListAdapter);
        setListener();
        // The loader must be created after mChannelsRecycleView is set, because it is built around
        // that view.
        initDataLoad(mLoadingView);
    }


    private void initDataLoad(LoadingView mLoadingView) {
        // Page size is 20; the last argument depends on whether Wi-Fi was connected when the
        // loader was built and does not change after.
        mListDataLoader = new PageDataLoader<GetSearchPostsBean>(mChannelsRecycleView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetSearchPostsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetChannelsListController);
                registController(mGetChannelsListController = MomentsController.getInstance()
                        .searchPosts(getLoginAccount(), mSearchString, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetSearchPostsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling before re-registering means at most one search request is active
                // through this field.
                cancelController(mGetChannelsListController);
                registController(mGetChannelsListController = MomentsController.getInstance()
                        .searchPosts(getLoginAccount(), mSearchString, pageNum, pageSize, listener));
            }
        };
        // Page results reach the activity through this listener, which updates the adapter and
        // load-more state.
        mListDataLoader.setDelegateLoadListener(mGetSearchPostListListener);
        mListDataLoader.setDepositLoadingView(mLoadingView);
        // Load-more starts on; the listener turns it off once every result has been loaded or a
        // page comes back empty.
        mListDataLoader.setLoadMoreEnabled(true);
    }

    private void initData() {
        // History is filled only in the cache callback, from the cached KeywordsBean; the list is
        // then shown or hidden depending on whether any keywords came back.
        registController(MomentsController.getInstance().getMomentSearchPostHistory(getLoginAccount(), new Listener<KeywordsBean>() {
            @Override
            public void onCacheComplete(Controller controller, KeywordsBean result) {
                mRecordsAdapter.setData(result.keywords);
                setRecordsVisible();
            }
        }));
    }

    private void showClearSearchHistoryDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_928),
                PetStringUtil.getString(R.string.pet_text_149),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // On confirm, the cached KeywordsBean under this key is cleared, and then
                        // the adapter is emptied and the list hidden, so screen and cache agree.
                        getLoginAccount().getHttpCacheStoreManager().clearCache(KeywordsBean.class,
                                "MomentSearchPostKeywords");
                        mRecordsAdapter.clearDatas();
                        setRecordsVisible();
                    }
                }, null);
    }


    private Listener<GetSearchPostsBean> mGetSearchPostListListener = new Listener<GetSearchPostsBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            mSearchHistoryListView.setVisibility(View.GONE);
            if (mListDataLoader.isLoadFirstData()) {
                mListDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, GetSearchPostsBean result) {
            // Results that arrive after the activity is gone are dropped.
            if (getActivity() != null) {
                if (result != null) {
                    // A first page replaces the list and a later page appends. An empty first page
                    // clears the old results, while an empty later page leaves them in place.
                    if (result.postList != null && !result.postList.isEmpty()) {
                        if (mListDataLoader.isLoadFirstData()) {
                            mPostListAdapter.setData(result.postList);
                        } else {
                            mPostListAdapter.addDatas(result.postList);
                        }
                    } else if (mListDataLoader.isLoadFirstData()) {
                        mPostListAdapter.clearDatas();
                    }

                    if (result.postList != null && !result.postList.isEmpty()) {
                        // Loaded count is compared with the server's total. Example: count 45 and
                        // page size 20 keeps load-more on after 20 and after 40 items, and turns
                        // it off at 45.
                        if (mPostListAdapter.getDataCount() < result.count) {
                            if (!mListDataLoader.isLoadMoreEnabled()) {
                                mListDataLoader.setLoadMoreEnabled(true);
                                mPostListAdapter.updateHeaderAndFooter();
                            }

                            // A short first page is topped up at once. Example: 8 items with count
                            // 30 gives 8 < 20, so the next page is requested without waiting for a
                            // scroll.
                            if (mListDataLoader.isLoadFirstData() && mPostListAdapter.getDataCount() < mListDataLoader.getPageSize()) {
                                mListDataLoader.loadNextPageData();
                            }
                        } else {
                            // Everything has been loaded, so load-more is switched off and the
                            // footer refreshed to hide the spinner.
                            if (mListDataLoader.isLoadMoreEnabled()) {
                                mListDataLoader.setLoadMoreEnabled(false);
                                mPostListAdapter.updateHeaderAndFooter();
                            }
                        }
                    } else {
                        // A null or empty page also ends paging, even if the total count was
                        // larger.
                        if (mListDataLoader.isLoadMoreEnabled()) {
                            mListDataLoader.setLoadMoreEnabled(false);
                            mPostListAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // After a load finishes with nothing in the adapter, the full-page message says no
            // post was found.
            if (mPostListAdapter.isDataEmpty()) {
                mListDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.cannot_find_post));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() != null) {
                // With nothing shown, the error replaces the page; with results already on screen,
                // it only shows as a toast so the list stays.
                if (mPostListAdapter.isDataEmpty()) {
                    mListDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }
    };

    /**
     * 搜索请求
     */
    private void search(String keyword) {
        // Blank keywords are ignored entirely, with no history entry and no request.
        if (!TextUtils.isEmpty(keyword)) {
            KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
            mSearchString = keyword;
            saveSearchHistory(keyword);
            // History is saved before the request, so a keyword stays in the history even if the
            // search fails.
            mListDataLoader.loadFirstPageData(false);
        }
    }

    @NonNull
    private void saveSearchHistory(String keyword) {
        List<String> data = mRecordsAdapter.getData();
        if (data.contains(keyword)) {
            data.remove(keyword);
            data.add(0, keyword);
        } else {
            if (data.size() >= 10) {
                data.remove(data.size() - 1);
                data.add(0, keyword);
            } else {
                data.add(0, keyword);
            }
        }
        mRecordsAdapter.setData(data);
        MomentsController.getInstance().saveMomentSearchPostHistory(getLoginAccount(), new KeywordsBean(data));
    }

    private void delKeywordInSearchHistory(String keyword) {
        // Called after SearchAdapter.deleteData, so the keyword may already be gone; either way
        // the remaining list is set again and saved.
        List<String> data = mRecordsAdapter.getData();
        if (data.contains(keyword)) {
            data.remove(keyword);
        }
        mRecordsAdapter.setData(data);
        MomentsController.getInstance().saveMomentSearchPostHistory(getLoginAccount(), new KeywordsBean(data));
    }

    private void setRecordsVisible() {
        // The history shows only when it has entries, so an empty history leaves no blank panel or
        // stray footer.
        if (!mRecordsAdapter.isDataEmpty()) {
            mSearchHistoryListView.setVisibility(View.VISIBLE);
        } else {
            mSearchHistoryListView.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClearDatas() {
                // Clearing the search text stops the loading UI, cancels any request in flight,
                // shows the history again and empties the results, in that order.
                mListDataLoader.setUILoading(false);
                cancelController(mGetChannelsListController);
                setRecordsVisible();
                mPostListAdapter.clearDatas();
            }

            @Override
            public void onAfterTextChanged(String s) {
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        if (mListDataLoader != null) {
            mListDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostListAdapter);
        releaseCommonAdapter(mRecordsAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when there are no results; otherwise it asks the search view
        // to cancel and stays on the screen.
        if (mPostListAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }


    private class PostListAdapter extends CommonRcvAdapter<MomentPostBean> {

        private PostListAdapter(List<MomentPostBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return false;
        }

        @Override
        public boolean hasFootView() {
            // The footer exists only while there are items, load-more is on and a load is running;
            // updateHeaderAndFooter is called after load-more changes so this is checked again.
            return getDataCount() > 0 && mListDataLoader.isLoadMoreEnabled() && mListDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mChannelsRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // The spinner shows only for next-page loads, because first-page loads use the
                    // full loading view instead.
                    if (mListDataLoader.isLoadingData() && !mListDataLoader.isLoadFirstData()) {
                        mLoadingMoreView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingMoreView.setVisibility(View.GONE);
                    }
                }
            };
        }

        @Override
        public AdapterItem<MomentPostBean> onCreateItem(int itemViewType) {
            return new MomentSearchPostItem() {

                @Override
                public void onUpdateViews(MomentPostBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Builds the shown text by putting all topic titles in front of the content,
                    // highlights the search keyword, and falls back to plain text when no
                    // highlight span comes back. Each topic title is then coloured at its first
                    // match. Example: topic "#cat#" with content "hello" gives "#cat#hello" and
                    // colours 0 to 5.
                    String finalContent = "";
                    if (model.topics != null && !model.topics.isEmpty()) {
                        for (TopicBean topicLinkBean : model.topics) {
                            finalContent += topicLinkBean.title;
                        }
                    }
                    finalContent += model.content;
                    SpannableString mSpannableString = StringUtils.getMatchSpannableString(finalContent, mSearchString);
                    if (mSpannableString == null) {
                        mSpannableString = new SpannableString(finalContent);
                    }

                    if (model.topics != null && !model.topics.isEmpty()) {
                        for (TopicBean topicLinkBean : model.topics) {
                            int from = finalContent.indexOf(topicLinkBean.title);
                            mSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)),
                                    from, from + topicLinkBean.title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    mTvTitle.setText(mSpannableString);
                }

                @Override
                public void onClickItem(MomentPostBean model, int position) {
                    super.onClickItem(model, position);
                    // openType 1 opens the URL in the app's web view along with the content, 2
                    // runs the URL as a command, 3 opens it outside the app, and any other value
                    // opens the post detail by id.
                    if (model.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.content);
                    } else if (model.openType == 2) {
                        //指令
                        DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getActivity());
                        commandHandlers.executeCommand(model.redirectUrl);
                    } else if (model.openType == 3) {
                        PublicWebViewActivity.launchExternal(getActivity(), model.redirectUrl);
                    } else {
                        MomentsPostDetailActivity.launch(getActivity(), model.id);
                    }
                }

                @Override
                public void onClickTopicLink(TopicBean topicLinkBean) {
                    // A null topic is ignored instead of opening a detail page.
                    if (topicLinkBean != null) {
                        TopicDetailActivity.launch(getActivity(), topicLinkBean.id);
                    }
                }
            };
        }
    }

    private class SearchAdapter extends CommonRcvAdapter<String> {

        private SearchAdapter(List<String> data) {
            super(data);
        }

        /**
         * Removes only the first matching entry and stops there. Duplicates cannot build up,
         * because saveSearchHistory moves an existing keyword instead of adding it again.
         */
        private void deleteData(String content) {
            List<String> petList = getData();
            if (!petList.isEmpty()) {
                int count = petList.size();
                for (int i = 0; i < count; i++) {
                    String str = petList.get(i);
                    if (str.equals(content)) {
                        removeData(i);
                        return;
                    }
                }
            }
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return new AdapterItem<String>() {
                private TextView searchItemView;
                private ImageView clearView;

                @Override
                public int getLayoutResId() {
                    return R.layout.moment_search_histoty_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    searchItemView = (TextView) root.findViewById(R.id.search_item_view);
                    clearView = (ImageView) root.findViewById(R.id.clear);
                }

                @Override
                public void onUpdateViews(final String model, int position) {
                    super.onUpdateViews(model, position);
                    searchItemView.setText(model);
                    clearView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            // Removes the row from the adapter first, then saves the remaining
                            // history to storage.
                            deleteData(model);
                            delKeywordInSearchHistory(model);
                        }
                    });
                }

                @Override
                public void onClickItem(String model, int position) {
                    if (!TextUtils.isEmpty(model)) {
                        // The search goes through the edit view instead of calling search
                        // directly; blank entries are skipped.
                        mSearchEditView.search(model);
                    }
                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The clear-all footer appears only while there is history to clear.
            return !isDataEmpty();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mSearchHistoryListView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.item_moment_search_list_foot;
                }

                @Override
                public void onBindViews(View root) {

                }

                @Override
                public void onSetViews() {
                    // The click is bound in onSetViews, on the root of the footer layout, and
                    // opens the confirmation dialog before anything is deleted.
                    root.findViewById(R.id.emtpy_search_records).setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            showClearSearchHistoryDialog();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }
            };
        }
    }
}
