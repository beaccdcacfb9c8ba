/*
 * A compact contact row for a UserBean with the avatar, the name and, as an option, a
 * special-attention marker. The constructor flag decides whether that marker may ever appear.
 * Avatar taps reach the abstract onClickIcon with the bound model and position. A null model is
 * handled by clearing the row rather than failing.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class MessageContactUserItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;
    public TextView name;
    public ImageView specailIcon;

    /**
     * Fixed at construction; even a specially followed user shows no marker when it is false.
     */
    private boolean showSpecailIcon;

    public MessageContactUserItem(boolean showSpecailIcon) {
        this.showSpecailIcon = showSpecailIcon;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_message_list_item_simple;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        specailIcon = (ImageView) root.findViewById(R.id.special_attention_icon);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Reads the model and position fields at tap time, so a recycled row reports its current
        // user; the model may be null here.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickIcon(model, position);
            }
        });
        // The name is capped at the screen width minus 140dp.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        // With a null model the row is cleared to an empty avatar, no text, the girl drawable and
        // a hidden marker, so a recycled row never keeps the previous user.
        if (model != null) {
            icon.showUser(model);
            name.setText(model.getDisplayName());
            // Users for which UserController.isSpecialUser returns true get no gender drawable at
            // all.
            if(UserController.getInstance().isSpecialUser(model.uid)){
                ViewUtils.setRightDrawable(name,null);
            }else {
                ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy
                        : R.drawable.icon_space_girl);
            }
            // The marker needs both the constructor flag and the user's special-attention state;
            // either one alone hides it.
            if (showSpecailIcon && model.isSpecialAttention()) {
                specailIcon.setVisibility(View.VISIBLE);
            } else {
                specailIcon.setVisibility(View.GONE);
            }
        } else {
            icon.showUser(null);
            name.setText(null);
            ViewUtils.setRightDrawable(name, R.drawable.icon_space_girl);
            specailIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(UserBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserBean model, int position) {
    }

    abstract public void onClickIcon(UserBean model, int position);
}
