/*
 * Full-width header for the current account's gift page: it shows the logged-in user's name,
 * gender icon, level and avatar, the wallet's charm, coin and diamond figures with a received-gift
 * count, and up to three fan avatars. Data comes from abstract getters that subclasses supply, and
 * clicks are forwarded to abstract handlers, so the subclass owns both the data and the actions.
 * onBindViews caches the views, onSetViews wires the listeners and the grid span, and
 * onUpdateViews fills text and images from the getters on each refresh.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class GiftHeadItem extends WithLoadingViewHeadItem {
    PetstarTextView nicknameView;
    LevelView levelView;
    UserAvatarView iconView;
    FrescoImageView fansThirdView;
    FrescoImageView fansSecondView;
    FrescoImageView fansFirstView;
    TextView charmValueView;
    TextView giftCountView;
    TextView goldValueView;
    TextView diamondValueView;
    TextView goldAddView;
    TextView diamondAddView;
    View fansLayout;

    public GiftHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    /**
     * One debounced listener serves the four clickable views and routes by view id to the matching
     * abstract handler; ids not listed are ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.charm_value:
                    onClickCharmValue();
                    break;
                case R.id.gold_add:
                    onClickGoldAdd();
                    break;
                case R.id.diamond_add:
                    onClickDiamondAdd();
                    break;
                case R.id.fans_user_layout:
                    onClickFansRank();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_gift_head_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        nicknameView = (PetstarTextView) itemView.findViewById(R.id.nickname);
        levelView = (LevelView) itemView.findViewById(R.id.level);
        iconView = (UserAvatarView) itemView.findViewById(R.id.icon);
        fansThirdView = (FrescoImageView) itemView.findViewById(R.id.fans_third);
        fansSecondView = (FrescoImageView) itemView.findViewById(R.id.fans_second);
        fansFirstView = (FrescoImageView) itemView.findViewById(R.id.fans_first);
        charmValueView = (TextView) itemView.findViewById(R.id.charm_value);
        goldValueView = (TextView) itemView.findViewById(R.id.gold_value);
        diamondValueView = (TextView) itemView.findViewById(R.id.diamond_value);
        goldAddView = (TextView) itemView.findViewById(R.id.gold_add);
        diamondAddView = (TextView) itemView.findViewById(R.id.diamond_add);
        fansLayout = itemView.findViewById(R.id.fans_user_layout);
        giftCountView = (TextView) itemView.findViewById(R.id.gift_count);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        goldAddView.setOnClickListener(mOnClickListener);
        diamondAddView.setOnClickListener(mOnClickListener);
        fansLayout.setOnClickListener(mOnClickListener);
        charmValueView.setOnClickListener(mOnClickListener);
        // The header spans all staggered-grid columns; the cast requires staggered-grid params,
        // and null params skip the change.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (lp != null) {
            lp.setFullSpan(true);
            root.setLayoutParams(lp);
        }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        UserWalletInfo userWalletInfo = getWalletInfo();
        GiftFansRankListBean giftRankListBean = getRankList();
        // User identity always comes from the login account, not from the getters, so it is shown
        // even while the wallet data is still null.
        UserBean user = AccountManager.getInstance().getLoginAccount().makeUserBean();
        nicknameView.setText(user.getDisplayName());
        ViewUtils.setRightDrawable(nicknameView, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        levelView.setLevel(user.level);
        iconView.showUser(user);
        // Wallet-dependent text, including the received-gift count, is written only when wallet
        // info exists; otherwise those views keep whatever they showed before.
        if (userWalletInfo != null) {
            charmValueView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), userWalletInfo.charmValue));
            goldValueView.setText(String.valueOf(userWalletInfo.coin));
            diamondValueView.setText(String.valueOf(userWalletInfo.diamond));
            giftCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2071), getReceiveGiftCount()));
        }

        // Fan avatars are placed so the last entry in ranks lands in fansFirstView: with 3 ranks,
        // index 0 goes to third, 1 to second and 2 to first; with 2 ranks, 0 goes to second and 1
        // to first; with 1 rank, 0 goes to first.
        if (giftRankListBean != null && giftRankListBean.ranks != null) {
            int size = giftRankListBean.ranks.size();
            for (int i = 0; i < giftRankListBean.ranks.size(); i++) {
                UserBean userBean = giftRankListBean.ranks.get(i).user;
                // Indexes beyond 2 match no case and keep this default, so in a list longer than
                // three every extra entry is also written into fansFirstView and the last one
                // wins.
                FrescoImageView fansView = fansFirstView;
                switch (i) {
                    case 0:
                        if (size == 3) {
                            fansView = fansThirdView;
                        } else {
                            if (size == 2) {
                                fansView = fansSecondView;
                            } else {
                                fansView = fansFirstView;
                            }
                        }
                        break;
                    case 1:
                        if (size == 3) {
                            fansView = fansSecondView;
                        } else {
                            fansView = fansFirstView;
                        }
                        break;
                    case 2:
                        fansView = fansFirstView;
                        break;
                }
                // A slot is switched to visible here only when an entry fills it; each rank
                // entry's user must be non-null for getBigIconUri.
                fansView.setVisibility(View.VISIBLE);
                fansView.setImageURI(userBean.getBigIconUri());
            }
        }

    }

    /**
     * Subclass supplies the number put into the pet_text_2071 format for the gift-count label.
     */
    public abstract int getReceiveGiftCount();

    /**
     * May return null, in which case the wallet text is left unchanged.
     */
    public abstract UserWalletInfo getWalletInfo();

    /**
     * May return null or carry null ranks, in which case no fan avatar is touched.
     */
    public abstract GiftFansRankListBean getRankList();

    /**
     * Called through the debounced listener when the charm value text is tapped.
     */
    public abstract void onClickCharmValue();

    public abstract void onClickGoldAdd();

    public abstract void onClickDiamondAdd();

    public abstract void onClickFansRank();
}
