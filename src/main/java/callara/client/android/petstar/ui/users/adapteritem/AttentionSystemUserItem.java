/*
 * A minimal row for an AttentionUserBean with only the avatar and the name plus a gender icon,
 * whose data comes from the nested user. Avatar taps go to the abstract onClickIcon, and row
 * clicks and long clicks do nothing.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class AttentionSystemUserItem extends AdapterItem<AttentionUserBean> {

  public UserAvatarView icon;
  public TextView name;

  @Override
  public int getLayoutResId() {
    return R.layout.user_list_system_item;
  }

  @Override
  public void onBindViews(View root) {
    super.onBindViews(root);
    icon = (UserAvatarView) root.findViewById(R.id.icon);
    name = (TextView) root.findViewById(R.id.nickname);
  }

  @Override
  public void onSetViews() {
    super.onSetViews();
    // Set once in onSetViews; at tap time it reads the model and position fields, so it reports
    // whichever row is bound then.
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
  public void onUpdateViews(AttentionUserBean model, int position) {
    super.onUpdateViews(model, position);

    // model.user is dereferenced directly, so every bound AttentionUserBean must carry a non-null
    // user.
    icon.showUser(model.user);
    name.setText(model.user.getDisplayName());
    ViewUtils.setRightDrawable(name, model.user.isBoy() ? R.drawable.icon_space_boy
        : R.drawable.icon_space_girl);
  }

  @Override
  public void onClickItem(AttentionUserBean model, int position) {
  }

  @Override
  public void onLongClickItem(AttentionUserBean model, int position) {
  }

  abstract public void onClickIcon(AttentionUserBean model, int position);
}
