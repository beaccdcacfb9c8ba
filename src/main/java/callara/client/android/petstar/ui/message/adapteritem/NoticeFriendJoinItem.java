/*
 * Fills a friend-join notice row from a NoticeModel: the attached user supplies the name, avatar
 * and time, and an add-friend bean supplies the content text. onBindViews finds the views once and
 * attaches a tap listener to the avatar, and onUpdateViews writes into them for each row. An
 * avatar tap goes to the abstract onClickIcon, which a subclass supplies.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeAddFriendBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticeFriendJoinItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public FrescoImageView img;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_friend_join_youchong;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        icon = (UserAvatarView) rootView.findViewById(R.id.icon);
        name = (TextView) rootView.findViewById(R.id.name);
        time = (TextView) rootView.findViewById(R.id.time);
        content = (TextView) rootView.findViewById(R.id.content);
        img = (FrescoImageView) rootView.findViewById(R.id.img);

        // Limits the name to the screen width minus 200dp so the rest of the row keeps its space.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200.0F));

        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.getUserBean();
        // Without a user, the name, avatar and time keep whatever they showed before.
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            icon.showUser(userBean);
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }
        NoticeAddFriendBean noticeAddFriendBean = model.getAddFriendNoticeBean();
        // This runs after the user block, so when an add-friend bean is present it blanks the name
        // set above, and the content text comes only from the bean. Without a bean, content is not
        // touched.
        if (noticeAddFriendBean != null) {
            name.setText("");
            content.setText(noticeAddFriendBean.content);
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
            if (clickView == icon) {
                onClickIcon(model);
            }
        }
    };

    /**
     * Subclasses decide what tapping the avatar does with the notice.
     */
    public abstract void onClickIcon(NoticeModel model);
}
