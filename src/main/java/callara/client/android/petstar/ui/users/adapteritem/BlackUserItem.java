/*
 * A plain, non-abstract row for a UserBean on a blocked-user list. It shows the large icon image,
 * the level, the name with a gender icon and an optional city, and it reacts to no clicks.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

public class BlackUserItem extends AdapterItem<UserBean> {

  public View root;
  public FrescoImageView icon;
  public TextView name;
  public TextView location;
  public LevelView level;

  @Override
  public int getLayoutResId() {
    return R.layout.black_user_list_item;
  }

  @Override
  public void onBindViews(View root) {
    super.onBindViews(root);
    icon = (FrescoImageView) root.findViewById(R.id.icon);
    name = (TextView) root.findViewById(R.id.nickname);
    location = (TextView) root.findViewById(R.id.location);
    level = (LevelView) root.findViewById(R.id.level);
  }

  @Override
  public void onSetViews() {
    super.onSetViews();
    // The name is capped at the screen width minus 140dp.
    name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
        - ScreenUtils.dp2px(BaseApplication.app, 140));
  }

  @Override
  public void onUpdateViews(UserBean model, int position) {
    super.onUpdateViews(model, position);
    // Loads the large icon URI into a plain image view rather than the avatar view that the other
    // rows use.
    icon.setImageURI(model.getBigIconUri());
    level.setLevel(model.level);
    name.setText(model.getDisplayName());
    ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy
        : R.drawable.icon_space_girl);
    // The city is shown only for a non-empty name with a positive id; otherwise GONE takes it out
    // of the layout.
    if (!TextUtils.isEmpty(model.cityName) && model.cityId > 0) {
      location.setText(model.cityName);
      location.setVisibility(View.VISIBLE);
    } else {
      location.setVisibility(View.GONE);
    }
  }

  /**
   * Empty click handlers mean tapping or long-pressing a row does nothing at this level.
   */
  @Override
  public void onClickItem(UserBean model, int position) {
  }

  @Override
  public void onLongClickItem(UserBean model, int position) {
  }
}
