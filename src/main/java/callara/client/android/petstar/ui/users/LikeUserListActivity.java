/*
 * Shows a paged list of likes received by one user, where each row can open the liker's space or
 * the liked post. onSafeCreate works out the user id from the launch intent and builds a
 * PageDataLoader whose first-page and next-page callbacks both call UserController.getLikeUsers.
 * Results pass through mGetLikeUsersListener into UsersRecyclerAdapter. onSafeCheckData starts the
 * first load, and onSafeRelease cancels the pending request and unregisters from the event bus
 * joined in onSafePostCreate. The two page callbacks share mLastController, so a new request
 * always cancels the previous one. A UserNoteEvent updates the matching rows in place.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.message.adapteritem.ShareLikeImageMessageItem;
import callara.client.android.petstar.ui.message.adapteritem.ShareLikeTextMessageItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LikeUserListActivity extends PetstarActivity {

    /**
     * Opens the list for the logged-in account. The flag makes onSafeCreate use the login uid and
     * makes each completed load mark likes as read. A null activity is ignored.
     */
    public static void launchFormMessage(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, LikeUserListActivity.class)
                    .putExtra("isFormMessage", true));
        }
    }

    /**
     * A uid of zero or below makes onSafeCreate finish at once, because no other id source is
     * given here.
     */
    public static void launch(Activity activity, long uid) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, LikeUserListActivity.class).putExtra("uid", uid));
        }
    }

    /**
     * Passes the whole UserBean as a Serializable extra. onSafeCreate takes the uid from it.
     */
    public static void launch(Activity activity, UserBean user) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, LikeUserListActivity.class).putExtra("user", user));
        }
    }

    private RecyclerView mRecyclerView;
    private PageDataLoader<GetLikeUsersBean> mSharesPageDataLoader;
    private long mUserId;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * The most recent getLikeUsers request. Each page load cancels it before replacing it, and
     * onSafeRelease cancels it too.
     */
    private Controller mLastController;
    private boolean mIsFormMessage;
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // The id is resolved in order: the "uid" extra (default -1), then the passed user's uid,
        // then the login account when isFormMessage is set. The last source that applies wins.
        // Example: launched from messages with no other extras, mUserId becomes the login uid.
        mUserId = getIntent().getLongExtra("uid", -1);
        mIsFormMessage = getIntent().getBooleanExtra("isFormMessage", false);
        UserBean mUserBean = (UserBean) getIntent().getSerializableExtra("user");
        if(mUserBean != null) {
            mUserId = mUserBean.uid;
        }
        if(mIsFormMessage) {
            mUserId = getLoginAccount().getUid();
        }

        // Finishes before any view is inflated when no id was found. A passed UserBean keeps the
        // screen open even if its uid is not positive.
        if (mUserId <= 0 && mUserBean == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_like_users);

        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // Rows changed through updateItem are redrawn without an item animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page one with needCache false.
                mSharesPageDataLoader.loadFirstPageData(false);
            }
        });


        // Page size is 20. The last argument is 5 when Wi-Fi is connected and 2 otherwise, and
        // PageDataLoader interprets it.
        mSharesPageDataLoader = new PageDataLoader<GetLikeUsersBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetLikeUsersBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels any request still running before starting this one, so at most one
                // getLikeUsers request is registered at a time.
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getLikeUsers(getLoginAccount(),
                        needCache,
                        mUserId,
                        pageNextNo,
                        pageSize,
                        listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetLikeUsersBean> listener, long pageNextNo, int pageNum, int pageSize) {
                // Later pages never ask for cached data. pageNextNo is the cursor supplied by the
                // loader.
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getLikeUsers(getLoginAccount(),
                        false,
                        mUserId,
                        pageNextNo,
                        pageSize,
                        listener));
            }
        };
        // The loader drives the pull-to-refresh and loading views and forwards its results to
        // mGetLikeUsersListener.
        mSharesPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mSharesPageDataLoader.setDepositLoadingView(loadingView);
        mSharesPageDataLoader.setDelegateLoadListener(mGetLikeUsersListener);


        // The adapter starts empty. onSafeCheckData uses that emptiness to decide whether to load
        // page one.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads page one with cache allowed only when nothing is shown and no load is running, so
        // repeated checks neither restart a request nor reload visible data.
        if(mUsersRecyclerAdapter.isDataEmpty()) {
            if(!mSharesPageDataLoader.isLoadingData()) {
                mSharesPageDataLoader.loadFirstPageData(true);
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // The loader is null here when onSafeCreate finished early for lack of an id.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if(mSharesPageDataLoader != null) {
            mSharesPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_966));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewIsGone();
    }

    private Listener<GetLikeUsersBean> mGetLikeUsersListener = new Listener<GetLikeUsersBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetLikeUsersBean result) {
            // Cached likes replace the list on a first-page load and are appended on later pages.
            // A null or empty likes list leaves the rows untouched.
            if (result.likes != null && !result.likes.isEmpty()) {
                if(mSharesPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(result.likes);
                } else {
                    mUsersRecyclerAdapter.addDatas(result.likes);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetLikeUsersBean result) {
            if (result != null) {
                if (result.likes != null && !result.likes.isEmpty()) {
                    if(mSharesPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.likes);
                    } else {
                        // Later network pages go through addNoRepeatDatas, so entries already in
                        // the list are not added twice.
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.likes);
                    }
                }

                // Load-more stays enabled while the page was non-empty and fewer rows are shown
                // than result.count. Example: with count 45, after 20 rows it is enabled; after 45
                // rows it is disabled. updateHeaderAndFooter is needed because hasFootView reads
                // this flag.
                if (result.likes != null && !result.likes.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if(!mSharesPageDataLoader.isLoadMoreEnabled()) {
                        mSharesPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    if(mSharesPageDataLoader.isLoadFirstData()) {
                        // A short first page that still has more likes on the server triggers the
                        // next page at once. Example: 12 rows with count 30 calls
                        // loadNextPageData.
                        if(mUsersRecyclerAdapter.getDataCount() < mSharesPageDataLoader.getPageSize()) {
                            mSharesPageDataLoader.loadNextPageData();
                        }
                    }
                } else {
                    if(mSharesPageDataLoader.isLoadMoreEnabled()) {
                        mSharesPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Skips UI work once the activity is gone.
            if(getActivity() != null) {
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    // The empty-state text differs for the viewer's own list and for another
                    // user's list.
                    if(getLoginAccount().getUid() == mUserId) {
                        mSharesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_28));
                    } else {
                        mSharesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_852));
                    }
                }
                // When opened from messages, every completed load marks the likes as read.
                if(mIsFormMessage) {
                    MessagingController.getInstance().setReadedLike(getLoginAccount(),null);
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing on screen the failure takes over the whole page. Otherwise only a toast
            // is shown and the existing rows stay.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSharesPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Runs on the main thread. The loop does not stop at the first hit, so every row whose liker
     * matches the event gets the note copied and is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<LikeUserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            LikeUserBean sb = list.get(i);
            if (sb.user != null && sb.user.uid == event.user.uid) {
                sb.user.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
            }
        }
    }

    /**
     * Chooses a row layout per like and turns row clicks into navigation.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<LikeUserBean> {

        protected UsersRecyclerAdapter(List<LikeUserBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, LikeUserBean likeUserBean) {
            // A post with at least one image gives type 1, a post with no images gives 0, and a
            // like with no post uses the base class's type. onCreateItem builds only types 0 and 1
            // and returns null for any other.
            int type = 0;
            if (likeUserBean.post != null) {
                if (likeUserBean.post.getImages() != null && !likeUserBean.post.getImages().isEmpty()) {
                    type = 1;
                } else {
                    type = 0;
                }
            } else {
                type = super.getItemType(position, likeUserBean);
            }
            return type;
        }

        @Override
        public AdapterItem<LikeUserBean> onCreateItem(int type) {
            AdapterItem<LikeUserBean> adapterItem = null;
            switch (type) {
                case 0:
                    // Text row. The icon opens the liker's space, and a post or row click opens
                    // share detail or moments detail depending on the post's dynamic type. Other
                    // dynamic types do nothing.
                    ShareLikeTextMessageItem textItem = new ShareLikeTextMessageItem() {
                        @Override
                        public void onClickIcon(LikeUserBean model) {
                            UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                        }

                        @Override
                        public void onClickDynamic(LikeUserBean model, DynamicBean post) {
                            if (post.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                ShareDetailActivity.launch(getActivity(), post.getId());
                            } else if (post.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                MomentsPostDetailActivity.launch(getActivity(), post.getId());
                            }
                        }

                        @Override
                        public void onClickItem(LikeUserBean model, int position) {
                            super.onClickItem(model, position);
                            // A row without a post only runs the base click handling.
                            if (model != null && model.post != null) {
                                if (model.post.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                    ShareDetailActivity.launch(getActivity(), model.post.getId());
                                } else if (model.post.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                    MomentsPostDetailActivity.launch(getActivity(), model.post.getId());
                                }
                            }
                        }
                    };
                    adapterItem = textItem;
                    break;
                case 1:
                    // Image row with the same click handling as the text row.
                    ShareLikeImageMessageItem imageItem = new ShareLikeImageMessageItem() {
                        @Override
                        public void onClickIcon(LikeUserBean model) {
                            UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                        }

                        @Override
                        public void onClickDynamic(LikeUserBean model, DynamicBean post) {
                            if (post.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                ShareDetailActivity.launch(getActivity(), post.getId());
                            } else if (post.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                MomentsPostDetailActivity.launch(getActivity(), post.getId());
                            }
                        }

                        @Override
                        public void onClickItem(LikeUserBean model, int position) {
                            super.onClickItem(model, position);
                            if (model != null && model.post != null) {
                                if (model.post.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                    ShareDetailActivity.launch(getActivity(), model.post.getId());
                                } else if (model.post.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                    MomentsPostDetailActivity.launch(getActivity(), model.post.getId());
                                }
                            }
                        }
                    };
                    adapterItem = imageItem;
                    break;
            }
            return adapterItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is enabled, the list has rows and a load is
            // running, so an empty list or an idle loader shows no footer.
            return mSharesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSharesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer is tied to this recycler view.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
