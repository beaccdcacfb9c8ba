/*
 * Binds one favorites-list row whose CollectBean carries a news item. It shows the poster's avatar
 * and name, the item's title as the row content, and the item's image as a 160 WebP thumbnail.
 * onBindViews resolves views once, and onUpdateViews refreshes them per model. Edit mode shows a
 * checkbox seeded from isDelete in place of the avatar. Toggling it calls delete or unDelete,
 * followed by refreshAllCheckedButtonStatus, so the subclass holds the selection set.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteNewsItem extends AdapterItem<CollectBean> {
    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;
    public FrescoImageView image;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_news;
    }

    /**
     * Runs once per row view. The title's cap is screen width minus 130dp, for instance 690px on a
     * 1080px screen where 130dp is 390px.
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
     * Runs on every bind of a possibly reused view. Time and edit-mode views are always refreshed,
     * and content views only when news data is present.
     */
    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // Detached so that the setChecked calls below do not reach delete or unDelete.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // The avatar keeps its space while hidden, so the checkbox swaps in without the row
            // reflowing.
            icon.setVisibility(View.INVISIBLE);

            if (isDelete(model)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Reattached after the state is restored; from here only user toggles trigger the
            // callbacks.
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }

        // The row content is taken from the news data's title field, while the row title is the
        // user's display name.
        NewsInfoBean data = model.getNewsInfoBean();

        if(data != null){
            icon.showUser(model.user);

            // An image is loaded only when the news item has a non-empty URL, which is first
            // converted to its 160 WebP form.
            if (!TextUtils.isEmpty(data.image)) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.image)));
            }

            // Shows an empty title when model.user is null.
            title.setText(model.user != null ? model.user.getDisplayName() : "");
            content.setText(data.title);
        }

    }

    @Override
    public void onClickItem(CollectBean model, int position) {

    }

    @Override
    public void onLongClickItem(CollectBean model, int position) {

    }

    /**
     * Tells each edit-mode bind whether to show the box as checked.
     */
    public abstract boolean isDelete(CollectBean model);

    public abstract boolean isEditMode();

    public abstract void unDelete(CollectBean model);

    public abstract void delete(CollectBean model);

    public abstract void refreshAllCheckedButtonStatus();

    /**
     * model resolves to a field, not the onUpdateViews parameter. Checking calls delete,
     * unchecking calls unDelete, and both end with the subclass refreshing its summary checkbox
     * state.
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
