/*
 * Full-width header for another user's gift page: it shows that user's name inside a formatted
 * string, a gender icon, level, avatar and charm value, plus up to three fan avatars. Unlike
 * GiftHeadItem, it takes the user from getUserInfo rather than the login account and has no wallet
 * or add buttons, so everything except the fan row waits until getUserInfo returns non-null. Views
 * are cached in onBindViews, listeners and the grid span are set in onSetViews, and onUpdateViews
 * redraws from the abstract getters.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class GiftInfoHeadItem extends WithLoadingViewHeadItem {
    PetstarTextView nicknameView;
    LevelView levelView;
    UserAvatarView iconView;
    FrescoImageView fansThirdView;
    FrescoImageView fansSecondView;
    FrescoImageView fansFirstView;
    LinearLayout nicknameLayout;
    TextView charmValueView;
    View fansLayout;

    public GiftInfoHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    /**
     * Debounced listener for the charm value and the fans area only, dispatching by view id; other
     * ids do nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.charm_value:
                    onClickCharmValue();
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
        return R.layout.item_gift_info_head_layout;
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
        nicknameLayout = (LinearLayout) itemView.findViewById(R.id.nickname_layout);
        charmValueView = (TextView) itemView.findViewById(R.id.charm_value);
        fansLayout = itemView.findViewById(R.id.fans_user_layout);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        fansLayout.setOnClickListener(mOnClickListener);
        charmValueView.setOnClickListener(mOnClickListener);
        // The cast needs staggered-grid layout params; null params leave the span unchanged.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (lp != null) {
            lp.setFullSpan(true);
            root.setLayoutParams(lp);
        }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        UserInfoBean userInfoBean = getUserInfo();
        GiftFansRankListBean rankListBean = getRankList();

        // Name, level, avatar and charm are written only once getUserInfo gives a result; until
        // then these views keep their previous content.
        if (userInfoBean != null) {
            UserBean user = userInfoBean.user;
            // The display name is put into the pet_text_2094 format rather than shown raw, and
            // userInfoBean.user must be non-null.
            nicknameView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2094), user.getDisplayName()));
            ViewUtils.setRightDrawable(nicknameView, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            levelView.setLevel(user.level);
            iconView.showUser(user);
            charmValueView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), userInfoBean.charmValue));
        }

        // Placement matches the self header, with the last rank going to fansFirstView: 3 ranks
        // map indexes 0, 1 and 2 to third, second and first; 2 ranks map 0 and 1 to second and
        // first; 1 rank uses first.
        if (rankListBean != null && rankListBean.ranks != null) {
            int size = rankListBean.ranks.size();
            for (int i = 0; i < rankListBean.ranks.size(); i++) {
                UserBean userBean = rankListBean.ranks.get(i).user;
                // Each entry's user must be non-null, because its icon URI is read before a slot
                // is chosen.
                Uri uriIcon = userBean.getBigIconUri();
                // Indexes of 3 or more match no case and overwrite fansFirstView.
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
                // A slot is made visible only when an entry fills it.
                fansView.setVisibility(View.VISIBLE);
                fansView.setImageURI(uriIcon);
            }
        }

    }

    /**
     * May return null while the profile is not loaded; the profile views then stay as they were.
     */
    public abstract UserInfoBean getUserInfo();

    /**
     * A null result, or null ranks, skips the fan avatars entirely.
     */
    public abstract GiftFansRankListBean getRankList();

    public abstract void onClickCharmValue();

    /**
     * Runs when the fans area is tapped, after the listener's fast-click filter.
     */
    public abstract void onClickFansRank();
}
