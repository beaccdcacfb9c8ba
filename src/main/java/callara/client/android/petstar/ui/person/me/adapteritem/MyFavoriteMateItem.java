/*
 * Binds one favorites-list row whose CollectBean carries a mate detail, showing the poster's
 * avatar and name, the first image as a 160 WebP thumbnail, and the text content. onBindViews
 * resolves the views once, and onUpdateViews refreshes them per model. Edit mode swaps the avatar
 * for a checkbox whose state comes from isDelete. A checkbox change goes through delete or
 * unDelete and then refreshAllCheckedButtonStatus, so the subclass keeps the selection set and
 * decides when edit mode is on.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteMateItem extends AdapterItem<CollectBean> {
    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public FrescoImageView image;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_mate;
    }

    /**
     * Runs once per row view. It caps the title at screen width minus 130dp; for example, a 1080px
     * screen where 130dp is 390px gives 690px. It also resolves the thumbnail view.
     */
    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        icon = (UserAvatarView) rootView.findViewById(R.id.icon);
        checkBox = (CheckBox) rootView.findViewById(R.id.check);
        title = (TextView) rootView.findViewById(R.id.title);
        content = (TextView) rootView.findViewById(R.id.content);
        time = (TextView) rootView.findViewById(R.id.time);

        //根据屏幕宽度动态计算title的最大宽度
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130));

        image = (FrescoImageView) rootView.findViewById(R.id.image);
    }

    /**
     * Re-run on each bind of a possibly recycled view. Every branch below sets its views
     * explicitly rather than relying on earlier state.
     */
    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // Clearing the listener first stops the following setChecked from calling delete or
        // unDelete with stale or current data.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // The avatar is hidden but keeps its layout space while the checkbox is shown.
            icon.setVisibility(View.INVISIBLE);

            if (isDelete(model)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // The listener is restored last, so only later user changes reach the subclass.
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }

        // When this is null, the avatar, title, image and content are not touched; only time and
        // edit-mode state change.
        MateDetailBean data = model.getMateDetailBean();

        if (data != null) {
            icon.showUser(model.user);
            // model.user may be null, which leaves the title empty.
            title.setText(model.user != null ? model.user.getDisplayName() : "");

            // Only the first image is shown; with no images the view is cleared so the
            // placeholder shows.
            if (data.imageUrls != null && data.imageUrls.size() > 0) {
                // The URL is converted to a 160 WebP variant before parsing. For example,
                // imageUrls of size 3 shows only element 0.
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.imageUrls.get(0))));
            } else {
                image.setImageURI((Uri) null);
            }

            content.setText(data.content);
        }
    }

    @Override
    public void onClickItem(CollectBean model, int position) {

    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {

    }

    /**
     * Supplies the checked state for each edit-mode bind.
     */
    public abstract boolean isDelete(CollectBean model);

    public abstract boolean isEditMode();

    public abstract void unDelete(CollectBean model);

    public abstract void delete(CollectBean model);

    public abstract void refreshAllCheckedButtonStatus();

    /**
     * Here model is a field rather than the onUpdateViews parameter. Checking marks the model for
     * deletion and unchecking unmarks it, and either way the subclass then refreshes its aggregate
     * checked-state controls.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                delete(model);
            } else {
                unDelete(model);
            }
            refreshAllCheckedButtonStatus();
        }
    };
}
