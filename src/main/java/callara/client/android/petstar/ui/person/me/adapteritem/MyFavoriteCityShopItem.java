/*
 * Renders one favorited city shop in a collection list. onUpdateViews shows the collect time and,
 * as in the other favorite rows, swaps the avatar for a checkbox in edit mode. It then fills the
 * card from the BusinessInfoBean. The avatar slot always shows a fixed city-service drawable, the
 * image uses the shop icon or a fallback resource, the title is a fixed string and the content is
 * the shop name. Checkbox changes call delete or unDelete and then refreshAllCheckedButtonStatus
 * on the subclass.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.FrescoUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteCityShopItem extends AdapterItem<CollectBean> {
  
  public TextView time;
  public UserAvatarView icon;
  public CheckBox checkBox;
  public TextView title;
  public TextView content;
  public FrescoImageView image;
  
  /**
   * 返回item布局ID
   * @return 布局ID
   */
  @Override
  public int getLayoutResId() {
    return R.layout.my_facorite_list_item_shop;
  }
  
  /**
   * 绑定视图
   */
  @Override
  public void onBindViews(View root) {
    super.onBindViews(root);
    icon = (UserAvatarView) root.findViewById(R.id.icon);
    checkBox = (CheckBox) root.findViewById(R.id.check);
    title = (TextView) root.findViewById(R.id.title);
    content = (TextView) root.findViewById(R.id.content);
    time = (TextView) root.findViewById(R.id.time);
    // Limits the title to screen width minus 130dp, converted with dp2px.
    title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
    image = (FrescoImageView) root.findViewById(R.id.image);
  }

  /**
   * 更新视图
   */
  @Override
  public void onUpdateViews(CollectBean model, int position) {
    super.onUpdateViews(model, position);
    time.setText(PetTimeUtils.timeFormat(model.createTime));
    // The old listener is removed so that setting the restored checked state cannot trigger delete
    // or unDelete.
    checkBox.setOnCheckedChangeListener(null);
    if(isEditMode()){
      checkBox.setVisibility(View.VISIBLE);
      // INVISIBLE keeps the avatar's space, so the row's layout is the same in both modes.
      icon.setVisibility(View.INVISIBLE);
      if(isDelete(model)){
        checkBox.setChecked(true);
      }else{
        checkBox.setChecked(false);
      }
      // Only edit mode gets a live listener; in normal mode the checkbox is hidden.
      checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }else{
      checkBox.setVisibility(View.INVISIBLE);
      icon.setVisibility(View.VISIBLE);
    }

    BusinessInfoBean item = model.getBusinessInfoBean();
    // When there is no business info, the icon, image, title and content are left unchanged.
    if(item != null){
      // Every shop row shows the same resource drawable in the avatar slot instead of a user's
      // picture.
      icon.showIcon(FrescoUtils.getUriFromRes(R.drawable.card_city_service));
      // An empty or null icon string falls back to a local default shop image instead of loading a
      // remote URL.
      if(!TextUtils.isEmpty(item.icon)){
        image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(item.icon)));
      }else{
        image.setImageURI(UriUtils.newWithResourceId(R.drawable.ic_shop_fail_default));
      }
      // The title is a fixed string resource for every shop; the shop's own name goes into the
      // content line.
      title.setText(PetStringUtil.getString(R.string.pet_text_1193));
      content.setText(item.name);
    }
  }
  
  /**
   * item点击时调用
   * @param data data
   * @param position position
   */
  @Override
  public void onClickItem(CollectBean data, int position) {
    
  }
  
  /**
   * item长按时调用
   * @param data data
   * @param position position
   */
  @Override
  public void onLongClickItem(CollectBean data, int position) {
    
  }

  public abstract boolean isEditMode();
  public abstract boolean isDelete(CollectBean data);
  public abstract void delete(CollectBean data);
  public abstract void unDelete(CollectBean data);
  public abstract void refreshAllCheckedButtonStatus();

  /**
   * The callbacks receive the bean the row currently shows, read from the inherited model field.
   */
  private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
      if (checked) {
        delete(model);
      } else {
        unDelete(model);
      }
      refreshAllCheckedButtonStatus();
    }
  };
}
