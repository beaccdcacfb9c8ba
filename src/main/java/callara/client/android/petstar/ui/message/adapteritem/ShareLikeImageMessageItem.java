/*
 * Renders one LikeUserBean row whose liked post is shown as a thumbnail. onBindViews caches the
 * avatar, nickname, time, thumbnail and video badge. onUpdateViews fills them from the liking user
 * and from the post, and wires the click listeners on each bind. Avatar taps go to the abstract
 * onClickIcon and thumbnail taps go to the abstract onClickDynamic; item clicks and long clicks do
 * nothing.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class ShareLikeImageMessageItem extends AdapterItem<LikeUserBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public FrescoImageView img;
    public ImageView videoFlag;

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_like_list_item_image;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.nickname);
        time = (TextView) view.findViewById(R.id.time);
        // The width reserve here is dp2px(180), smaller than in the notice rows. With a 1080 px
        // screen and a dp2px result of 540, the nickname may use 540 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)- ScreenUtils.dp2px(BaseApplication.app,180));
        img = (FrescoImageView) view.findViewById(R.id.img);
        videoFlag = (ImageView) view.findViewById(R.id.video_flag);
    }

    @Override
    public void onUpdateViews(LikeUserBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.user;
        if (userBean != null) {
            icon.showUser(userBean);
			// The avatar listener is attached during update, and only when a user exists, not once
			// in onBindViews.
			icon.setOnClickListener(mOnClickListener);
            name.setText(userBean.getDisplayName());
        }
        // The time is written on every bind from createTime, even when there is no user.
        time.setText(PetTimeUtils.timeFormat(model.createTime));
        final DynamicBean bean = model.post;
        if (bean != null) {
            // Only the first entry of the post's image list is loaded. Its image URL goes through
            // ImageDisplayer's 160 WebP form and is then parsed into a Uri.
            img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPWh160PicUrl(bean.getImages().get(0).image)));
            // content type 3 marks a video post
            videoFlag.setVisibility(bean.getContentType() == 3?View.VISIBLE:View.GONE);
            // A new listener is created on each bind and captures that bind's model and post. A
            // tap therefore reports the row exactly as it is currently shown.
            img.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    onClickDynamic(model, bean);
                }
            });
        }
    }

	/**
	 * It does not check which view was clicked, because it is attached only to the avatar. It
	 * reads the inherited model field at click time.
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
     * Receives the liked entry together with its post when the thumbnail is tapped.
     */
    public abstract void onClickDynamic(LikeUserBean model, DynamicBean bean);
}
