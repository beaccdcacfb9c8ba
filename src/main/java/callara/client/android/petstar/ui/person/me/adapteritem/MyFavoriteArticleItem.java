/*
 * Renders one favorited article in a collection list. onUpdateViews shows the collect time and
 * switches between the avatar and a checkbox by edit mode. It then fills the author name, article
 * title, summary and first image from the MomentPostBean's article. Checkbox changes go to delete
 * or unDelete and then refreshAllCheckedButtonStatus, which the subclass implements along with
 * isEditMode and isDelete.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteArticleItem extends AdapterItem<CollectBean> {
  
  public TextView time;
  public UserAvatarView icon;
  public CheckBox checkBox;
  public TextView title;
  public TextView name;
  public TextView content;
  public FrescoImageView image;

  @Override
  public int getLayoutResId() {
    return R.layout.my_facorite_list_item_article;
  }

  @Override
  public void onBindViews(View root) {
    super.onBindViews(root);
    icon = (UserAvatarView) root.findViewById(R.id.icon);
    checkBox = (CheckBox) root.findViewById(R.id.check);
    title = (TextView) root.findViewById(R.id.title);
    name = (TextView) root.findViewById(R.id.name);
    content = (TextView) root.findViewById(R.id.content);
    time = (TextView) root.findViewById(R.id.time);
    title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));
    image = (FrescoImageView) root.findViewById(R.id.image);
  }

  @Override
  public void onUpdateViews(CollectBean model, int position) {
    super.onUpdateViews(model, position);
    time.setText(PetTimeUtils.timeFormat(model.createTime));
    // Clearing the listener first stops setChecked below from firing delete or unDelete while a
    // reused row is being rebound.
    checkBox.setOnCheckedChangeListener(null);
    if(isEditMode()){
      checkBox.setVisibility(View.VISIBLE);
      // The avatar is made invisible, not gone, so it still takes space while the checkbox shows.
      icon.setVisibility(View.INVISIBLE);
      if(isDelete(model)){
        checkBox.setChecked(true);
      }else{
        checkBox.setChecked(false);        
      }
      // Attached only after the checked state is restored, so only user taps reach the callbacks.
      checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }else{
      checkBox.setVisibility(View.INVISIBLE);
      icon.setVisibility(View.VISIBLE);
    }

    MomentPostBean momentPostBean = model.getMomentPostBean();
    // Both the post and its article must exist; otherwise the name, title, content, image and
    // avatar are not touched on this bind.
    if(momentPostBean != null && momentPostBean.getArticleBean() != null){
      // A missing user shows an empty name rather than failing.
      name.setText(model.user != null ? model.user.getDisplayName() : "");
      title.setText(momentPostBean.getArticleBean().title);
      content.setText(momentPostBean.getArticleBean().summary);
      // An image is shown only when the post is an image post and has at least one image; the
      // first one's image field is used.
      if(momentPostBean.isImage() && momentPostBean.hasImage()){
        ImageUrlBean imageUrlBean = momentPostBean.getImages().get(0);
        image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(imageUrlBean.image)));
      }else{
        // Uri.EMPTY clears the previous image of a recycled row.
        image.setImageURI(Uri.EMPTY);
      }
      // The ternary yields model.user in both cases, so showUser receives null when there is no
      // user.
      icon.showUser(model.user != null ? model.user : null);
    }
  }

  @Override
  public void onClickItem(CollectBean data, int position) {
    
  }

  @Override
  public void onLongClickItem(CollectBean data, int position) {
    
  }

  public abstract boolean isEditMode();

  public abstract boolean isDelete(CollectBean data);

  public abstract void delete(CollectBean data);

  public abstract void unDelete(CollectBean data);
 
  public abstract void refreshAllCheckedButtonStatus();

  /**
   * Uses the inherited model field at callback time, so the bean passed is the one currently
   * bound.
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
