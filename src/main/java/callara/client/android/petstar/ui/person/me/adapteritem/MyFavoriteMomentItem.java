/*
 * Binds one favorites-list row whose CollectBean carries a moment post. The row's media area
 * depends on the post type: hidden for text, a thumbnail for image, and a thumbnail plus a video
 * badge for video. onBindViews resolves the views once, and onUpdateViews refreshes them per
 * model. Edit mode swaps the avatar for a checkbox seeded from isDelete. Toggling the checkbox
 * calls delete or unDelete, then refreshAllCheckedButtonStatus, leaving the selection state to the
 * subclass.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteMomentItem extends AdapterItem<CollectBean> {
    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public FrescoImageView image;
    public View imageLayout;
    public ImageView videoFlag;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_moment_post;
    }

    /**
     * Runs once per row view. It caps the title at screen width minus 130dp (a 1080px screen with
     * 130dp at 390px leaves 690px) and resolves the media views.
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
        // videoFlag is the badge layered with the thumbnail inside img_layout.
        videoFlag = (ImageView) rootView.findViewById(R.id.video_flag);
        imageLayout = rootView.findViewById(R.id.img_layout);
    }

    /**
     * Runs on every bind. Time and edit mode are always refreshed, and everything from the title
     * onward only when the moment data is present.
     */
    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // The listener is dropped before setChecked so restoring this model's state does not call
        // delete or unDelete.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the avatar's slot so the row does not reflow when entering edit
            // mode.
            icon.setVisibility(View.INVISIBLE);

            if (isDelete(model)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Only user changes after this point reach the listener.
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }

        MomentPostBean data = model.getMomentPostBean();

        if (data != null) {
            title.setText(model.user != null ? model.user.getDisplayName() : "");
            content.setText(data.content);

            // The type checks run in order text, image, video, and the first match decides the
            // media area.
            if (data.isText()) {
                // Text posts drop the whole media block, and GONE also gives its space back to the
                // layout.
                imageLayout.setVisibility(View.GONE);
            } else if (data.isImage()) {
                imageLayout.setVisibility(View.VISIBLE);
                videoFlag.setVisibility(View.GONE);
                // Only the first image is used, as a 160 WebP thumbnail. Uri.EMPTY clears the view
                // when the post has none.
                if(data.hasImage()){
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.getImages().get(0).image)));
                }else{
                    image.setImageURI(Uri.EMPTY);
                }
            } else if (data.isVideo()) {
                imageLayout.setVisibility(View.VISIBLE);
                // Video posts reuse the first image as the cover and show the badge on top.
                videoFlag.setVisibility(View.VISIBLE);
                if(data.hasImage()){
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.getImages().get(0).image)));
                }else{
                    image.setImageURI(Uri.EMPTY);
                }

            }

            // The avatar is set after the media so that every branch above ends with the same
            // avatar update. A null user is passed through unchanged.
            icon.showUser(model.user != null ? model.user : null);
        }
    }

    @Override
    public void onClickItem(CollectBean model, int position) {

    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {

    }

    /**
     * Gives the checked state that each edit-mode bind restores.
     */
    public abstract boolean isDelete(CollectBean model);

    public abstract boolean isEditMode();

    public abstract void unDelete(CollectBean model);

    public abstract void delete(CollectBean model);

    public abstract void refreshAllCheckedButtonStatus();

    /**
     * Here model resolves to a field, not the onUpdateViews parameter. The listener marks or
     * unmarks that model and then has the subclass refresh its overall checked-state controls.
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
