/*
 * Fills a notice row from the user attached to a NoticeModel: display name, avatar, the notice's
 * formatted time, a fixed content string, and the user's city when it is known. onBindViews finds
 * the views once and attaches a tap listener to the avatar only. onUpdateViews then writes into
 * those views, and an avatar tap goes to the abstract onClickIcon.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticeAttentionItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView location;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_attention;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        icon = (UserAvatarView) rootView.findViewById(R.id.icon);
        name = (TextView) rootView.findViewById(R.id.name);
        time = (TextView) rootView.findViewById(R.id.time);
        content = (TextView) rootView.findViewById(R.id.content);
        location = (TextView) rootView.findViewById(R.id.location);

        // Caps the name's width at the screen width minus 200dp, 20dp wider than in the comment
        // row.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200.0F));

        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.getUserBean();
        // Every write sits inside this check, so a notice with no user leaves all five views as
        // they were, time and content included.
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            icon.showUser(userBean);
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
            content.setText(PetStringUtil.getString(R.string.pet_text_816));
            // The city shows only when its name is non-empty and its id is positive; a user with a
            // city name but cityId 0 gets the location view hidden.
            if (!TextUtils.isEmpty(userBean.cityName) && userBean.cityId > 0) {
                location.setText(userBean.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {

    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View clickView) {
            // Only the avatar is registered with this listener, so the reference check keeps other
            // views from calling onClickIcon.
            if (clickView == icon) {
                onClickIcon(model);
            }
        }
    };

    public abstract void onClickIcon(NoticeModel model);
}
