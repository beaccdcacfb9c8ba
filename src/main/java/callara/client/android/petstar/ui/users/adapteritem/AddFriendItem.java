/*
 * A list row for a UserBean that shows the avatar, the name with a gender icon, an optional city
 * and a follow toggle. onBindViews looks up the views once per row view, and onUpdateViews fills
 * them each time a model is bound. A single click listener reads the currently bound model and
 * flips the button label at once. The actual follow or unfollow is left to subclasses through
 * onClickAttention and onClickUnAttention.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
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
import callara.client.android.utils.ScreenUtils;

public abstract class AddFriendItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;
    public TextView nickname;
    public TextView location;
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
        location = (TextView) root.findViewById(R.id.location);
        isAttention = (CornersTextView) root.findViewById(R.id.isAttention);
        horizontalPetListLayout = (SimpleListView) root.findViewById(R.id.horizontal_pet_list);

        // Caps the name at the screen width minus 180dp so the gender icon and the button keep
        // their room; e.g. a 1080px screen at 3x density leaves 1080 - 540 = 540px.
        nickname.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model);
        nickname.setText(model.getDisplayName());
        ViewUtils.setRightDrawable(nickname, model.isBoy() ? R.drawable.icon_space_boy
                : R.drawable.icon_space_girl);
        // The city shows only when its name is non-empty and its id is positive; otherwise GONE
        // removes the space it would take.
        if (!TextUtils.isEmpty(model.cityName) && model.cityId > 0) {
            location.setText(model.cityName);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        // On the viewer's own row the button is INVISIBLE rather than GONE, so the row keeps its
        // layout but offers no way to follow oneself.
        if(model.uid==AccountManager.getInstance().getLoginAccount().getUid()){
            isAttention.setVisibility(View.INVISIBLE);
        }else {
            isAttention.setVisibility(View.VISIBLE);
            // The label follows isAttentionOrFriend: grey pet_text_346 when already following, the
            // add icon with pet_text_300 when not.
            if (model.isAttentionOrFriend()) {
                isAttention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
            } else {
                isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
            // The same listener instance is reused on every bind; it reads the model field at
            // click time, so after recycling it acts on the row's current data.
            isAttention.setOnClickListener(mAttentionOnClickListener);
        }
    }


    @Override
    public void onClickItem(UserBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserBean model, int position) {
    }

    private OnNotFastClickListener mAttentionOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // When interceptAvatar returns true the click is dropped, with no label change and no
            // callback.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            CornersTextView textConer = (CornersTextView) v;
            // The branch uses the model's flag as it was before the click. The model is not
            // changed here, so the next onUpdateViews redraws from whatever state the subclass has
            // stored.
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
     * Runs after the label has turned grey; the subclass performs the follow.
     */
    abstract public void onClickAttention(UserBean user);

    abstract public void onClickUnAttention(UserBean user);
}
