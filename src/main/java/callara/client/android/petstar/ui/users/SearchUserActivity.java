/*
 * Searches users by keyword and shows the results page by page in a list. Tapping a result opens
 * that user's space, opens a chat, or hands the user back to the caller, depending on the mode it
 * was launched with. A typed search goes through search() into the page loader. The loader issues
 * a UserController request with the keyword, the search type, the page number and the page size.
 * The shared listener then fills the adapter and switches the load-more footer on or off. Event
 * bus subscriptions, registered in onSafePostCreate and unregistered in onSafeRelease, keep follow
 * state and notes of listed users current.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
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

public class SearchUserActivity extends PetstarActivity {
    /**
     * Intent extra holding the tap mode; onSafeCreate falls back to CLICK_ITEM_ACTION_SPACE when
     * the extra is absent.
     */
    private static final String CLICK_ITEM_ACTION = "click_action";
    public static final int CLICK_ITEM_ACTION_CHAT = 1;
    public static final int CLICK_ITEM_ACTION_SPACE = 2;
    public static final int CLICK_ITEM_ACTION_CHOICE = 3;

    private static final String KEYWORD = "keyword";
    private static final String SEARCH_TYPE = "search_type";
    /**
     * Passed unchanged as mSearchType to every search request; when the launch omits the extra,
     * the type is 0.
     */
    public static final int SEARCH_TYPE_FRIEND = 4;

    /**
     * Nothing starts when activity is null. A non-empty keyword is searched as soon as the screen
     * finishes creating, in onSafePostCreate.
     */
    public static void launch(Activity activity, String keyWord, int clickItemAction) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchUserActivity.class);
            intent.putExtra(KEYWORD, keyWord);
            intent.putExtra(CLICK_ITEM_ACTION, clickItemAction);
            activity.startActivity(intent);
        }
    }

    /**
     * No keyword extra is set, so the list stays empty until the user searches.
     */
    public static void launch(Activity activity, int clickItemAction) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchUserActivity.class);
            intent.putExtra(CLICK_ITEM_ACTION, clickItemAction);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, int clickItemAction, int searchType) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchUserActivity.class);
            intent.putExtra(CLICK_ITEM_ACTION, clickItemAction);
            intent.putExtra(SEARCH_TYPE, searchType);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens in choice mode: the tapped user is returned under the extra "user" with RESULT_OK, and
     * the screen then closes.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchUserActivity.class);
            intent.putExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_CHOICE);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private RecyclerView mRecyclerView;
    private SearchEditView mSearchEditView;
    /**
     * Replaced in onSafeCreate by getStringExtra, which yields null when the launch carried no
     * keyword; the TextUtils.isEmpty check in onSafePostCreate covers that null.
     */
    private String mKeyWord = "";
    private int mClickItemAction;
    private int mSearchType = 0;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        mKeyWord = getIntent().getStringExtra(KEYWORD);
        mClickItemAction = getIntent().getIntExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_SPACE);
        mSearchType = getIntent().getIntExtra(SEARCH_TYPE, 0);
        initTitleBar();
        LoadingView loadingView = findViewById(R.id.loadingView);
        mRecyclerView = findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        mSearchEditView = findViewById(R.id.search_layout);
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
                // Cancels the pending request before emptying the list.
                cancelController(mLastController);
                mUsersRecyclerAdapter.clearDatas();
            }

            @Override
            public void onAfterTextChanged(String keyword) {
            }
        });
        // The final argument is 5 on Wi-Fi and 2 otherwise. Both load callbacks below read
        // mKeyWord when the request is made, so search() must store the new keyword before it
        // starts loading.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Each request first cancels the previous one and then registers the new
                // controller with the activity; pageNextNo and needCache are not used.
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mSearchType, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mSearchType, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };
        mSearchUsersPageDataLoader.setDepositLoadingView(loadingView);
        // mGetUserByUserNameBeanListener is an instance field initializer, so it already exists
        // when onSafeCreate runs and is non-null here.
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);
        // The adapter starts with no data. hasFootView reads the loader, which is why the loader
        // is built first.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    /**
     * Most recent search request. It is cancelled before each new page load and when the search
     * view clears its data.
     */
    private Controller mLastController;

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered before any launch keyword is searched, so follow and note events arriving
        // during the first load are still applied.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        if (!TextUtils.isEmpty(mKeyWord)) {
            // Runs the search for the keyword passed to launch.
            mSearchEditView.search(mKeyWord);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Matches the registration in onSafePostCreate.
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
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener(){
            @Override
            public void onSafeClickNotFast(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Does nothing when InterceptUtils.interceptVistor() returns true. Otherwise it stores the
     * keyword first, because the loader callbacks read mKeyWord, then hides the keyboard and
     * reloads from the first page.
     */
    private void search(String keyword) {
        if (!InterceptUtils.interceptVistor()) {
            mKeyWord = keyword;
            KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
            mSearchUsersPageDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * Receives the callbacks of every page request made through the loader, whether first page or
     * next page.
     */
    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // Only a first-page load shows the loading state; next-page loads show just the
            // footer.
            if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                mSearchUsersPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onCacheComplete(Controller controller, UserListBean results) {
            // Cached users replace the list only on a first-page load. Load-more is then turned
            // off and the footer refreshed, so no further page is requested from cached data.
            if (results != null) {
                if (results.users != null && mSearchUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(results.users);
                }
                if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onNext(Controller controller, UserListBean results) {
            if (results != null) {
                // A first page replaces the list and later pages append to it.
                if (results.users != null) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(results.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(results.users);
                    }
                }
                // Load-more stays on while the page was non-empty and the list holds fewer users
                // than results.count. With count 45 and page size 20: after pages of 20 and 20 the
                // list holds 40 < 45, so it stays on; after a final 5 it holds 45, which is not <
                // 45, so it is turned off. If a first page brings only 8 of 30, then 8 < 20 and
                // the next page is requested at once.
                if (results.users != null && !results.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < results.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // A short first page gets topped up with the next one right away
                    if (mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    // Reached on an empty page, or once the count is reached; the footer is
                    // updated only if load-more was actually on.
                    if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Shows the no-data view once a request ends with an empty list; the getActivity()
            // check skips this when no activity is available.
            if (getActivity() != null && mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // With nothing on screen the full failure view is shown; otherwise results already
            // loaded stay and the error detail is only toasted.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };

    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    @Override
    public void onBackPressed() {
        // With results showing, back asks the search view to cancel instead of leaving; back
        // leaves the screen only when the list is empty.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    /**
     * Rows are SearchUserItem instances whose tap behaviour follows mClickItemAction. The footer
     * is a LoadMoreFootItem shown only while more pages are loading.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            return new SearchUserItem() {

                @Override
                public void onClickItem(UserBean model, int pos) {
                    super.onClickItem(model, pos);
                    // A mode other than the three constants does nothing beyond the base click
                    // handling.
                    if (mClickItemAction == CLICK_ITEM_ACTION_SPACE) {
                        UserSpaceActivity.launch(getActivity(), model.uid, model);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHAT) {
                        UserMessageActivity.launch(getActivity(), model);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHOICE) {
                        Intent result = new Intent();
                        // The caller of launchForResult reads the chosen user from the "user"
                        // extra.
                        result.putExtra("user", model);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                }

                @Override
                public String getKeyword() {
                    // Gives each row the keyword of the current search, read at call time.
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean model) {
                    // Tapping the avatar always opens the user's space, whatever the tap mode.
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }

            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only when load-more is on, at least one user is listed, and a
            // load is running.
            return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSearchUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<UserBean> datas = mUsersRecyclerAdapter.getData();
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            UserBean userBean = datas.get(i);
            if (userBean.uid == event.user.uid) {
                userBean.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<UserBean> datas = mUsersRecyclerAdapter.getData();
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            UserBean userBean = datas.get(i);
            if (userBean.uid == event.user.uid) {
                userBean.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> datas = mUsersRecyclerAdapter.getData();
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            UserBean userBean = datas.get(i);
            if (userBean.uid == event.user.uid) {
                userBean.updateUserNote(event.user);
                break;
            }
        }
    }

    /**
     * Created in onSafeCreate; onSafeRelease checks it for null before releasing it.
     */
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
}
