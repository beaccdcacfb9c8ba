/*
 * Screen listing the users who liked a dynamic item, paged into a recycler view. The intent
 * supplies the item type, target id and a user id; the activity closes itself when these are
 * unusable. A PageDataLoader decides when to fetch: its two overridden hooks start a
 * DynamicController request, and the delegate listener receives cached and network results. That
 * listener fills the adapter, turns load-more on or off, and picks the empty, end or failure
 * footer state. All requests share mLastController, and each new request cancels the previous one
 * before replacing it.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.LikedUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDynamicLikesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.users.adaptermodel.SystemUserModel;
import callara.client.android.petstar.ui.users.adaptermodel.UserModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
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

public class DynamicLikesActivity extends PetstarActivity {

    /**
     * The one outstanding likes request; both loader hooks cancel it before starting a new one, so
     * a refresh issued while a next-page request is pending drops the older request.
     */
    private Controller mLastController;

    private PullToRefreshView mPullToRefreshView;

    private RecyclerView mRecyclerView;

    private PageDataLoader<GetDynamicLikesBean> mLikeUsersPageDataLoader;

    private int mDynamicType;
    /**
     * Both fields default to -1 when the extra is absent; mTargetId goes into the request, while
     * mUid only selects the empty-list message.
     */
    private long mTargetId,mUid;

    UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * Does nothing for a null activity; the extra keys must match the ones read in onSafeCreate.
     */
    public static void launch(Activity activity, long uid, int dynamicType, long targetId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DynamicLikesActivity.class).putExtra("dynamicType", dynamicType).putExtra("targetId", targetId).putExtra("uid", uid));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mDynamicType = getIntent().getIntExtra("dynamicType",-1);
        mTargetId = getIntent().getLongExtra("targetId",-1);
        mUid = getIntent().getLongExtra("uid",-1);
        // Needs a positive type and at least one positive id. For example, type 1 with targetId
        // missing (-1) and uid 42 passes, while type 0 always finishes. The return keeps the
        // layout from being set on a finishing activity.
        if(mDynamicType<=0||(mTargetId<=0&&mUid<=0)){
            finish();
            return;
        }
        setContentView(R.layout.activity_share_likes);

        initTitleBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull gesture reloads the first page, passing false as startRefresh.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });
        // Must come after mRecyclerView is assigned, because the loader's constructor receives the
        // recycler view.
        initLikeUsersPageDataLoader(mPullToRefreshView);

        mUsersRecyclerAdapter = new UsersRecyclerAdapter();
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1210));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    private boolean isLoadingData() {
        return mLikeUsersPageDataLoader.isLoadingData();
    }

    private void loadFirstPageData(boolean startRefresh) {
        mLikeUsersPageDataLoader.loadFirstPageData(startRefresh);
    }

    private void initLikeUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Page size is 20. The last argument is chosen once, at creation: 5 when Wi-Fi is
        // connected, 2 otherwise.
        mLikeUsersPageDataLoader = new PageDataLoader<GetDynamicLikesBean>(mRecyclerView, false,
                20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetDynamicLikesBean> listener, boolean needCache,
                                               long pageNextNo, int pageNum, int pageSize) {
                // Cancel, request, register: the new controller replaces the old one in
                // mLastController only after the old one has been cancelled.
                cancelController(mLastController);
                // Only the first page passes needCache through; next-page requests at the
                // following hook always pass false.
                mLastController = DynamicController.getInstance().getDynamicLikes(getLoginAccount(), needCache, mDynamicType,mTargetId, pageNextNo, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetDynamicLikesBean> listener, long pageNextNo,
                                              int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = DynamicController.getInstance().getDynamicLikes(getLoginAccount(), false, mDynamicType,mTargetId, pageNextNo, pageSize, listener);
                registController(mLastController);
            }

        };
        mLikeUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mLikeUsersPageDataLoader.setDelegateLoadListener(getGetShareLikesListener());
    }

    private Listener<GetDynamicLikesBean> getGetShareLikesListener() {
        return new Listener<GetDynamicLikesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetDynamicLikesBean result) {
                // Guards skip the update when the activity, loader, adapter or result is missing.
                // A cached list replaces any rows already shown.
                if (getActivity() != null && mLikeUsersPageDataLoader != null
                        && mUsersRecyclerAdapter != null && result != null) {
                    if (result.likeList != null) {
                        mUsersRecyclerAdapter.addUsers(result.likeList, true);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // When the cache fails, the adapter shows its loading state instead of an empty
                // list.
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetDynamicLikesBean result) {
                if (getActivity() != null && mLikeUsersPageDataLoader != null
                        && mUsersRecyclerAdapter != null && result != null) {
                    // The first page replaces the rows and later pages append; addUsers ignores a
                    // null or empty list either way.
                    if (mLikeUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.addUsers(result.likeList, true);
                    } else {
                        mUsersRecyclerAdapter.addUsers(result.likeList, false);
                    }

                    // More pages are offered only when this page had entries and the adapter's
                    // item count is still below the server's total. For example, with count 45:
                    // after the first 20 rows, 20 < 45 keeps load-more on; once the count reaches
                    // 45, it switches off.
                    if (result.likeList != null && !result.likeList.isEmpty()
                            && mUsersRecyclerAdapter.getItemModelsCount()<result.count) {
                        mLikeUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.setupLoadHasMore();
                        // If the first page filled fewer rows than the page size, the next page is
                        // requested at once. For example, 12 rows < 20 triggers a fetch without
                        // waiting for a scroll.
                        if (mLikeUsersPageDataLoader.isLoadFirstData()
                                && mUsersRecyclerAdapter.getItemModelsCount() < mLikeUsersPageDataLoader.getPageSize()) {
                            mLikeUsersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        mLikeUsersPageDataLoader.setLoadMoreEnabled(false);
                        // With no rows at all the empty message is shown; otherwise the
                        // end-of-list footer is shown.
                        if (!mUsersRecyclerAdapter.hasItemModel()) {
                            mUsersRecyclerAdapter.setupLoadEmpty();
                        } else {
                            mUsersRecyclerAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() != null && mLikeUsersPageDataLoader != null
                        && mUsersRecyclerAdapter != null) {
                    // An error on an empty list replaces it with a failure item showing the
                    // exception detail, or the loading_no_data string when the detail is empty. If
                    // rows exist they stay, and the detail is shown as a toast.
                    if (!mUsersRecyclerAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(exception.getDetail())) {
                            mUsersRecyclerAdapter
                                    .setupLoadFailure(exception.getDetail());
                        } else {
                            mUsersRecyclerAdapter
                                    .setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }
            }
        };
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only when the adapter holds no rows, so returning to a screen that already has
        // data does not reload it.
        if (mUsersRecyclerAdapter != null && !mUsersRecyclerAdapter.hasItemModel()) {
            loadFirstPageData(false);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The null check covers the early finish in onSafeCreate, which returns before the loader
        // is created.
        if (mLikeUsersPageDataLoader != null) {
            mLikeUsersPageDataLoader.release();
        }
    }

    private class UsersRecyclerAdapter extends YCEpoxyAdapter {
        public UsersRecyclerAdapter() {
            // Tapping the failure item retries from the first page; LoadMoreModel serves as the
            // adapter's load-more footer.
            super(new LoadingModel() {
                @Override
                protected void onClickLoadFailItem() {
                    mLikeUsersPageDataLoader.loadFirstPageData(false);
                }
            }, new LoadMoreModel());
        }

        public void setupLoadEmpty() {
            // Chooses between two string resources depending on whether mUid is the logged-in
            // user's uid.
            if(mUid==getLoginAccount().getUid()){
                super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_423));
            }else {
                super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_308));
            }
        }

        @Override
        public void setupLoadEnd() {
            super.setupLoadEnd();
        }

        public void addUsers(Collection<LikedUserBean> users, boolean replace) {
            // Returns before touching the adapter, so even with replace set, an empty result
            // leaves the existing rows in place.
            if (users == null || users.isEmpty()) {
                return;
            }

            List<EpoxyModel<?>> userModels = new ArrayList<EpoxyModel<?>>();
            for(LikedUserBean userBean:users){
                final UserBean user = userBean.user;
                // Each entry's user is dereferenced here, so it must be non-null. Special users
                // get a SystemUserModel and all others a LikedUserModel; both open the user's
                // space when clicked.
                if (UserController.getInstance().isSpecialUser(user.uid)) {
                    SystemUserModel userModel = new SystemUserModel(user) {
                        @Override
                        public void onClickItem(UserBean userBean) {
                            UserSpaceActivity.launch(getActivity(), userBean.uid,
                                    userBean);
                        }
                    };
                    userModels.add(userModel);
                } else {
                    LikedUserModel userModel = new LikedUserModel(userBean) {
                        @Override
                        public void onClickItem(UserBean userBean) {
                            UserSpaceActivity.launch(getActivity(), userBean.uid,
                                    userBean);
                        }
                    };
                    userModels.add(userModel);
                }
            }
            if(replace) {
                replaceItemModels(userModels);
            }else{
                addItemModels(userModels);
            }
        }

        public void addUserToFirst(UserBean user) {
            // A full UserModel row that also opens a pet's space or the owner's other pets; it is
            // inserted at the top.
            UserModel userModel = new UserModel(user) {

                @Override
                public void onClickItem(UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid,
                            userBean);
                }

                @Override
                public void onClickPet(UserBean userBean, PetBean pet) {
                    PetSpaceActivity.launch(getActivity(), pet.id, userBean.uid,
                            userBean);
                }

                @Override
                public void onClickPetMore(UserBean userBean) {
                    OtherPetListActivity.launch(getActivity(), userBean.uid,
                            userBean.getDisplayName());
                }
            };
            insertItemModelToFirst(userModel);
        }

        /**
         * Linear scan by uid that compares only rows that are UserModel instances; LikedUserModel
         * does not extend UserModel, so rows built from it never match.
         */
        public boolean contains(UserBean user) {
            List<EpoxyModel<?>> allUserModels = getItemModels();
            if (allUserModels != null && !allUserModels.isEmpty()) {
                for (EpoxyModel<?> epoxyModel : allUserModels) {
                    if (epoxyModel instanceof UserModel) {
                        UserModel userModel = (UserModel) epoxyModel;
                        if (userModel.getUser().uid == user.uid) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Row showing a liker's avatar, name, optional city and the like's time; each instance
     * supplies onClickItem to decide what a tap does.
     */
    private abstract class LikedUserModel extends YCEpoxyModelWithHolder<LikedUserModel.UserHolder> {
        private OnClickListener mConclickListener=new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                v.getId();
            }
        };
        LikedUserBean likedUserBean;

        LikedUserModel(LikedUserBean userBean){
            likedUserBean=userBean;
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.item_liked_user_layout;
        }

        @Override
        protected UserHolder createNewHolder() {
            return new UserHolder();
        }

        @Override
        public void bind(UserHolder holder) {
            super.bind(holder);
            // With no bean, bind returns before writing to any view.
            if(likedUserBean==null){
                return;
            }
            final UserBean userBean = likedUserBean.user;

            // A null user skips the avatar, name, city and click listener, but the like time below
            // is still set.
            if (userBean!=null) {
                holder.iconView.showUser(userBean);
                holder.userNameView.setText(userBean.getDisplayName());
                holder.userNameView.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
                // An empty city hides the address view with GONE, so the row collapses that line
                // instead of leaving a blank gap.
                if (!TextUtils.isEmpty(userBean.cityName)) {
                    holder.address.setText(userBean.cityName);
                    holder.address.setVisibility(View.VISIBLE);
                } else {
                    holder.address.setVisibility(View.GONE);
                }
                // The listener is created on every bind and captures this row's user, so a reused
                // holder clicks through to its current user.
                setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        onClickItem(userBean);
                    }
                });
            }
            // createTime is formatted with the helper used for dynamic items.
            long time = likedUserBean.createTime;
            holder.timeView.setText(PetTimeUtils.timeFormatForDynamic(time));
        }

        public abstract void onClickItem(UserBean userBean);

        class UserHolder extends YCEpoxyHolder{
            UserAvatarView iconView;
            TextView userNameView;
            TextView address;
            TextView timeView;

            @Override
            protected void bindView(View view) {
                super.bindView(view);
                iconView=(UserAvatarView)view.findViewById(R.id.icon);
                userNameView=(TextView)view.findViewById(R.id.user_name);
                address = (TextView) view
                        .findViewById(R.id.address);
                timeView=(TextView)view.findViewById(R.id.time);
            }
        }
    }
}
