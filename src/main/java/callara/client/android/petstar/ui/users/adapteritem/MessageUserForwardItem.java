/*
 * Binds one UserBean row in a simple list. onBindViews finds the avatar and nickname views once
 * and limits the nickname width. onUpdateViews then shows the avatar, the display name and a
 * gender icon to the right of the name. Clicks and long clicks do nothing.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public class MessageUserForwardItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;
    public TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_simple_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model);
        name.setText(model.getDisplayName());
        // Any user for whom isBoy() is false gets the girl icon, so each bind replaces whatever
        // icon the nickname view showed before.
        ViewUtils.setRightDrawable(name, model.isBoy()? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
    }

    @Override
    public void onClickItem(UserBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserBean model, int position) {
    }

}
