/*
 * Binds one pet row in a list: avatar, name with a sex icon, age, a breed tag, and a right-hand
 * icon. Subclasses pick the selection mode through the four abstract methods. In single-choice
 * mode only the pet whose id equals getChooseOneDefault gets a check mark. In multi-choice mode
 * each pet in getChooseMorePets gets one. With neither mode the icon shows a plain pointer on
 * every row. onBindViews looks up the views once, and onUpdateViews sets every field on each bind.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public abstract class PetItem extends AdapterItem<PetBean> {

    public FrescoImageView icon;
    public TextView name;
    public RoundLetterView type;
    public TextView age;
    public ImageView rightIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.pet_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (FrescoImageView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.nickname);
        age = (TextView) view.findViewById(R.id.age);
        type = (RoundLetterView) view.findViewById(R.id.type);

        rightIcon = (ImageView) view.findViewById(R.id.right_point_icon);
        // Caps the name at the screen width minus 140 dp, so a long name cannot push the sex icon
        // and the right-hand icon off the row.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri());
        name.setText(model.name);
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        age.setText(PetTimeUtils.getPetAge(model.birthday));
        // The breed tag is filled when a breed exists and cleared otherwise, because rows are
        // recycled.
        if (model.breed != null) {
            type.setTitleText(model.breed.name);
            type.setBackgroundColor(Helper.parseColor(model.breed.color, 0));
            type.setTitleColor(Helper.parseColor(model.breed.color, 0));
        } else {
            type.setTitleText("");
            type.setBackgroundColor(0);
            type.setTitleColor(0);
        }

        // Each branch sets visibility explicitly, because a recycled row may still show the icon
        // state of a different pet.
        if (isChooseOne()) {
            if (getChooseOneDefault() == model.id) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setBackgroundResource(R.drawable.space_gender_check_light);
            } else {
                rightIcon.setVisibility(View.GONE);
            }
        } else if (isChooseMore()) {
            if (isContainChooseId(model.id)) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setBackgroundResource(R.drawable.space_gender_check_light);
            } else {
                rightIcon.setVisibility(View.GONE);
            }
        } else {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setBackgroundResource(R.drawable.icon_point_newpaget);
        }
    }

    /**
     * Linear scan by id that stops at the first match; a null or empty chosen list always gives
     * false.
     */
    public boolean isContainChooseId(long id) {
        boolean isContain = false;
        List<PetBean> choosePets = getChooseMorePets();
        if (choosePets != null && !choosePets.isEmpty()) {
            for (PetBean petBean : choosePets) {
                if (id == petBean.id) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    @Override
    public void onClickItem(PetBean model, int position) {
    }

    @Override
    public void onLongClickItem(PetBean model, int position) {
    }

    public abstract boolean isChooseOne();

    public abstract long getChooseOneDefault();

    public abstract boolean isChooseMore();

    public abstract List<PetBean> getChooseMorePets();
}
