/*
 * Searches users by keyword within one list type given in the launch intent, and pages the results
 * into a RecyclerView. Submitting text in the search box stores the keyword and asks the page
 * loader for the first page. Both loader callbacks cancel the previous request and issue a new
 * keyword search with the current keyword and type. The shared listener then fills or appends rows
 * and switches load-more on or off. Tapping a row opens either the user's space or a chat, chosen
 * by the click-action extra. While registered on the common event bus, the screen patches the
 * matching row in place when follow, unfollow or note events arrive.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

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

public class SearchUserByTypeActivity extends PetstarActivity {
    /**
     * Intent extra keys. launch writes them and onSafeCreate reads them back, so both sides must
     * use these same constants.
     */
    private static final String SEARCH_TYPE = "type";
    private static final String CLICK_ITEM_ACTION = "click_action";
    /**
     * Values for the click-action extra. Any other value makes a row tap do nothing, while a tap
     * on the avatar still opens the user space.
     */
    public static final int CLICK_ITEM_ACTION_CHAT = 1;
    public static final int CLICK_ITEM_ACTION_SPACE = 2;

    private LoadingView mLoadingView;
    private SearchEditView mSearchEditView;
    private RecyclerView mRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * Current search keyword, starting empty rather than null. The footer appends it and uses its
     * length for the colored span, and each row reads it through getKeyword.
     */
    private String mKeyWord = "";
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    /**
     * Most recent search request. It is cancelled before every new page request, so at most one
     * search from this screen is outstanding.
     */
    private Controller mLastController;
    private int mClickItemAction;
    private int mType;

    /**
     * Does nothing when activity is null. type reaches the search call unchanged as mType.
     */
    public static void launch(Activity activity, int type, int clickItemAction) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchUserByTypeActivity.class).putExtra(SEARCH_TYPE, type);
            intent.putExtra(CLICK_ITEM_ACTION, clickItemAction);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        // A missing type extra defaults to 0, and a missing click action defaults to opening the
        // user space.
        mType = getIntent().getIntExtra(SEARCH_TYPE, 0);
        mClickItemAction = getIntent().getIntExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_SPACE);
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // Nothing loads until a search is made.
        mLoadingView.setLoading(false);
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);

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
                mUsersRecyclerAdapter.clearDatas();
            }

            @Override
            public void onAfterTextChanged(String s) {
            }
        });

        // Pages hold 20 users. The last argument is 5 on Wi-Fi and 2 otherwise; it is read once at
        // creation, so later network changes do not alter it.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>
                (mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The first-page and next-page callbacks differ only in the pageNum the loader
                // supplies. Both read mKeyWord when called, so search must store the keyword
                // before triggering a load.
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };

        // Results reach the screen through this delegate listener rather than through the
        // anonymous loader subclass.
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);
        // Created with no data; rows arrive only through setData and addDatas in the listener.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the three event handlers below run
        // only between those two points.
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
                SearchUserByTypeActivity.this.onBackPressed();
            }
        });
    }

    private void search(String keyword) {
        // The order matters. The keyword is stored before the footer is refreshed and before the
        // first page loads, so both the footer text and the loader's search use the new keyword.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        mKeyWord = keyword;
        mUsersRecyclerAdapter.updateHeaderAndFooter();
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setLoading(true);
            }
        }

        @Override
        public void onCacheComplete(Controller controller, UserListBean result) {
            // A cached result replaces the rows only on a first-page load, and it turns load-more
            // off if it was on. Paging resumes only when onNext re-enables it from a fresh
            // response.
            if (result != null) {
                if (result.users != null && mSearchUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(result.users);
                }

                if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        // A first-page response replaces the rows; any later page is appended to them.
        @Override
        public void onNext(Controller controller, UserListBean result) {
            if (result != null) {
                if (result.users != null) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.users);
                    }
                }

                // Load-more stays on while the page was non-empty and the adapter holds fewer
                // users than result.count. Example with count 45 and pages of 20: after page one
                // there are 20 rows, fewer than 45, so load-more is on. After page three there are
                // 45 rows, no longer fewer, so load-more turns off and the footer is rebuilt.
                if (result.users != null && !result.users.isEmpty()
                        && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // When a first page returns fewer rows than the page size but the total says
                    // more exist, the next page is fetched at once. For example, 12 rows with
                    // count 30 immediately requests page two.
                    if (mSearchUsersPageDataLoader.isLoadFirstData()
                            && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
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
        public void onComplete(Controller controller) {
            // Skips the loading view when getActivity returns null, for a response that completes
            // after the screen is gone.
            if(getActivity() != null) {
                mLoadingView.setLoading(false);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With an empty list, the error is shown through the loader's failure UI. Otherwise
            // the existing rows stay and the error only appears as a toast.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Every row is a SearchUserItem. The footer is either a load-more item or a prompt that
     * continues the keyword search in SearchUserActivity.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {
        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            SearchUserItem searchUserItem = new SearchUserItem() {
                @Override
                public void onClickItem(UserBean model, int position) {
                    super.onClickItem(model, position);
                    // The row action follows the click action given at launch.
                    if (mClickItemAction == CLICK_ITEM_ACTION_SPACE) {
                        UserSpaceActivity.launch(getActivity(), model.uid, model);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHAT) {
                        UserMessageActivity.launch(getActivity(), model);
                    }
                }

                @Override
                public String getKeyword() {
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean model) {//点击头像跳转用户空间
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }
            };
            return searchUserItem;
        }

        @Override
        public boolean hasFootView() {
            return !mSearchEditView.isEditTextEmpty();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            AdapterFootItem adapterFootItem;
            // The load-more footer is used only when paging is on and at least one row exists.
            // Otherwise the prompt footer is used, which passes the same keyword and click action
            // on.
            if (mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0) {
                adapterFootItem = new LoadMoreFootItem(getActivity(), mRecyclerView);
            } else {
                adapterFootItem = new AdapterFootItem(getActivity(), mRecyclerView) {
                    private TextView footTextView;
                    @Override
                    public int getLayoutResId() {
                        return R.layout.search_user_list_item_foot;
                    }

                    @Override
                    public void onBindViews(View root) {
                        footTextView = (TextView) root.findViewById(R.id.search_in_dravidor);
                    }

                    @Override
                    public void onSetViews() {
                        root.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                SearchUserActivity.launch(getActivity(), mKeyWord, mClickItemAction);
                            }
                        });
                    }

                    @Override
                    public void onUpdateViews() {
                        String footText = PetStringUtil.getString(R.string.pet_text_343);
                        // The keyword is appended after the prompt, and only the keyword is
                        // colored. With a 6-character prompt and the keyword "cat", indices 6 up
                        // to but not including 9 get the color.
                        SpannableString span = new SpannableString(footText + mKeyWord);
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#507daf")), footText.length(), footText.length() + mKeyWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        footTextView.setText(span);
                    }
                };
            }
            return adapterFootItem;
        }
    }

    @Override
    public void onBackPressed() {
        // With results on screen, back clears the search through setOnCancle instead of leaving.
        // On an empty list, back closes the screen. The title bar's back button also routes here.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Finds the first row whose uid matches the event's user, sets its attention flag and
        // refreshes only that row. A user not in the list is ignored.
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean user = list.get(i);
            if (user.uid == event.user.uid) {
                user.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        // Same lookup as the follow handler, but it clears the attention flag instead.
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean user = list.get(i);
            if (user.uid == event.user.uid) {
                user.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // Same lookup, copying the note data from the event's user into the listed user before
        // refreshing the row.
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean user = list.get(i);
            if (user.uid == event.user.uid) {
                user.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }
}
