/*
 * Renders one favorited adoption post in a collection list. onUpdateViews first shows the collect
 * time. In edit mode it swaps the avatar for a checkbox whose state comes from isDelete, then
 * fills the user, first image and text from the AdoptDetailBean. Checking or unchecking calls
 * delete or unDelete for the bound bean, followed by refreshAllCheckedButtonStatus. The subclass
 * therefore owns the set of marked items and any select-all control.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteAdoptItem extends AdapterItem<CollectBean> {
  
  public TextView time;
  public UserAvatarView icon;
  public CheckBox checkBox;
  public TextView title;
  public TextView content;
  public FrescoImageView image;
  public ImageView play;
  
  /**
   * 返回item布局ID
   * @return 布局ID
   */
  @Override
  public int getLayoutResId() {
    return R.layout.my_facorite_list_item_adopt;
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
    // Title width is the screen width minus 130dp, converted with dp2px.
    title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
    image = (FrescoImageView) root.findViewById(R.id.image);
    play = (ImageView)root.findViewById(R.id.video_flag);
  }

  /**
   * 更新视图
   */
  @Override
  public void onUpdateViews(CollectBean model, int position) {
    super.onUpdateViews(model, position);
    time.setText(PetTimeUtils.timeFormat(model.createTime));
    // The listener is detached before setChecked, so restoring a recycled row's state cannot call
    // delete or unDelete for the newly bound bean.
    checkBox.setOnCheckedChangeListener(null);
    if(isEditMode()){
      checkBox.setVisibility(View.VISIBLE);
      // INVISIBLE rather than GONE keeps the avatar's space, so the row layout does not shift when
      // edit mode toggles.
      icon.setVisibility(View.INVISIBLE);
      if(isDelete(model)){
        checkBox.setChecked(true);
      }else{
        checkBox.setChecked(false);
      }
      // The listener is reattached only in edit mode; outside it the checkbox is hidden and has no
      // listener.
      checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }else{
      checkBox.setVisibility(View.INVISIBLE);
      icon.setVisibility(View.VISIBLE);
    }

    AdoptDetailBean adoptDetailBean = model.getAdoptDetailBean();
    // Without an adoption detail, only the time and the checkbox or avatar state are updated on
    // this bind.
    if(adoptDetailBean != null){
      icon.showUser(model.user);
      // In this branch model.user may be null, which leaves the title empty.
      title.setText(model.user != null ? model.user.getDisplayName() : "");
      if(adoptDetailBean.hasImage()){
        // Only the first entry of imageUrls is shown, converted to a 160 WebP URL by
        // ImageDisplayer.
        image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(adoptDetailBean.imageUrls.get(0))));
        // The play badge is only changed inside the has-image branch.
        if(adoptDetailBean.isVideo()){
          play.setVisibility(View.VISIBLE);
        }else{
          play.setVisibility(View.GONE);
        }
      }else{
        // Uri.EMPTY clears whatever image a reused row was showing.
        image.setImageURI(Uri.EMPTY);
      }
      content.setText(adoptDetailBean.content);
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
   * Reads the inherited model field when the checkbox changes, so the callbacks receive the bean
   * this row currently shows.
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
  };;
}
