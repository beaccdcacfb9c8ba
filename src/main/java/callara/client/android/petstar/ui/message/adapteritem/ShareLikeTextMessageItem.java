/*
 * Renders one LikeUserBean row whose liked post is shown as text. onBindViews caches the avatar,
 * nickname, time and content views. onUpdateViews fills them from the liking user and the post on
 * each bind, and attaches click listeners. Avatar taps reach the abstract onClickIcon and content
 * taps reach the abstract onClickDynamic; item clicks and long clicks are no-ops.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class ShareLikeTextMessageItem extends AdapterItem<LikeUserBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_like_list_item_text;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.nickname);
        time = (TextView) view.findViewById(R.id.time);
        content = (TextView) view.findViewById(R.id.content);
        // The nickname's maximum width is the screen width less dp2px(180). For example, 1080 px
        // minus 540 leaves 540 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)- ScreenUtils.dp2px(BaseApplication.app,180));
    }

    @Override
    public void onUpdateViews(LikeUserBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.user;
        if (userBean != null) {
            icon.showUser(userBean);
            // The avatar listener is attached on each bind that has a user, rather than once in
            // onBindViews.
            icon.setOnClickListener(mOnClickListener);
            name.setText(userBean.getDisplayName());
        }
        // The time is always refreshed from createTime, whether or not a user is present.
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        final DynamicBean bean = model.post;
        // With no post, the content text and its click listener are cleared so a recycled row
        // keeps nothing from its previous bind.
        if (bean != null) {
            content.setText(bean.getContent());
            // A fresh listener on each bind captures this bind's model and post, so a tap on the
            // text reports the row as it is now displayed.
            content.setOnClickListener(new OnNotFastClickListener() {

				@Override
                public void onSafeClickNotFast(View v) {
                    onClickDynamic(model, bean);
                }
            });
        } else {
            content.setText("");
            content.setOnClickListener(null);
        }
    }
    /**
     * Attached only to the avatar, so it does not check the clicked view. It reads the inherited
     * model field when the tap occurs.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

		@Override
		public void onSafeClickNotFast(View v) {
			onClickIcon(model);
		}
	};

    @Override
    public void onClickItem(LikeUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(LikeUserBean model, int position) {
    }

    public abstract void onClickIcon(LikeUserBean model);

    /**
     * Invoked with the liked entry and its post when the post text is tapped.
     */
    public abstract void onClickDynamic(LikeUserBean model, DynamicBean bean);
}
