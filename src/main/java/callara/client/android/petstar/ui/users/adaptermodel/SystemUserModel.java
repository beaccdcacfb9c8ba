/*
 * Describes a list row for a user that shows the avatar and display name and passes a row click to
 * the abstract onClickItem, which a concrete subclass must supply. The user comes from the
 * constructor or is replaced through setup. bind copies it onto the views SystemUserHolder finds
 * once.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class SystemUserModel extends YCEpoxyModelWithHolder<SystemUserModel.SystemUserHolder>{
    
    private UserBean user;

    public SystemUserModel(UserBean user) {
        this.user = user;
    }

    @Override
    protected SystemUserHolder createNewHolder() {
        return new SystemUserHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_list_system_item;
    }

    @Override
    public void bind(SystemUserHolder holder) {
        holder.icon.showUser(user);

        holder.name.setText(user.getDisplayName());

        holder.setItemOnClickListener(onClickItemListener);
    }

    public void setup(UserBean user) {
        this.user = user;
    }

    public abstract void onClickItem(UserBean user);

    /**
     * Reads the user field when the click happens, not when bind ran, so a user stored through
     * setup after binding is the one handed to onClickItem.
     */
    private OnClickListener onClickItemListener = new OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            onClickItem(user);
        }
    };

    class SystemUserHolder extends YCEpoxyHolder {

        UserAvatarView icon;
        TextView name;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            icon = (UserAvatarView) itemView.findViewById(R.id.icon);

            name = (TextView) itemView.findViewById(R.id.nickname);
            // Caps the name at screen width minus 140 dp, both in pixels. On a 1080 px wide screen
            // where 140 dp is 420 px, the cap is 660 px. It is computed once per holder.
            name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        }
    }
}
