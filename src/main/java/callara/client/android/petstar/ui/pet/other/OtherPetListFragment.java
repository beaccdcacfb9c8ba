/*
 * Lists the pets owned by one user, identified by a uid stored in the fragment arguments by
 * newUserPetsInstance. onSafeViewCreated builds the RecyclerView, the pull-to-refresh view and an
 * empty adapter. onSafeActivityCreated then reads the uid and requests that user's info through
 * UserController. Both the cached and the fresh result go through setData, which stores the user
 * and fills the adapter. Tapping a pet opens its space with that uid and the stored user.
 */
package callara.client.android.petstar.ui.pet.other;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.adapteritem.PetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.StikkyViewUtils;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public class OtherPetListFragment extends PetstarFragment {

    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private StikkyViewUtils mStikkyViewUtils;

    private PetsRecyclerAdapter mPetsRecyclerAdapter;

    /**
     * Owner whose pets are listed; read from the arguments in onSafeActivityCreated and also
     * passed to PetSpaceActivity on each tap.
     */
    private long mUid;
    private UserInfoBean mUserInfoBean;
    /**
     * Latest user from a result; it stays null until the first cache or network callback, and item
     * clicks forward whatever value it holds.
     */
    private UserBean mUserBean;

    /**
     * Factory that stores the uid under "uid", the key onSafeActivityCreated reads back; without
     * it getLong would return 0.
     */
    public static OtherPetListFragment newUserPetsInstance(long uid){
        OtherPetListFragment petListFragment = new OtherPetListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        petListFragment.setArguments(bundle);
        return petListFragment;
    }
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_pet_list,container,false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.pets_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // Removing the item animator means replacing the whole list on each result changes rows
        // without animation.
        mRecyclerView.setItemAnimator(null);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull passes false, while the first load in onSafeActivityCreated passes
                // true.
                refreshData(false);
            }
        });

        // The adapter starts with no data; the list fills only when setData receives the first
        // result.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);

        // Must be read before refreshData, because the request and the click handler both use
        // mUid.
        mUid = getArguments().getLong("uid");

        refreshData(true);
    }

    private void refreshData(boolean isNeedCache){
        registController(UserController.getInstance().getUserInfo(getLoginAccount()
                ,mUid, new Listener<UserInfoBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, UserInfoBean result) {
                        mUserInfoBean=result;
                        setData(mUserInfoBean.user, mUserInfoBean.pets);
                    }

                    @Override
                    public void onNext(Controller controller, UserInfoBean result) {
                        mUserInfoBean=result;
                        setData(mUserInfoBean.user, mUserInfoBean.pets);
                        // The refresh indicator is marked complete only after fresh data has been
                        // applied.
                        mPullToRefreshView.setRefreshComplete();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // On failure the error detail is shown as a toast and the refresh is
                        // marked failed; the list keeps any data already shown.
                        ToastUtils.show(getContext(),error.getDetail());
                        mPullToRefreshView.setRefreshFail();
                    }
                }));
    }

    /**
     * Replaces the whole adapter list; an empty or missing list shows the no-pets text in the
     * loading view instead of hiding it.
     */
    private void setData(UserBean userBean, List<PetBean> pets) {
        mUserBean = userBean;
        mPetsRecyclerAdapter.setData(pets);
        if (!mPetsRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setLoading(false);
        } else {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1061));
        }
    }

    /**
     * Both fields are null-checked, so calling this before the view exists does nothing instead of
     * crashing.
     */
    public void resetHeaderAnim() {
        if (mStikkyViewUtils != null) {
            mStikkyViewUtils.reset();
        }

        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    public void setGetStikkyAnimationViewCallBack(StikkyViewUtils.GetStikkyAnimationViewCallBack callBack) {
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Hands the adapter back to the base class's release routine when the fragment is
        // destroyed.
        releaseCommonAdapter(mPetsRecyclerAdapter);
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int itemViewType) {
            // Each row is a PetItem with single and multiple selection both turned off, so a tap
            // navigates instead of selecting.
            return new PetItem() {

                @Override
                public boolean isChooseOne() {
                    return false;
                }

                @Override
                public boolean isChooseMore() {
                    return false;
                }

                @Override
                public long getChooseOneDefault() {
                    return 0;
                }

                @Override
                public List<PetBean> getChooseMorePets() {
                    return null;
                }

                @Override
                public void onClickItem(PetBean model, int position) {
                    // Opens the tapped pet's space, passing the pet id, the owner's uid and the
                    // user from the most recent setData.
                    PetSpaceActivity.launch(getActivity(), model.id, mUid, mUserBean);
                }
            };
        }
    }
}
