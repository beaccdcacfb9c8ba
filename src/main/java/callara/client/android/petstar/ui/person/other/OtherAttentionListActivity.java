/*
 * Lists the users that another account follows, page by page from
 * UserController.getUserAttentions, with sticky headers that split entries shared with the
 * logged-in user from the rest. A PageDataLoader drives first-page and next-page requests, and its
 * delegate listener writes the counts into the activity fields and replaces or extends the adapter
 * data. The listener also switches load-more on or off, and that switch decides whether the
 * adapter shows a loading footer or a total-count row. Each load cancels the controller kept in
 * mLastUserAttentionController, so one request is in flight at a time. UserNoteEvent posts on the
 * common event bus refresh the note on matching rows while the screen is registered.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.petstar.ui.users.adapteritem.AttentionSystemUserItem;
import callara.client.android.petstar.ui.users.adapteritem.AttentionUserItem;
import callara.client.android.petstar.ui.users.adapteritem.AttentionUserStickyItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvStickyHeaderAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherAttentionListActivity extends PetstarActivity {

    /**
     * Uid of the account whose attentions are listed, read from the "uid" extra; it must be
     * positive and differ from the logged-in uid.
     */
    private long mUid;

    private RecyclerView mRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;

    /**
     * Total attentions from the latest result; shown in the count row and compared with the
     * adapter size to decide whether more pages exist.
     */
    private int mCount;
    /**
     * Number of common entries in the latest result; it sets the header split point and the row
     * that carries the "more common" link.
     */
    private int mCommonCount;
    /**
     * Total common attentions; set only from network results in onNext, never from cache.
     */
    private int mCommonTotalCount;

    /**
     * Request currently in flight; it is cancelled before every new page request and on release,
     * so a superseded response cannot reach the listener.
     */
    private Controller mLastUserAttentionController;

    /**
     * A null activity does nothing. When uid is the logged-in account's own uid, this screen is
     * never opened and UsersListActivity is launched with TYPE_ATTENTION.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (uid == account.getUid()) {
                UsersListActivity.launch(activity, uid, UsersListActivity.TYPE_ATTENTION);
            } else {
                activity.startActivity(new Intent(activity, OtherAttentionListActivity.class)
                        .putExtra("uid", uid));
            }
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mUid = getIntent().getLongExtra("uid", -1);
        // A missing extra yields -1 and closes the screen, as does the viewer's own uid, which
        // launch sends to UsersListActivity instead.
        if (mUid <= 0 || mUid == getLoginAccount().getUid()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_other_attention_user_list);
        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page and skips the cache.
                loadFirstPageData(false);
            }
        });
        // The loader must exist before the adapter is bound, because the adapter's footer and
        // count callbacks read its state; no separate LoadMoreView is given.
        initAttentionUsersPageDataLoader(pullToRefreshView, null, loadingView);

        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        // The header decoration groups rows by getHeaderItemId: 0 for common attentions, 1 for the
        // others.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mUsersRecyclerAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        mRecyclerView.addItemDecoration(YCDecoration.divider(), 1);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadMoreView loadMoreView, LoadingView loadingView) {
        // The last argument is 5 when Wi-Fi is connected and 2 otherwise, and it is fixed when the
        // loader is created.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView,
                false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener,
                                               boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastUserAttentionController);
                // The first page forwards needCache, so a cached copy can reach onCacheComplete
                // before the network result.
                mLastUserAttentionController = UserController.getInstance().getUserAttentions(
                        getLoginAccount(), needCache, true, true, mUid, pageNextNo, pageNum, pageSize,
                        listener);
                registController(mLastUserAttentionController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo,
                                              int pageNum, int pageSize) {
                cancelController(mLastUserAttentionController);
                // Later pages never use the cache and pass false where the first page passes true
                // for the second flag.
                mLastUserAttentionController = UserController.getInstance().getUserAttentions(
                        getLoginAccount(), false, false, true, mUid, pageNextNo, pageNum,
                        pageSize, listener);
                registController(mLastUserAttentionController);
            }
        };
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDepositLoadMoreView(loadMoreView);
        mAttentionUsersPageDataLoader.setDepositLoadingView(loadingView);
        // The loader forwards its results to this listener, which owns the adapter updates.
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and unregistered in onSafeRelease, so note events only arrive
        // while the screen is live.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loading only when the list is empty keeps existing rows when the screen is checked
        // again; this first load may use the cache.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        // Cancelling here stops a pending page from touching the adapter after release.
        cancelController(mLastUserAttentionController);

        if (mAttentionUsersPageDataLoader != null) {
            mAttentionUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        // The adapter is released in destroy, after the loader was already released in
        // onSafeRelease.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    private void loadFirstPageData(boolean isNeedCache) {
        mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_300));

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AddFriendActivity.launch(getActivity());
            }
        });

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                // Cached data updates the counts and rows but not mCommonTotalCount, so the "more
                // common" link waits for the network result.
                if (null != result) {
                    mCount = result.count;
                    mCommonCount = result.commonAttentionCount;
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.attentions);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.attentions);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // If nothing arrived from cache or network, the loader shows the empty-state text
                // in place of the list.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_371));
                }
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                // Late results after the activity is gone, or null results, are dropped without
                // changing any state.
                if (getActivity() == null || result == null) {
                    return;
                }

                mCount = result.count;
                mCommonCount = result.commonAttentionCount;
                mCommonTotalCount = result.commonAttentionTotalCount;

                if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(result.attentions);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(result.attentions);
                }

                // With count 100 and a 40-row first page, 40 < 100 enables load-more; if that page
                // held only 25 rows and getPageSize() were 40, the next page is requested at once
                // to fill the screen.
                if (result.attentions != null && !result.attentions.isEmpty()) {
                    if (mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        if (mAttentionUsersPageDataLoader.isLoadFirstData() && 
                                mUsersRecyclerAdapter.getDataCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                            mAttentionUsersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // Once the adapter holds all count rows, load-more turns off and the count
                        // row replaces the footer.
                        if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                } else {
                    // An empty or missing page also ends paging, even if the adapter holds fewer
                    // rows than count.
                    if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                        mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows on screen the failure takes over the whole view; otherwise the list
                // stays and the error is shown as a toast.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<AttentionUserBean> users = mUsersRecyclerAdapter.getData();
        // Every row with the event's uid is updated and redrawn, because the loop does not stop at
        // the first match.
        for (int i = 0; i < users.size(); i++) {
            AttentionUserBean au = users.get(i);
            if (au.user.uid == event.user.uid) {
                au.user.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
            }
        }
    }

    /**
     * The footer appears only while load-more is on and a load is running, and the count row
     * appears only when load-more is off, so the two are never both shown.
     */
    private class UsersRecyclerAdapter extends CommonRcvStickyHeaderAdapter<AttentionUserBean> {

        protected UsersRecyclerAdapter(List<AttentionUserBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && (mAttentionUsersPageDataLoader.isLoadingData());
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public boolean hasCountView() {
            return !mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterCountItem onCreateCountItem() {
            return new CountItem(getActivity(), mRecyclerView) {
                @Override
                public void onUpdateViews() {
                    // Shows mCount followed by a string resource, for example "37" plus that text.
                    count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
                }
            };
        }

        @Override
        public AdapterItem<AttentionUserBean> onCreateItem(int itemViewType) {
            // Type 0 is used for users that UserController.isSpecialUser reports and type 1 for
            // all others; any other type yields null.
            switch (itemViewType) {
                case 0:
                    return new AttentionSystemUserItem() {
                        @Override
                        public void onClickIcon(AttentionUserBean model, int position) {
                            UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                        }

                        @Override
                        public void onClickItem(AttentionUserBean model, int position) {
                            UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                        }
                    };
                case 1:
                    return new AttentionUserItem() {
                        @Override
                        public void onClickItem(AttentionUserBean model, int position) {
                            UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                        }

                        @Override
                        public boolean isShowClickMoreCommon(int position) {
                            // The link sits on the last common row and only when there are more
                            // than 10 common attentions: with mCommonCount 10 and a total of 25 it
                            // shows at position 9, with a total of 8 nowhere.
                            return mCommonTotalCount > 10 && position == mCommonCount - 1;
                        }

                        @Override
                        public void onClickMoreCommon() {
                            // Opens UsersListActivity with TYPE_COMMON_ATTENTION for this uid.
                            UsersListActivity.launch(getActivity(), mUid, UsersListActivity.TYPE_COMMON_ATTENTION);
                        }

                        @Override
                        public void onClickPet(AttentionUserBean model, PetBean pet) {
                            PetSpaceActivity.launch(getActivity(), pet.id, model.user.uid, model.user);
                        }

                        @Override
                        public void onClickPetMore(AttentionUserBean model) {
                            OtherPetListActivity.launch(getActivity(), model.user.uid, model.user.getDisplayName());
                        }
                    };
            }
            return null;
        }

        @Override
        public int getItemType(int position, AttentionUserBean attentionUserBean) {
            // A null bean falls back to type 1.
            int viewType = 1;
            if (attentionUserBean != null && UserController.getInstance().isSpecialUser(attentionUserBean.user.uid)) {
                viewType = 0;
            }
            return viewType;
        }

        @Override
        public AdapterItem<AttentionUserBean> onCreateStickyHeaderItem() {
            return new AttentionUserStickyItem();
        }

        @Override
        public long getHeaderItemId(AttentionUserBean model) {
            // With a null model the id depends on counts: 30 rows and 10 common give 1, while 10
            // rows and 10 common give 0.
            long headerItemId = 0;
            if(model != null) {
                if (!model.isCommon) {
                    headerItemId = 1;
                }
            } else {
                if(getDataCount() > mCommonCount) {
                    headerItemId = 1;
                }
            }
            return headerItemId;
        }
    }
}
