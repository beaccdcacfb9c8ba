/*
 * Renders the header of a gift ranking list: a three-slot podium, a tip line, month and total
 * toggles, an own-rank row and an overlay for loading, failure and empty states. Subclasses supply
 * the data and the mode through the abstract getters and receive taps through the abstract onClick
 * callbacks. onBindViews looks up the views, onSetViews then wires listeners onto them, and
 * onUpdateViews redraws everything from the getters, so views must be bound before either later
 * step runs. isCharm() picks between charm and pride values, colours and icons on every redraw.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;

import java.util.List;

public abstract class GiftRankHeadItem extends AdapterHeadItem {

    private UserAvatarView secondIconView;
    private UserAvatarView firstIconView;
    private UserAvatarView thirdIconView;
    private TextView secondUserNameView;
    private TextView secondValueView;
    private TextView firstUserNameView;
    private TextView firstValueView;
    private TextView thirdUserNameView;
    private TextView thirdValueView;
    private TextView rankTipView;
    private ImageView rankBackgroundView;
    private TextView monthTopView;
    private TextView totalTopView;
    private View mRankView;
    private View mRankLine;

    /**
     * Overlay for loading, failure and empty states; it is hidden during setup and shown only
     * through setLoading, setLoadedFailed and setNoDataView.
     */
    private LoadingView mHeadLoadingView;

    public GiftRankHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_rank_head_layout;
    }

    @Override
    public void onBindViews(View root) {
        secondIconView = (UserAvatarView) root.findViewById(R.id.second_icon);
        firstIconView = (UserAvatarView) root.findViewById(R.id.first_icon);
        thirdIconView = (UserAvatarView) root.findViewById(R.id.third_icon);
        secondUserNameView = (TextView) root.findViewById(R.id.second_user_name);
        secondValueView = (TextView) root.findViewById(R.id.second_value);
        firstUserNameView = (TextView) root.findViewById(R.id.first_user_name);
        firstValueView = (TextView) root.findViewById(R.id.first_value);
        thirdUserNameView = (TextView) root.findViewById(R.id.third_user_name);
        thirdValueView = (TextView) root.findViewById(R.id.third_value);
        rankTipView = (TextView) root.findViewById(R.id.rank_tip);
        rankBackgroundView = (ImageView) root.findViewById(R.id.rank_background);

        monthTopView = (TextView) root.findViewById(R.id.month_top);
        totalTopView = (TextView) root.findViewById(R.id.total_top);

        mRankView = root.findViewById(R.id.my_rank_layout);
        mRankLine = root.findViewById(R.id.my_rank_line);
        mHeadLoadingView = (LoadingView) root.findViewById(R.id.head_loading_view);
    }

    @Override
    public void onSetViews() {
        // The overlay starts hidden on a white background, so the podium stays visible until a
        // caller reports a state.
        mHeadLoadingView.setProgressLoadingStyle(true);
        mHeadLoadingView.setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        mHeadLoadingView.setVisibility(View.GONE);
        // All three avatars share one listener, which tells them apart by view id.
        secondIconView.setOnClickListener(mOnClickListener);
        firstIconView.setOnClickListener(mOnClickListener);
        thirdIconView.setOnClickListener(mOnClickListener);

        // Both labels share one listener that recolours them before calling the subclass.
        monthTopView.setOnClickListener(mTopClickListener);
        totalTopView.setOnClickListener(mTopClickListener);
    }

    /**
     * Fills the podium from getFirstThreeRankBean(), which must not return null. Only indices 0 to
     * 2 are drawn; extra entries are ignored. A missing entry, null entry or null user leaves that
     * slot empty, so a shorter list clears old podium data.
     */
    @Override
    public void onUpdateViews() {
        List<GiftRankBean> firstThreeBean = getFirstThreeRankBean();
        GiftRankListBean giftRankListBean = getRankListBean();
        clearSlot(firstIconView, firstUserNameView, firstValueView);
        clearSlot(secondIconView, secondUserNameView, secondValueView);
        clearSlot(thirdIconView, thirdUserNameView, thirdValueView);
        for (int i = 0; i < firstThreeBean.size(); i++) {
            GiftRankBean fansRankBean = firstThreeBean.get(i);
            // Slots follow the list index, not the count of valid entries: with a null entry at
            // index 1, index 2 is still drawn in the third slot and the second slot stays cleared.
            if (fansRankBean != null && fansRankBean.user != null) {
                switch (i) {
                    case 0: {
                        firstIconView.setVisibility(View.VISIBLE);
                        firstIconView.showUser(fansRankBean.user);
                        firstUserNameView.setText(fansRankBean.user.getDisplayName());
                        updateValue(firstValueView, fansRankBean);
                        break;
                    }
                    case 1: {
                        secondIconView.setVisibility(View.VISIBLE);
                        secondIconView.showUser(fansRankBean.user);
                        secondUserNameView.setText(fansRankBean.user.getDisplayName());
                        updateValue(secondValueView, fansRankBean);
                        break;
                    }
                    case 2: {
                        thirdIconView.setVisibility(View.VISIBLE);
                        thirdIconView.showUser(fansRankBean.user);
                        thirdUserNameView.setText(fansRankBean.user.getDisplayName());
                        updateValue(thirdValueView, fansRankBean);
                        break;
                    }
                }
            }
        }

        // Theme resources are chosen again on each update, so the same header can switch between
        // charm and pride styling without rebinding its views.
        root.setBackgroundResource(isCharm() ? R.drawable.shape_vi_f84577 : R.drawable.shape_vi_f88d23);
        rankBackgroundView.setBackgroundResource(isCharm() ? R.drawable.charm_rank_first_background : R.drawable.pride_rank_first_background);
        ViewUtils.setLeftDrawable(secondValueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_second_icon : R.drawable.gift_pride_second_icon));
        ViewUtils.setLeftDrawable(firstValueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_first_icon : R.drawable.gift_pride_first_icon));
        ViewUtils.setLeftDrawable(thirdValueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_third_icon : R.drawable.gift_pride_third_icon));
        // Four tips: charm with topType() 1 gives top_tip_3 and any other charm type gives
        // top_tip_4; pride with 1 gives top_tip_1 and otherwise top_tip_2.
        rankTipView.setText(PetStringUtil.getString(isCharm() ? (topType() == 1 ? R.string.top_tip_3 : R.string.top_tip_4) : (topType() == 1 ? R.string.top_tip_1 : R.string.top_tip_2)));

        // Example: myRank 11 shows the row and its divider, while 10 or less, or a null list bean,
        // hides both.
        if (giftRankListBean != null && giftRankListBean.myRank > 10) {//排名在前十之外时显示自己的排名
            mRankView.setVisibility(View.VISIBLE);
            mRankLine.setVisibility(View.VISIBLE);

            // These child views are looked up inside the own-rank layout on each update rather
            // than held in fields.
            TextView myRank = (TextView) mRankView.findViewById(R.id.my_rank);
            UserAvatarView myRankIcon = (UserAvatarView) mRankView.findViewById(R.id.my_rank_icon);
            TextView myName = (TextView) mRankView.findViewById(R.id.my_name);
            TextView myValue = (TextView) mRankView.findViewById(R.id.my_value);
            // The rank label comes from the text myRankName, not from the number myRank.
            myRank.setText(giftRankListBean.myRankName);
            // Avatar and name come from the logged-in account rather than from the list bean.
            Account account = AccountManager.getInstance().getLoginAccount();
            myRankIcon.showUser(account.makeUserBean());
            myName.setText(AccountManager.getInstance().getLoginAccount().getDisplayName());
            // The own value follows isCharm() like the podium, but its icon sits on the right and
            // uses the mine variant.
            myValue.setText(String.valueOf(isCharm() ? giftRankListBean.myCharmValue : giftRankListBean.myPrideValue));
            ViewUtils.setRightDrawable(myValue, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_icon_mine : R.drawable.gift_pride_icon_mine));
            monthTopView.setText(isCharm() ? R.string.gift_rank_popular : R.string.gift_rank_pride);
        } else {
            mRankView.setVisibility(View.GONE);
            mRankLine.setVisibility(View.GONE);
        }
    }

    /**
     * Shows charmValue in charm mode and prideValue otherwise, as a decimal string.
     */
    private void updateValue(TextView valueView, GiftRankBean bean) {
        valueView.setText(String.valueOf(isCharm() ? bean.charmValue : bean.prideValue));
    }

    /**
     * INVISIBLE rather than GONE keeps the avatar's layout space, so the other podium slots do not
     * shift when one is empty.
     */
    private void clearSlot(View iconView, TextView nameView, TextView valueView) {
        iconView.setVisibility(View.INVISIBLE);
        nameView.setText("");
        valueView.setText("");
    }

    /**
     * Maps first_icon to 0, second_icon to 1 and third_icon to 2, matching the indices of
     * getFirstThreeRankBean(); any other id is ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.first_icon:
                    onClickFirstThree(0);
                    break;
                case R.id.second_icon:
                    onClickFirstThree(1);
                    break;
                case R.id.third_icon:
                    onClickFirstThree(2);
                    break;
            }
        }
    };

    /**
     * Highlights the tapped label in the vi colour and greys the other with c999999, and only then
     * calls the subclass.
     */
    private View.OnClickListener mTopClickListener = new OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.month_top:
                    monthTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    totalTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    onClickMonthTop();
                    break;
                case R.id.total_top:
                    monthTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    totalTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    onClickTotalTop();
                    break;
            }
        }
    };

    /**
     * Receives the podium index, 0 to 2, of the tapped avatar.
     */
    public abstract void onClickFirstThree(int position);

    /**
     * Must return a non-null list whose index order gives the podium place.
     */
    public abstract List<GiftRankBean> getFirstThreeRankBean();

    public abstract GiftRankListBean getRankListBean();

    public abstract void onClickMonthTop();

    public abstract void onClickTotalTop();

    /**
     * Only the value 1 is told apart, and only when choosing the tip text.
     */
    public abstract int topType();

    /**
     * Selects charm or pride data and artwork throughout the header.
     */
    public abstract boolean isCharm();


    /**
     * Each overlay method checks for null, so a call made before onBindViews does nothing.
     */
    public void setLoading(boolean isLoading) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            // setLoading(false) hides the overlay whichever state it was showing.
            mHeadLoadingView.setLoading(isLoading);
        }
    }

    public abstract void onClickLoadFailView();

    public void setLoadedFailed(String tip) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoadFailVisible(tip);
            // A new listener is set on each failure call, and a tap on the fail view is forwarded
            // to onClickLoadFailView().
            mHeadLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    GiftRankHeadItem.this.onClickLoadFailView();
                }
            });
        }
    }

    /**
     * Uses the default no_data_icon; the two-argument overload takes a drawable resource id
     * instead.
     */
    public void setNoDataView(String noData) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(R.drawable.no_data_icon);
            mHeadLoadingView.setNoDataVisible(noData);
        }
    }

    public void setNoDataView(String noData, int resId) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(resId);
            mHeadLoadingView.setNoDataVisible(noData);
        }
    }
}
