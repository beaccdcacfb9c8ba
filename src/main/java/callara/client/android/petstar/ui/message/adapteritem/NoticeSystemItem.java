/*
 * Renders one NoticeModel row for a system-user notice. onBindViews caches the avatar, name, time,
 * content and optional image views. onUpdateViews then fills them from the model's user and its
 * system-user notice bean. The image is shown only when the bean carries a non-empty URL. Avatar
 * taps reach the abstract onClickIcon through a shared listener; item clicks and long clicks do
 * nothing.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class NoticeSystemItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView content;
    public TextView time;
    public FrescoImageView img;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_system_user;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        time = (TextView) view.findViewById(R.id.time);
        content = (TextView) view.findViewById(R.id.content);
        img = (FrescoImageView) view.findViewById(R.id.img);
        // Caps the name at the screen width less dp2px(200). For example, 1080 px minus a dp2px
        // value of 600 gives 480 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)- ScreenUtils.dp2px(BaseApplication.app,200));
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        final UserBean userBean = model.getUserBean();
        // With no user attached, name, avatar and time are left as the previous bind set them.
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            icon.showUser(userBean);
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }
        NoticeSystemUserBean noticeSystemUserBean = model.getSystemUserNoticeBean();
        if (noticeSystemUserBean != null) {
            // TextUtils.isEmpty is true for both null and "", so either value hides the image.
            // Visibility is set in both branches so that a reused row never shows a stale image.
            if(TextUtils.isEmpty(noticeSystemUserBean.imageUrl)){
                img.setVisibility(View.GONE);
            }else{
                img.setVisibility(View.VISIBLE);
                // ImageDisplayer first turns the raw imageUrl into a 160-size WebP URL.
                // UriUtils.parseUri then converts that URL into the Uri that img loads.
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(noticeSystemUserBean.imageUrl)));
            }
            // The content is shown whenever the bean exists, whether or not an image URL is
            // present, and it passes through Helper.fromHtml first.
            content.setText(Helper.fromHtml(noticeSystemUserBean.content));
        }
    }

    /**
     * Set on the avatar once in onBindViews. It reads the inherited model field when a click
     * happens and hands it to onClickIcon.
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

    public abstract void onClickIcon(NoticeModel model);
}
