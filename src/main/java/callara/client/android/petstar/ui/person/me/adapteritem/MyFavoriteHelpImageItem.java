/*
 * Renders one favorited expert-help question that has images, in a collection list. onUpdateViews
 * shows the collect time and switches between the avatar and a checkbox by edit mode. It then
 * fills the asker's avatar and name, the first image and the question title from the
 * ExpertHelpBean. Checkbox changes call delete or unDelete and then refreshAllCheckedButtonStatus
 * on the subclass.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteHelpImageItem extends AdapterItem<CollectBean> {
  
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
    return R.layout.my_facorite_list_item_expert_image_help;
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
    // The title can be no wider than the screen width minus 130dp.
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
    // Detaching first keeps setChecked from firing delete or unDelete with the newly bound bean.
    checkBox.setOnCheckedChangeListener(null);
    if(isEditMode()){
      checkBox.setVisibility(View.VISIBLE);
      // The avatar is hidden with INVISIBLE so its space stays and the text does not move.
      icon.setVisibility(View.INVISIBLE);
      if(isDelete(model)){
        checkBox.setChecked(true);
      }else{
        checkBox.setChecked(false);
      }
      // The listener is restored only in edit mode, after the checked state is set.
      checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }else{
      checkBox.setVisibility(View.INVISIBLE);
      icon.setVisibility(View.VISIBLE);
    }

    ExpertHelpBean expertHelpBean = model.getExpertHelpBean();
    // Without an expert-help bean, only the time and the checkbox or avatar state change on this
    // bind.
    if(expertHelpBean != null){
      // Avatar and title are set only when a user is present; otherwise this bind does not touch
      // them.
      if(model.user != null){
        icon.showUser(model.user);
        title.setText(model.user.getDisplayName());
      }
      if(expertHelpBean.hasImage()){
        // Only the first URL of imageUrls is used, converted to a 160 WebP URL by ImageDisplayer.
        image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(expertHelpBean.imageUrls.get(0))));
      }
      // The content line shows the help bean's title field.
      content.setText(expertHelpBean.title);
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
   * Reads the inherited model field at callback time, so the change applies to the bean this row
   * currently shows.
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
