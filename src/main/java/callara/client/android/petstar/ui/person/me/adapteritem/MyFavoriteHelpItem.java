/*
 * Binds one favorites-list row whose CollectBean carries expert-help content. onBindViews looks up
 * the row's views once, and onUpdateViews fills them for each model and switches between normal
 * and edit mode. In edit mode the checkbox takes the avatar's place and is seeded from isDelete.
 * Toggling the checkbox calls delete or unDelete and then refreshAllCheckedButtonStatus. The
 * selection state and the edit-mode flag live behind the abstract hooks, so a subclass owns them.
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
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.ScreenUtils;

public abstract class MyFavoriteHelpItem extends AdapterItem<CollectBean> {

    public UserAvatarView icon;
    public CheckBox checkBox;
    public TextView title;
    public TextView content;
    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.my_facorite_list_item_expert_help;
    }

    /**
     * Runs once per row view. The title's maximum width is the screen width minus 130dp: on a
     * 1080px-wide screen where 130dp converts to 390px, the title is capped at 690px.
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
    }

    /**
     * Called on every bind, including when a recycled view is bound to a different model. The time
     * is always set, and the rest depends on edit mode and on whether expert-help data is present.
     */
    @Override
    public void onUpdateViews(CollectBean model, int position) {
        super.onUpdateViews(model, position);
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        // The listener is detached before setChecked so that restoring the box for this model does
        // not fire delete or unDelete for it.
        checkBox.setOnCheckedChangeListener(null);
        if (isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the avatar's space, so the row layout does not
            // shift when edit mode toggles.
            icon.setVisibility(View.INVISIBLE);

            if (isDelete(model)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // The listener is reattached only after the checked state is restored, so only user
            // taps reach delete or unDelete.
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }

        // Without expert-help data, only the time and the edit-mode views are updated for this
        // row.
        ExpertHelpBean data = model.getExpertHelpBean();

        if(data != null){
            icon.showUser(model.user);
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
     * Reports whether the model is currently marked for removal. Each edit-mode bind uses this to
     * restore the checkbox.
     */
    public abstract boolean isDelete(CollectBean model);

    public abstract boolean isEditMode();

    public abstract void unDelete(CollectBean model);

    public abstract void delete(CollectBean model);

    public abstract void refreshAllCheckedButtonStatus();

    /**
     * Inside this anonymous class, model cannot see onUpdateViews' parameter and resolves to a
     * field. The listener therefore acts on whatever that field holds when the box is toggled,
     * then asks the subclass to refresh the shared checked-status display.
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
