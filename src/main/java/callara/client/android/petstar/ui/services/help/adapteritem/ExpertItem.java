/*
 * Shows one expert in a list row: an avatar, the name with a gender icon on its right, and the
 * expert's title. onBindViews caches the three views once, and onUpdateViews fills them on each
 * bind. Click and long-click do nothing here.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.DrawableUtil;

public class ExpertItem extends AdapterItem<ExpertBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_expert_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        content = (TextView) root.findViewById(R.id.content);
    }

    @Override
    public void onUpdateViews(ExpertBean model, int position) {
        super.onUpdateViews(model, position);

        // A new UserBean is built only to feed the avatar view. It carries just professional type
        // 2 and the icon, so no other user fields are set.
        final UserBean userBean = new UserBean();
        userBean.setProfessionalType(2);
        userBean.setIcon(model.icon);
        icon.showUser(userBean);
        name.setText(model.name);
        content.setText(model.title);
        // Any expert for whom isBoy is false gets the girl icon, so there is no third case.
        if (model.isBoy()) {
            name.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_space_boy), null);
        } else {
            name.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_space_girl), null);
        }
    }

    @Override
    public void onClickItem(ExpertBean model, int position) {

    }

    @Override
    public void onLongClickItem(ExpertBean model, int position) {

    }
}
