/*
 * Describes a list row for a user that shows the avatar, the name with a gender icon, an optional
 * city label and a horizontal pet list. Concrete subclasses must supply three abstract callbacks:
 * one for the row, one for a pet and one for more pets. Two listener fields forward view events to
 * those callbacks with the model's current user. bind copies the user onto the views UserHolder
 * finds once, and setup swaps in the user for the next bind.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.publicview.UserPetListView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class UserModel extends YCEpoxyModelWithHolder<UserModel.UserHolder>{

    private UserBean user;

    public UserModel(UserBean user) {
        this.user = user;
    }

    @Override
    protected UserHolder createNewHolder() {
        return new UserHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_list_item;
    }

    @Override
    public void bind(UserHolder holder) {
        holder.icon.showUser(user);

        holder.name.setText(user.getDisplayName());
        // When isBoy is true the boy icon is used, and any other user gets the girl icon.
        ViewUtils.setRightDrawable(holder.name, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        // Both checks must pass. A city name with a cityId of 0 or below hides the label, and so
        // does a positive cityId with an empty name. GONE is used so the hidden label takes no
        // space in a reused row.
        if (!TextUtils.isEmpty(user.cityName) && user.cityId > 0) {
            holder.location.setText(user.cityName);

            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        // The pet list gets the same listener on every bind. It reports which pet was tapped or
        // that more was tapped, and the listener adds this model's user.
        holder.petList.setup(user, onPetItemClickListener);

        holder.setItemOnClickListener(onClickItemListener);
    }

    public UserBean getUser() {
        return user;
    }

    public void setup(UserBean user) {
        this.user = user;
    }

    public abstract void onClickItem(UserBean user);

    public abstract void onClickPet(UserBean user, PetBean pet);

    public abstract void onClickPetMore(UserBean user);

    private OnClickListener onClickItemListener = new OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            onClickItem(user);
        }
    };

    /**
     * Like the row listener, it reads the user field at callback time, so the user passed on is
     * whichever one setup last stored.
     */
    private UserPetListView.OnPetItemClickListener onPetItemClickListener = new UserPetListView.OnPetItemClickListener() {

        @Override
        public void onItemClick(PetBean petBean) {
            onClickPet(user, petBean);
        }

        @Override
        public void onClickMore() {
            onClickPetMore(user);
        }
    };

    class UserHolder extends YCEpoxyHolder {

        LayoutInflater layoutInflater;
        UserAvatarView icon;
        TextView name;
        TextView location;
        UserPetListView petList;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            layoutInflater = LayoutInflater.from(itemView.getContext());
            icon = (UserAvatarView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.nickname);
            location = (TextView) itemView.findViewById(R.id.location);
            petList = (UserPetListView) itemView.findViewById(R.id.horizontal_pet_list);
            // The name width is capped at screen width minus 140 dp, both converted to pixels once
            // when the holder is created.
            name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        }
    }
}
