/*
 * Binds one favorites-list row whose CollectBean carries a raise article, showing a plain icon,
 * the article's title as content, its image as a 160 WebP thumbnail, and the collect time. It has
 * no title view and no user avatar. onBindViews resolves views once and onUpdateViews refreshes
 * them per model. Edit mode shows a checkbox in the icon's place, seeded from isDelete. Toggling
 * it calls delete or unDelete, then refreshAllCheckedButtonStatus, with the selection kept by the
 * subclass.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteRaiseItem extends AdapterItem<CollectBean> {

    /**
     * A plain ImageView whose image comes from the layout; this class only toggles its visibility.
     */
    public ImageView icon;
    public CheckBox checkBox;
    public TextView content;
    public TextView time;
    public FrescoImageView image;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_raise;
    }

    /**
     * Runs once per row view. Unlike the other favorite rows, there is no title to cap in width
     * here.
     */
    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        icon = (ImageView) rootView.findViewById(R.id.icon);
        checkBox = (CheckBox) rootView.findViewById(R.id.check);
        content = (TextView) rootView.findViewById(R.id.content);
        time = (TextView) rootView.findViewById(R.id.time);

        image = (FrescoImageView) rootView.findViewById(R.id.image);
    }

    /**
     * Runs on every bind. Time and edit-mode state are always set, and the article views only when
     * article data exists.
     */
    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // Detaching first keeps the setChecked calls below from invoking delete or unDelete.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // The icon stays in the layout while hidden, so switching modes does not move the
            // other views.
            icon.setVisibility(View.INVISIBLE);

            if (isDelete(model)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Reattached once the state is restored, so only user toggles reach the subclass.
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }

        RaiseArticleBean data = model.getRaiseArticleBean();

        if (data != null) {
            // The thumbnail is loaded only for a non-empty URL, after conversion to the 160 WebP
            // form.
            if (!TextUtils.isEmpty(data.image)) {
                image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(data.image)));
            }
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
     * Supplies the checked state restored on each edit-mode bind.
     */
    public abstract boolean isDelete(CollectBean model);

    public abstract boolean isEditMode();

    public abstract void unDelete(CollectBean model);

    public abstract void delete(CollectBean model);

    public abstract void refreshAllCheckedButtonStatus();

    /**
     * model resolves to a field, not the onUpdateViews parameter. After marking or unmarking it,
     * the subclass refreshes its overall checked-state display.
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
