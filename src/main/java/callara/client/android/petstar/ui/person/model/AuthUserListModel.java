/*
 * Abstract Epoxy row for a user in a list, showing avatar, name, fan and like counts, an optional
 * verification label, a signature and a follow button. bind fills the holder from the
 * UserInfoBean, and getVipName picks the label from the user's VIP level. On a follow-button click
 * the button first switches to its new look, and then the user goes to the subclass through
 * onClickAttention or onClickUnAttention, which carry out the change.
 */
package callara.client.android.petstar.ui.person.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class AuthUserListModel extends YCEpoxyModelWithHolder<AuthUserListModel.InnerHolder> {

    public UserInfoBean model;

    @Override
    public int getDefaultLayout() {
        return R.layout.auth_user_list_model_view;
    }

    public AuthUserListModel(UserInfoBean model) {
        this.model = model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With no model or user the holder is left untouched, so a recycled holder keeps the
        // previous row's content.
        if (model == null || model.user == null) {
            return;
        }

        holder.iconView.showUser(model.user);
        holder.nameView.setText(model.user.getDisplayName());
        // Counts are formatted through LanguageUtil.getUnitString rather than shown as plain
        // numbers.
        holder.fensCountView.setText(LanguageUtil.getUnitString(model.fansNum));
        holder.likesCountView.setText(LanguageUtil.getUnitString(model.likeNum));

        String vipName = getVipName(model);
        // A null or empty label hides the view. It is set visible again otherwise because holders
        // are reused across rows.
        if (TextUtils.isEmpty(vipName)) {
            holder.authExplainView.setVisibility(View.GONE);
        } else {
            holder.authExplainView.setVisibility(View.VISIBLE);
            holder.authExplainView.setText(vipName);
        }

        if (TextUtils.isEmpty(model.user.signText)) {
            holder.authSignLayout.setVisibility(View.GONE);
        } else {
            holder.authSignLayout.setVisibility(View.VISIBLE);
            holder.authSignView.setText(model.user.signText);
        }

        // The three button states are checked in this order: friend (grey with the friend icon),
        // following (grey text only), and otherwise the highlighted add button.
        if (model.user.isFriend()) {
            holder.isAttention.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
        } else {
            if (model.user.isAttention()) {
                holder.isAttention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
            } else {
                holder.isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
        }
        // The listener is replaced on every bind and reads model when clicked. Nothing happens
        // when InterceptUtils.interceptAvatar() returns true.
        holder.isAttention.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptAvatar()) {
                    // A user who is followed or a friend is unfollowed, and the button goes back
                    // to the add look. Otherwise the user is followed, getting the friend look if
                    // they are a fan and the plain grey look if not. The user's flags are not
                    // changed here, so a later bind shows whatever state the subclass leaves in
                    // them.
                    if (model.user.isAttentionOrFriend()) {
                        holder.isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                        onClickUnAttention(model.user);
                    } else {
                        if (model.user.isFans()) {
                            holder.isAttention.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                        } else {
                            holder.isAttention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                        }
                        onClickAttention(model.user);
                    }
                }
            }
        });
        // Hidden on the viewer's own row, found by comparing the row's uid with the logged-in
        // account's uid.
        if (model.user.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
            holder.isAttention.setVisibility(View.GONE);
        } else {
            holder.isAttention.setVisibility(View.VISIBLE);
        }

    }

    //获取认证名字
    private String getVipName(UserInfoBean bean) {
        // authType stays 0 when bean or user is null, which reaches the default case and returns
        // null. Levels 1 and 5 prefer the list bean's authExplain and fall back to the user's.
        // Levels 3 and 4 share one title, so level 4 shows vip_title_name_3. Levels 6 and 7 have
        // their own titles. Any other level gives null, which hides the label.
        String vipName = null;
        int authType = 0;
        if (bean != null && bean.user != null) {
            authType = bean.user.getVipLevel();
        }
        switch (authType) {
            case 1:
            case 5:
                vipName = bean.authExplain;
                if (TextUtils.isEmpty(vipName)) {
                    vipName = bean.user.authExplain;
                }
                break;
            case 3:
            case 4:
                vipName = PetStringUtil.getString(R.string.vip_title_name_3);
                break;
            case 6:
                vipName = PetStringUtil.getString(R.string.vip_title_name_6);
                break;
            case 7:
                vipName = PetStringUtil.getString(R.string.vip_title_name_7);
                break;
            default:
                break;
        }
        return vipName;
    }

    class InnerHolder extends YCEpoxyHolder {

        private TextView nameView;
        private UserAvatarView iconView;
        private TextView fensCountView;
        private TextView likesCountView;
        private TextView authExplainView;
        private TextView authSignView;
        private View authSignLayout;
        private CornersTextView isAttention;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            iconView = (UserAvatarView) itemView.findViewById(R.id.icon);
            fensCountView = (TextView) itemView.findViewById(R.id.fens_count);
            likesCountView = (TextView) itemView.findViewById(R.id.likes_count);
            authExplainView = (TextView) itemView.findViewById(R.id.auth_explain);
            authSignView = (TextView) itemView.findViewById(R.id.auth_sign);
            isAttention = (CornersTextView) itemView.findViewById(R.id.isAttention);
            authSignLayout = itemView.findViewById(R.id.auth_sign_layout);
            // Caps the name width at the screen width minus 150dp. On a 1080px screen at density 3
            // that is 1080 - 450 = 630px.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 150));
        }
    }

    /**
     * Called after the button already shows the new state. Implementations perform the follow or
     * unfollow.
     */
    public abstract void onClickAttention(UserBean user);

    public abstract void onClickUnAttention(UserBean user);
}
