/*
 * Binds one UserBean row in a simple list using the system-style layout. onBindViews finds the
 * avatar and nickname views once and caps the nickname width, and onUpdateViews then fills them
 * from each user. Clicks and long clicks do nothing here.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.ScreenUtils;

public class MessageSystemUserForwardItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;
    public TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_simple_system_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        // Caps the nickname at the screen width less 140dp so the name leaves room for the rest of
        // the row.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model);
        name.setText(model.getDisplayName());
    }

    @Override
    public void onClickItem(UserBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserBean model, int position) {
    }

}
