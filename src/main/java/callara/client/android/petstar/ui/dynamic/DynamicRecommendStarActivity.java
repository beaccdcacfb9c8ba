/*
 * Shows a four-span grid of recommended users, fetched as one page of up to 50 and rebuilt on each
 * pull-to-refresh or retry. loadRecommendStar is the only path that fills the shared adapter. It
 * cancels the previous request, shows cached users when any exist, and then replaces them with the
 * network result or with an empty or failure state. Each row's follow button adds or removes a
 * friend relation through UserController. The rows themselves change only when the event-bus
 * handlers below match an incoming user by uid.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.RecommendStarBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicStarModel;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicRecommendStarActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendStarActivity.class));
    }

    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;
    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private YCEpoxyAdapter mStarAdapter;
    /**
     * Holds the most recent recommendStars request so a new load, or releasing the screen, can
     * cancel it before it writes into the adapter.
     */
    private Controller mLastController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_star);

        initLoadingModel();
        initView();
        initTitleBar();

        // The loading and load-more models are handed to the adapter here, so initLoadingModel
        // must run before this line or the adapter would receive nulls.
        mStarAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        // The same span count of 4 is given to both the layout manager and the adapter. The
        // adapter's lookup then lets each model decide how many of those four columns it fills.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mStarAdapter.setSpanCount(4);
        layoutManager.setSpanSizeLookup(mStarAdapter.getSpanSizeLookup());
        mRecyclerView.setAdapter(mStarAdapter);
    }

    public void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastCommonClickListener() {

            @Override
            public void onClickNotFast(View view) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.hot_star));
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadRecommendStar();
            }
        });
    }

    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                loadRecommendStar();
            }

            @Override
            public void onClickLoadEmptyItem() {
                SharePublishActivity.launch(getActivity());
            }
        };
        // This footer reports a span size of 0 instead of taking a column. The list never pages
        // past its single 50-user request.
        mLoadMoreModel = new LoadMoreModel() {
            @Override
            public int getSpanSize(int spanCount, int position, int itemCount) {
                return 0;
            }
        };
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The first load is started from the data-check callback rather than from onSafeCreate. By
        // then mStarAdapter and mPullToRefreshView exist, and the listener callbacks dereference
        // both.
        loadRecommendStar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancelling the pending request here keeps its callbacks from touching the adapter after
        // release() has run on it.
        cancelController(mLastController);

        if (mStarAdapter != null) {
            mStarAdapter.release();
        }
    }

    /**
     * Callers check that result.users is non-null before calling, because the loop would throw on
     * a null list. An empty list yields an empty model list.
     */
    private List<DynamicStarModel> getStarModelList(RecommendStarBean result) {
        List<DynamicStarModel> starModelList = new ArrayList<DynamicStarModel>();
        for (final UserBean userBean : result.users) {
            DynamicStarModel starModel = new DynamicStarModel(userBean) {
                @Override
                public void onClickAttention(UserBean userBean) {
                    // Visitors are stopped before any request is made, so neither branch runs for
                    // them.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }

                    // A user counts as followed when either flag is set. In that case the click
                    // removes the relation, so the button toggles. The listener reports only
                    // errors; the row's state is changed by the attention events handled below.
                    if (userBean.isSpecialAttention() || userBean.isAttentionOrFriend()) {
                        registController(UserController.getInstance().delFriend(getLoginAccount(),
                                userBean, new Listener<Boolean>() {

                                    @Override
                                    public void onError(Controller controller, ClientException exception) {
                                        ToastUtils.show(getContext(), exception.getDetail());
                                    }
                                }));
                    } else {
                        // The avatar check applies only to following, not to unfollowing.
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }

                        // addFriend receives the user's first pet when the list has at least one
                        // entry, and null when the list is null or empty.
                        PetBean petBean = null;
                        List<PetBean> petBeanList = userBean.pets;
                        if (petBeanList != null && petBeanList.size() > 0) {
                            petBean = petBeanList.get(0);
                        }

                        registController(UserController.getInstance().addFriend(getLoginAccount(), userBean, petBean, new Listener<Boolean>() {

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
                    }
                }

                @Override
                public void onClickUser(UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid);
                }
            };
            starModelList.add(starModel);
        }
        return starModelList;
    }

    private void loadRecommendStar() {
        cancelController(mLastController);
        // Page 1 with a size of 50 is the only page ever requested. Assigning mLastController
        // inside the call means the next load or release cancels exactly this request.
        registController(mLastController = DynamicController.getInstance().recommendStars(getLoginAccount(),true, 1, 50, new Listener<RecommendStarBean>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mStarAdapter.setupLoading();
            }

            @Override
            public void onCacheComplete(Controller controller, RecommendStarBean result) {
                super.onCacheComplete(controller, result);
                // An empty or missing cached list leaves the loading state from onStart untouched
                // instead of clearing the grid. Real data from the cache replaces any previous
                // items.
                if (result != null && result.users != null
                        && result.users.size() > 0) {
                    mStarAdapter.clearAllItemModel();
                    mStarAdapter.addItemModels(getStarModelList(result));
                }
            }

            @Override
            public void onNext(Controller controller, RecommendStarBean result) {
                super.onNext(controller, result);

                mPullToRefreshView.setRefreshComplete();

                // Items are cleared unconditionally, so a network result always replaces cached or
                // earlier rows. For example, a refresh that returns zero users switches the grid
                // to the empty state even if 50 users were shown before.
                mStarAdapter.clearAllItemModel();
                if (result != null && result.users != null
                        && result.users.size() > 0) {
                    mStarAdapter.addItemModels(getStarModelList(result));
                    mStarAdapter.setupLoadEnd();
                }else{
                    mStarAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);

                mPullToRefreshView.setRefreshComplete();
                // The full-screen failure state appears only when nothing is on screen. If cached
                // or earlier rows exist, they stay, and the error is shown as a toast.
                if (!mStarAdapter.hasItemModel()) {
                    mStarAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                }else{
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        final Activity activity = getActivity();
        if (activity != null && mStarAdapter != null){
            // Every item model is cast to DynamicStarModel, so this handler expects the adapter's
            // item list to hold only star rows.
            List<EpoxyModel<?>> starModels = mStarAdapter.getItemModels();
            for (EpoxyModel<?> model : starModels) {
                DynamicStarModel starModel = (DynamicStarModel) model;
                UserBean userBean = starModel.getData();
                if (userBean != null) {
                    if (event.user.uid == userBean.uid) {
                        userBean.setAttention(true);
                    }
                }
                // This notify sits outside the uid check, so every row is refreshed, while only
                // the matching user is marked as followed.
                mStarAdapter.notifyModel(model);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        final Activity activity = getActivity();
        if (activity != null && mStarAdapter != null){
            List<EpoxyModel<?>> starModels = mStarAdapter.getItemModels();
            for (EpoxyModel<?> model : starModels) {
                DynamicStarModel starModel = (DynamicStarModel) model;
                UserBean userBean = starModel.getData();
                if (userBean != null) {
                    // The unfollow and note handlers refresh only the rows whose uid matches the
                    // event's user.
                    if (event.user.uid == userBean.uid) {
                        userBean.setAttention(false);
                        mStarAdapter.notifyModel(model);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        final Activity activity = getActivity();
        if (activity != null && mStarAdapter != null){
            List<EpoxyModel<?>> starModels = mStarAdapter.getItemModels();
            for (EpoxyModel<?> model : starModels) {
                DynamicStarModel starModel = (DynamicStarModel) model;
                UserBean userBean = starModel.getData();
                if (userBean != null) {
                    if (event.user.uid == userBean.uid) {
                        // The note text is copied from the event's user into the bean the row
                        // already holds, so the row shows the new note without reloading the list.
                        userBean.updateUserNote(event.user);

                        mStarAdapter.notifyModel(model);
                    }
                }
            }
        }
    }
}
