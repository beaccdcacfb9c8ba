/*
 * Shows one gift chart, chosen by the type argument, as a RecyclerView whose header holds the
 * podium and the month/all-time switch. The fragment owns the state the header reads back through
 * its callbacks: the last result, the first three ranks and the current top type. loadRank cancels
 * the previous request and starts a new one. Every cached or fresh result goes through showRank,
 * which splits the ranks between the podium and the rows and then refreshes both. The header's
 * loading and failure views are used only while nothing is shown yet; later errors become toasts.
 */
package callara.client.android.petstar.ui.gift.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.ui.gift.adapteritem.GiftRankHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftRankItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One gift chart: argument "type" 1 is the charm chart (gifts received), 2 the pride chart (gifts
 * given). The first three users stand on the header podium, the rest follow from rank 4. The
 * header switches between this month's chart (top type 1) and the all-time chart (2).
 */
public class GiftRankFragment extends PetstarFragment {

    /**
     * Chart periods passed to giftRank as the top type; mTopType starts at TOP_MONTH.
     */
    private static final int TOP_MONTH = 1;
    private static final int TOP_TOTAL = 2;

    private int mType;
    private int mTopType = TOP_MONTH;
    private GiftRankListBean mRankListBean;
    /**
     * This list is handed to the header by reference, so showRank clears and refills this same
     * list rather than replacing it.
     */
    private final List<GiftRankBean> mFirstThree = new ArrayList<GiftRankBean>();
    private RecyclerView mRecyclerView;
    private CommonRcvAdapter<GiftRankBean> mAdapter;
    /**
     * Kept only so the next loadRank can cancel it.
     */
    private Controller mLastController;
    /**
     * Set when the adapter creates its header item. It stays null until then, so the callbacks
     * check it before use.
     */
    private GiftRankHeadItem mHeadItem;

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments and a missing "type" key both fall back to 1.
        mType = getArguments() == null ? 1 : getArguments().getInt("type", 1);
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new CommonRcvAdapter<GiftRankBean>(new ArrayList<GiftRankBean>()) {
            @Override
            public AdapterItem<GiftRankBean> onCreateItem(int itemViewType) {
                return new GiftRankItem() {
                    @Override
                    public boolean isCharm() {
                        // Rows and header ask the fragment each time instead of copying the type.
                        return GiftRankFragment.this.isCharm();
                    }

                    @Override
                    public void onClickItem(GiftRankBean model, int position) {
                        openUser(model);
                    }
                };
            }

            @Override
            public boolean hasHeadView() {
                return true;
            }

            @Override
            public AdapterHeadItem onCreateHeadItem() {
                // The assignment inside the return captures the header instance, so loadRank and
                // showRank can drive its loading and failure views.
                return mHeadItem = new GiftRankHeadItem(getActivity(), mRecyclerView) {
                    @Override
                    public void onClickFirstThree(int position) {
                        // A result with fewer than three ranks leaves podium places empty, and
                        // taps on those places do nothing.
                        if (position < mFirstThree.size()) {
                            openUser(mFirstThree.get(position));
                        }
                    }

                    @Override
                    public List<GiftRankBean> getFirstThreeRankBean() {
                        return mFirstThree;
                    }

                    @Override
                    public GiftRankListBean getRankListBean() {
                        return mRankListBean;
                    }

                    @Override
                    public void onClickMonthTop() {
                        changeTopType(TOP_MONTH);
                    }

                    @Override
                    public void onClickTotalTop() {
                        changeTopType(TOP_TOTAL);
                    }

                    @Override
                    public int topType() {
                        return mTopType;
                    }

                    @Override
                    public boolean isCharm() {
                        return GiftRankFragment.this.isCharm();
                    }

                    @Override
                    public void onClickLoadFailView() {
                        // A retry passes false for needCache, unlike the first load and a period
                        // switch.
                        loadRank(false);
                    }
                };
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        return mRecyclerView;
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first load passes true for needCache.
        loadRank(true);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    /**
     * Scrolls the chart back to its first row.
     */
    public void gotoListTop() {
        if (mRecyclerView != null) {
            // Jumps to the first position without animation.
            mRecyclerView.scrollToPosition(0);
        }
    }

    private boolean isCharm() {
        return mType == 1;
    }

    private void changeTopType(int topType) {
        // Tapping the period already shown does nothing. Only a real switch sets mTopType and then
        // reloads, because loadRank reads mType and mTopType when it builds the request.
        if (mTopType != topType) {
            mTopType = topType;
            loadRank(true);
        }
    }

    private void openUser(GiftRankBean bean) {
        if (bean != null && bean.user != null) {
            UserSpaceActivity.launch(getActivity(), bean.user.uid);
        }
    }

    private void loadRank(boolean needCache) {
        // A newer request replaces one still running, so a late answer for the other tab is lost.
        cancelController(mLastController);
        registController(mLastController = GiftController.getInstance().giftRank(getLoginAccount(), needCache, mType, mTopType,
                new Listener<GiftRankListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The loading view appears only when neither rows nor podium show
                        // anything, so after a period switch the old chart stays visible until the
                        // new result replaces it.
                        if (mHeadItem != null && mAdapter.isDataEmpty() && mFirstThree.isEmpty()) {
                            mHeadItem.setLoading(true);
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, GiftRankListBean result) {
                        showRank(result);
                    }

                    @Override
                    public void onNext(Controller controller, GiftRankListBean result) {
                        showRank(result);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        // The same emptiness test chooses between the header's failure view, whose
                        // retry calls loadRank, and a toast that keeps the current chart on
                        // screen.
                        if (mHeadItem != null && mAdapter.isDataEmpty() && mFirstThree.isEmpty()) {
                            mHeadItem.setLoadedFailed(error.getDetail());
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                }));
    }

    /**
     * The first three ranks go to the podium, the rest to the rows.
     */
    private void showRank(GiftRankListBean result) {
        // Kept for the header's getRankListBean callback.
        mRankListBean = result;
        mFirstThree.clear();
        List<GiftRankBean> rest = new ArrayList<GiftRankBean>();
        if (result != null && result.ranks != null) {
            // For example, seven ranks put indexes 0 to 2 on the podium and 3 to 6, that is ranks
            // 4 to 7, in the rows. A null result or a null list leaves both empty.
            for (int i = 0; i < result.ranks.size(); i++) {
                if (i < 3) {
                    mFirstThree.add(result.ranks.get(i));
                } else {
                    rest.add(result.ranks.get(i));
                }
            }
        }
        if (mHeadItem != null) {
            // Ends any loading view that onStart turned on.
            mHeadItem.setLoading(false);
        }
        mAdapter.setData(rest);
        // The header reads mFirstThree and mRankListBean through its callbacks, so it is refreshed
        // here after they change.
        mAdapter.updateHeaderAndFooter();
    }
}
