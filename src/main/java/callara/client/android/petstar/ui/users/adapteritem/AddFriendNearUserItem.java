/*
 * A list row for a nearby user (NearUserBean) with the avatar, the name with a gender icon, an
 * optional distance and a follow toggle. onBindViews looks up the views once per row view, and
 * onUpdateViews fills them for each bound model. A shared click listener reads the bound model,
 * flips the button label at once and hands the follow or unfollow to the abstract callbacks. It
 * uses the same layout as the plain user row, and the location text view is reused to show
 * distance.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class AddFriendNearUserItem extends AdapterItem<NearUserBean> {

    public UserAvatarView icon;
    public TextView nickname;
    public TextView distance;
    public CornersTextView isAttention;
    public SimpleListView horizontalPetListLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.common_user_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        nickname = (TextView) root.findViewById(R.id.nickname);
        // Distance is written into the layout's location view.
        distance = (TextView) root.findViewById(R.id.location);
        isAttention = (CornersTextView) root.findViewById(R.id.isAttention);
        horizontalPetListLayout = (SimpleListView) root.findViewById(R.id.horizontal_pet_list);

        // Limits the name to the screen width minus 180dp, leaving room for the gender icon and
        // the button.
        nickname.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onUpdateViews(NearUserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model);
        nickname.setText(model.getDisplayName());
        ViewUtils.setRightDrawable(nickname, model.isBoy() ? R.drawable.icon_space_boy
                : R.drawable.icon_space_girl);
        // Only a positive distance is shown, formatted by LocationUtils.covertSelfDistance; zero
        // or a negative distance hides the view and its space.
        if (model.distance > 0) {
            distance.setText(LocationUtils.covertSelfDistance(model.distance));
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }
        // The viewer's own row hides the button with INVISIBLE, so the row alignment stays the
        // same.
        if(model.uid == AccountManager.getInstance().getLoginAccount().getUid()){
            isAttention.setVisibility(View.INVISIBLE);
        }else {
            isAttention.setVisibility(View.VISIBLE);
            if (model.isAttentionOrFriend()) {
                isAttention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
            } else {
                isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
            // One listener instance serves every bind and reads the model field when tapped, so a
            // recycled row acts on its newly bound user.
            isAttention.setOnClickListener(mAttentionOnClickListener);
        }
    }


    @Override
    public void onClickItem(NearUserBean model, int position) {
    }

    @Override
    public void onLongClickItem(NearUserBean model, int position) {
    }

    private OnNotFastClickListener mAttentionOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Clicks that interceptAvatar catches do nothing further.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            CornersTextView textConer = (CornersTextView) v;
            // Decides from the flag before the click and swaps the label before calling the
            // subclass; the model itself is not updated here.
            if (model.isAttentionOrFriend()) {
                isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                onClickUnAttention(model);
            } else {
                textConer.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                onClickAttention(model);
            }
        }
    };

    /**
     * Takes a UserBean and receives the NearUserBean model directly, which the compiler allows
     * only because NearUserBean is assignable to UserBean.
     */
    abstract public void onClickAttention(UserBean user);

    abstract public void onClickUnAttention(UserBean user);
}
