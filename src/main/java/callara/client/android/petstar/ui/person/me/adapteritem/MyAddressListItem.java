/*
 * Renders one delivery-address row in a list adapter. onBindViews looks up the row's views once,
 * onSetViews sends the delete, default and edit buttons to one shared click listener, and
 * onUpdateViews fills them from a DeliveryAddressBean. getChoiceAddressId() picks the display
 * mode. A positive id means selection mode: a marker appears on the matching address and only the
 * default address shows a red label. Otherwise the default label becomes a toggle with a yes or no
 * icon. Subclasses supply the three click actions and the chosen id.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MyAddressListItem extends AdapterItem<DeliveryAddressBean> {
  
  public TextView name;
  public TextView phone;
  public TextView address;
  public TextView defaltAddress;
  public TextView deldte;
  public TextView edit;
  private View choiceDefaulIcon;
  
  /**
   * 返回item布局ID
   * @return 布局ID
   */
  @Override
  public int getLayoutResId() {
    return R.layout.activity_my_address_list_item;
  }
  
  /**
   * 绑定视图
   */
  @Override
  public void onBindViews(View root) {
    super.onBindViews(root);
    name = (TextView) root.findViewById(R.id.name);
    phone = (TextView) root.findViewById(R.id.phone);
    address = (TextView) root.findViewById(R.id.address);
    defaltAddress = (TextView) root.findViewById(R.id.default_address);
    deldte = (TextView) root.findViewById(R.id.delete);
    edit = (TextView) root.findViewById(R.id.edit);
    choiceDefaulIcon = root.findViewById(R.id.choice_defaul_icon);
    // Caps the name at screen width minus 200dp. For example, on a 1080px-wide screen where 200dp
    // converts to 600px, the name may be at most 480px wide.
    name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));
  }
  
  /**
   * 设置点击监听
   */
  @Override
  public void onSetViews() {
    super.onSetViews();
    // All three buttons share one listener, which tells them apart by view id.
    deldte.setOnClickListener(mOnClickListener);
    defaltAddress.setOnClickListener(mOnClickListener);
    edit.setOnClickListener(mOnClickListener);
  }

  /**
   * 更新视图
   */
  @Override
  public void onUpdateViews(DeliveryAddressBean model, int position) {
    super.onUpdateViews(model, position);
    name.setText(model.name);
    phone.setText(model.mobile);
    // Area and street address are joined with no separator between them.
    address.setText(model.area + model.address);
    // Only an id above zero enters selection mode; zero or negative ids take the management branch
    // below.
    if(getChoiceAddressId() > 0){
      // The ids are compared as numbers, so the marker shows only on the row whose id equals the
      // chosen one.
      choiceDefaulIcon.setVisibility(model.id == getChoiceAddressId() ? View.VISIBLE : View.GONE);
      // In selection mode a non-default row hides the label completely instead of offering a
      // set-default action.
      defaltAddress.setVisibility(model.isDefaultAddress() ? View.VISIBLE : View.GONE);
      defaltAddress.setText(PetStringUtil.getString(R.string.me_my_address_default));
      defaltAddress.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
    }else{
      // In management mode no row shows the selection marker; each row's label reads either
      // default or set-default.
      choiceDefaulIcon.setVisibility(View.GONE);
      defaltAddress.setText(model.isDefaultAddress() ? PetStringUtil.getString(R.string.me_my_address_default) 
          : PetStringUtil.getString(R.string.me_my_address_set_default));
      if(model.isDefaultAddress()){
        Drawable drawable =  ContextCompat.getDrawable(BaseApplication.app, R.drawable.my_address_defaul_yes);
        // The drawable is set with its intrinsic size on both branches, so a reused row always
        // gets the icon for its current bean.
        defaltAddress.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
      }else{
        Drawable drawable =  ContextCompat.getDrawable(BaseApplication.app, R.drawable.my_address_defaul_no);
        defaltAddress.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
      }
    }
  }
  
  /**
   * item点击时调用
   * @param data data
   * @param position position
   */
  @Override
  public void onClickItem(DeliveryAddressBean data, int position) {
    
  }
  
  /**
   * item长按时调用
   * @param data data
   * @param position position
   */
  @Override
  public void onLongClickItem(DeliveryAddressBean data, int position) {
    
  }

  public abstract void onClickSetDefalt(DeliveryAddressBean data, int position);
  public abstract void onClickDelete(DeliveryAddressBean data, int position);
  public abstract void onClickEdit(DeliveryAddressBean data, int position);
  /**
   * The value returned here is read on every bind to choose between selection and management mode.
   */
  public abstract long getChoiceAddressId();

  /**
   * The handler reads the inherited model and position fields when the click happens, so it acts
   * on whichever bean the row last bound.
   */
  private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

    @Override
    public void onSafeClickNotFast(View view) {
      // When interceptAvatar() returns true the click is dropped. Ids other than the three buttons
      // match no case and do nothing.
      if(!InterceptUtils.interceptAvatar()){
        switch (view.getId()) {
          case R.id.delete:
            onClickDelete(model, position);
            break;
          case R.id.default_address:
            onClickSetDefalt(model, position);
            break;
          case R.id.edit:
            onClickEdit(model, position);
            break;
        }
      }
    }
  };
}
