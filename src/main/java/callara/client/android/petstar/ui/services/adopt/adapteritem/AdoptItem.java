/*
 * Binds one adoption post to a list row: pet photo, age with a gender icon, a colored breed tag,
 * post text, creation time and a status badge. Subclasses implement showDistance, which
 * onUpdateViews calls for every row after the other fields are filled.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;

public abstract class AdoptItem extends AdapterItem<AdoptInfoBean> {
    public FrescoImageView icon;
    public TextView age;
    public RoundLetterView type;
    public PetstarTextView mContent;
    public TextView mState;

    public ImageView statusIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.adopt_pet_item;
    }


    @Override
    public void onClickItem(AdoptInfoBean model, int position) {

    }

    @Override
    public void onLongClickItem(AdoptInfoBean model, int position) {

    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        icon = (FrescoImageView) itemView.findViewById(R.id.icon);
        age = (TextView) itemView.findViewById(R.id.age);
        type = (RoundLetterView) itemView.findViewById(R.id.type);
        mContent = (PetstarTextView) itemView.findViewById(R.id.content_tv);
        mState = (TextView) itemView.findViewById(R.id.state_tv);
        statusIcon = (ImageView)itemView.findViewById(R.id.status_icon);
        // The badge drawable is set once per view at bind time; onUpdateViews only toggles its
        // visibility.
        statusIcon.setBackgroundResource(R.drawable.adopted_status_icon);
    }


    @Override
    public void onUpdateViews(AdoptInfoBean item, int position) {
        super.onUpdateViews(item, position);
        icon.setImageURI(item.adoptInfo.getDisplayImageUri());
        age.setText(PetTimeUtils.getPetAge(item.adoptInfo.age));
        // Only gender 1 gets the boy icon; any other value, such as 0 or 2, gets the girl icon.
        ViewUtils.setLeftDrawable(age, item.adoptInfo.gender == 1 ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

        // Without a breed the tag is hidden so a recycled row doesn't keep the previous breed.
        if (item.adoptInfo.breed != null) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(item.adoptInfo.breed.name);
            // The same breed color string, with R.color.vi passed to Helper.parseColor as the
            // second argument, sets both the tag background and its title color.
            type.setBackgroundColor(Helper.parseColor(item.adoptInfo.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            type.setTitleColor(Helper.parseColor(item.adoptInfo.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        } else {
            type.setVisibility(View.GONE);
        }
        mContent.setText(item.adoptInfo.content);

        // A zero or negative createTime leaves the state text unchanged.
        if (item.adoptInfo.createTime > 0) {
            mState.setText(PetTimeUtils.timeFormat(item.adoptInfo.createTime));
        }

        showDistance(item, position);


        // Only status 4 shows the badge; every other status hides it, so a recycled row doesn't
        // keep it.
        if(item.adoptInfo.status == 4){
            statusIcon.setVisibility(View.VISIBLE);
        }else{
            statusIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Called at the end of each onUpdateViews with the same item and position, letting the
     * subclass finish the row.
     */
    public abstract void showDistance(AdoptInfoBean item, int position);
}
