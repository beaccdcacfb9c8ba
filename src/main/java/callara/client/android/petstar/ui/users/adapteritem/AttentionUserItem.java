/*
 * A follow-list row for an AttentionUserBean that shows the nested user's avatar, name, gender
 * icon, optional city and a strip of pets. Pet taps and the strip's "more" action go to onClickPet
 * and onClickPetMore along with the bound model. A separate "more common" layout is shown per
 * position, as isShowClickMoreCommon decides, and its tap calls onClickMoreCommon. Subclasses
 * supply all four of these behaviours.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.publicview.UserPetListView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class AttentionUserItem extends AdapterItem<AttentionUserBean> {

  public UserAvatarView icon;
  public TextView name;
  public TextView location;
  public UserPetListView petList;
  public View moreLayout;
  private LayoutInflater layoutInflater;

  @Override
  public int getLayoutResId() {
    return R.layout.user_list_item;
  }

  @Override
  public void onBindViews(View root) {
    super.onBindViews(root);
    layoutInflater = LayoutInflater.from(root.getContext());
    icon = (UserAvatarView) root.findViewById(R.id.icon);
    name = (TextView) root.findViewById(R.id.nickname);
    location = (TextView) root.findViewById(R.id.location);
    petList = (UserPetListView) root.findViewById(R.id.horizontal_pet_list);
    moreLayout = root.findViewById(R.id.more_layout);
    // Attached once per row view; the callback gets no row data, so the subclass must know on its
    // own what "more" refers to.
    moreLayout.setOnClickListener(onClickListener);
  }

  @Override
  public void onSetViews() {
    super.onSetViews();
    // The name is capped at the screen width minus 140dp.
    name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
        - ScreenUtils.dp2px(BaseApplication.app, 140));
  }

  @Override
  public void onUpdateViews(AttentionUserBean model, int position) {
    super.onUpdateViews(model, position);
    icon.showUser(model.user);
    name.setText(model.user.getDisplayName());
    ViewUtils.setRightDrawable(name, model.user.isBoy() ? R.drawable.icon_space_boy
        : R.drawable.icon_space_girl);
    // The city shows only when the user's city name is non-empty and its city id is positive.
    if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
      location.setText(model.user.cityName);
      location.setVisibility(View.VISIBLE);
    } else {
      location.setVisibility(View.GONE);
    }
    // Rebuilds the pet strip for this user on every bind; the shared listener below reads the
    // model field, so clicks refer to the current row.
    petList.setup(model.user, onPetItemClickListener);
    // Asked on every bind because rows are recycled; e.g. a subclass that returns true only for
    // position 0 shows the entry on the first row alone.
    if (isShowClickMoreCommon(position)) {
      moreLayout.setVisibility(View.VISIBLE);
    } else {
      moreLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClickItem(AttentionUserBean model, int position) {
  }

  @Override
  public void onLongClickItem(AttentionUserBean model, int position) {
  }

  /**
   * Forwards pet taps and the strip's "more" tap, together with the row's bound model, to the
   * subclass.
   */
  private UserPetListView.OnPetItemClickListener onPetItemClickListener = new UserPetListView.OnPetItemClickListener() {
    @Override
    public void onItemClick(PetBean pet) {
      onClickPet(model, pet);
    }

    @Override
    public void onClickMore() {
      onClickPetMore(model);
    }
  };

  private OnNotFastClickListener onClickListener = new OnNotFastClickListener() {
    @Override
    public void onSafeClickNotFast(View v) {
      onClickMoreCommon();
    }
  };

  abstract public void onClickMoreCommon();

  /**
   * Gets the adapter position and must return whether this row shows the "more common" layout.
   */
  abstract public boolean isShowClickMoreCommon(int postion);

  abstract public void onClickPet(AttentionUserBean model, PetBean pet);

  abstract public void onClickPetMore(AttentionUserBean model);
}
