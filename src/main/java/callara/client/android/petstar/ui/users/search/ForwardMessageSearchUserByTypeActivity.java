/*
 * Searches users by keyword within one type, lists the results page by page, and hands a tapped
 * user to UserSelectUtil.handleUserSelect, which may confirm and then returns the user as this
 * activity's result. A search from SearchEditView stores the keyword and asks the PageDataLoader
 * for the first page. The loader calls back into onLoadFirstPageData or onLoadNextPageData, which
 * start a UserController request. The responses go to mGetUserByUserNameBeanListener, which fills
 * the adapter and switches load-more on or off. Only one request is meant to be in flight:
 * mLastController is cancelled before each new one. Event-bus handlers patch the attention and
 * note state of users already listed.
 */
package callara.client.android.petstar.ui.users.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.users.adapteritem.SearchUserItem;
import callara.client.android.support.EventBusUtil;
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForwardMessageSearchUserByTypeActivity extends PetstarActivity {
    /**
     * Intent extra key for the search type; launchForResult writes it and onSafeCreate reads it
     * back, defaulting to 0.
     */
    private static final String SEARCH_TYPE = "type";
    /**
     * Read at request time by both loader callbacks and by each row through getKeyword, so search
     * must set it before starting the first-page load.
     */
    private String mKeyWord = "";

    private SearchEditView mSearchEditView;
    private RecyclerView mRecyclerView;
    private int mType;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    /**
     * The one outstanding search request; cancelled before every new request and when the field is
     * cleared, so a late response for an old keyword cannot refill the list.
     */
    private Controller mLastController;

    /**
     * Does nothing when the fragment has no activity; the result goes to the fragment's own
     * onActivityResult. The message extras ride along in the intent, where handleUserSelect later
     * reads them through getIntent().getExtras().
     */
    public static void launchForResult(Fragment fragment, int requestCode, int type, long messageModelId, String messagePreView) {
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), ForwardMessageSearchUserByTypeActivity.class);
            intent.putExtra(SEARCH_TYPE, type).putExtra(UserSelectUtil.KEY_MESSAGE_MODE_ID, messageModelId).putExtra("messagePreview", messagePreView);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        mType = getIntent().getIntExtra(SEARCH_TYPE, 0);
        initTitleBar();
        LoadingView mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // Without an item animator, the updateItem calls from the event handlers redraw a row in
        // place with no change animation.
        mRecyclerView.setItemAnimator(null);

        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onAfterTextChanged(String text) {
            }

            @Override
            public void onClearDatas() {
                // The pending request is cancelled before clearing, otherwise its response could
                // put old results back into the emptied list.
                ForwardMessageSearchUserByTypeActivity.this.cancelController(mLastController);
                mUsersRecyclerAdapter.clearDatas();
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }

        });

        // Both load callbacks send the same keyword search; only the page number and size the
        // loader passes in differ. The last constructor argument is 5 on Wi-Fi and 2 otherwise.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // needCache and pageNextNo are ignored; the request depends only on login account,
                // mKeyWord, mType, pageNum and pageSize.
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, pageNum, pageSize, listener);
                // Each new controller is handed to registController right after it replaces the
                // cancelled one.
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, pageNum, pageSize, listener);
                registController(mLastController);
            }

        };

        mSearchUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        // The listener field is set by its initializer when the object is constructed, so it is
        // already non-null here even though it is declared at the end of the class.
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);

        // The adapter starts with no data; onBackPressed and the event handlers rely on this field
        // once onSafeCreate has run.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Event delivery covers only the span between this registration and the unregister in
        // onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        if (mSearchUsersPageDataLoader != null) {
            mSearchUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Hides the keyboard, stores the keyword, then restarts paging from the first page; the loader
     * then calls onLoadFirstPageData, which reads mKeyWord.
     */
    private void search(String keyword) {
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        mKeyWord = keyword;
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    /**
     * Back works in two steps. While results are listed, it only calls setOnCancle on the search
     * view; once the list is empty, the activity closes. The title bar's back button also comes
     * through here.
     */
    @Override
    public void onBackPressed() {
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    /**
     * Rows are SearchUserItem views. Tapping the row (after the superclass handling) or the icon
     * both lead to clickItem.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {
        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new SearchUserItem() {
                @Override
                public void onClickItem(UserBean user, int position) {
                    super.onClickItem(user, position);
                    clickItem(user);
                }

                @Override
                public String getKeyword() {
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean model) {
                    clickItem(model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is enabled, the list is non-empty and a load
            // is running. For example, while the first page is loading into an empty list there is
            // no footer, and the loading view shows instead.
            return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSearchUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }


        private void clickItem(UserBean user) {
            // May show a confirmation dialog first; in either path it ends by setting this
            // activity's result and finishing it.
            UserSelectUtil.handleUserSelect(getActivity(), getDialogModule(), user);
        }

    }

    /**
     * The three handlers share one pattern: scan the listed users for the event user's uid, update
     * the first match, refresh only that row, and stop. Users not in the list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();

        for (int i = 0; i < count; i++) {
            UserBean userBean = list.get(i);

            if (userBean.uid == event.user.uid) {
                userBean.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Same scan as above, but clears the attention flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();

        for (int i = 0; i < count; i++) {
            UserBean userBean = list.get(i);

            if (userBean.uid == event.user.uid) {
                userBean.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Same scan, but copies the note data from the event's user into the listed bean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();

        for (int i = 0; i < count; i++) {
            UserBean userBean = list.get(i);

            if (userBean.uid == event.user.uid) {
                userBean.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Receives every search response through the loader's delegate and turns it into list
     * contents, load-more state and empty, failed or loading views.
     */
    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);

            // Only the first page shows the full loading view; later pages rely on the footer
            // item.
            if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                mSearchUsersPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onCacheComplete(Controller controller, UserListBean userListBean) {
            if (userListBean != null) {
                if(userListBean.users != null) {
                    // Cached users replace the list only during a first-page load; the cache path
                    // then always switches load-more off.
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userListBean.users);
                    }
                }
                if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Runs after a request ends. An empty list shows the no-data state, and the call is
            // skipped when the activity is gone.
            if (getActivity() != null) {
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }
        }

        @Override
        public void onNext(Controller controller, UserListBean userListBean) {

            if (userListBean != null) {
                if (userListBean.users != null) {
                    // A first-page result replaces the list, and later pages append to it.
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userListBean.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(userListBean.users);
                    }
                }

                // More pages exist while the last page was non-empty and the loaded total is below
                // the server's count. With count 45 and pages of 20: after 20 and after 40 loaded,
                // load-more stays on; at 45 the test fails and the else branch turns it off.
                if (userListBean.users != null && !userListBean.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < userListBean.count) {

                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }

                    // When the first page brings fewer rows than the page size but more remain,
                    // the next page is fetched at once. For example, page size 20, 8 rows loaded,
                    // count 30: loadNextPageData runs without scrolling.
                    if (mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }

                } else {
                    if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // With nothing listed, the failure replaces the list area; otherwise the rows already
            // loaded stay and only a toast shows the error detail.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(exception.getDetail());
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }
    };

}
