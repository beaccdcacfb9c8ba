/*
 * Renders one NoticeModel row for a maintenance-style notice. onBindViews looks up the avatar,
 * name, time, content and image views once. onUpdateViews fills them on every bind from the
 * model's user and from its maintain-notice bean. Avatar taps go through one shared listener to
 * the abstract onClickIcon, which a subclass must supply; item clicks and long clicks do nothing
 * here.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticePetNoticeItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView content;
    public TextView time;
    public FrescoImageView img;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_pet_notice;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        time = (TextView) view.findViewById(R.id.time);
        content = (TextView) view.findViewById(R.id.content);
        img = (FrescoImageView) view.findViewById(R.id.img);
        // Limits the name to the screen width minus dp2px(200). For example, on a 1080 px wide
        // screen where dp2px returns 600, the name gets at most 480 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)- ScreenUtils.dp2px(BaseApplication.app,200));
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        final UserBean userBean = model.getUserBean();
        // Name, avatar and time are written only when a user is attached. With no user they keep
        // whatever this view showed at its previous bind.
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            icon.showUser(userBean);
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }
        NoticeMaintainBean noticeMaintainBean = model.getMaintainNoticeBean();
        // When a maintain notice is present, the image is hidden in every case. The notice's
        // content is passed through Helper.fromHtml before it is shown.
        if (noticeMaintainBean != null) {
            img.setVisibility(View.GONE);
            content.setText(Helper.fromHtml(noticeMaintainBean.content));
        }
    }

    /**
     * One listener for each item instance, attached to the avatar in onBindViews. It reads the
     * inherited model field when the click fires, instead of capturing a value when the listener
     * is built.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(final View v) {
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {
    }

    /**
     * Receives the model field as it stands at the moment the avatar is tapped.
     */
    public abstract void onClickIcon(NoticeModel model);
}
