/*
 * Renders one user as a list row with an avatar, display name and a follow button, and passes taps
 * on the avatar or the button to subclass callbacks. The UserBean given to the constructor is the
 * only data source: bind reads it to fill the holder's views, getData returns it, and one shared
 * click listener hands it to onClickUser or onClickAttention depending on which view id was
 * tapped.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class DynamicStarModel extends YCEpoxyModelWithHolder<DynamicStarModel.StarHolder> implements IYCModel<UserBean> {

    /**
     * Set in the constructor and never reassigned here, so every bind and every click on this
     * model uses the same user.
     */
    private UserBean mUserBean;

    public DynamicStarModel(UserBean userBean) {
        this.mUserBean = userBean;
    }

    /**
     * One listener instance serves both clickable views by switching on the tapped view's id; any
     * other id does nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.view_user_head:
                    onClickUser(mUserBean);
                    break;
                case R.id.attention:
                    onClickAttention(mUserBean);
                    break;
            }
        }
    };

    @Override
    protected StarHolder createNewHolder() {
        return new StarHolder();
    }

    @Override
    public void bind(StarHolder holder) {
        super.bind(holder);
        holder.userAvatarViews.setOnClickListener(mOnClickListener);
        holder.userAvatarViews.showUser(mUserBean);
        holder.petstarTextViews.setText(mUserBean.getDisplayName());
        // Runs on every bind, so a recycled row cannot keep the follow styling of the user it
        // showed before.
        updateAttention(holder.attentionTv, mUserBean);
        holder.attentionTv.setOnClickListener(mOnClickListener);
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public UserBean getData() {
        return mUserBean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.model_recommend_star;
    }

    public abstract void onClickUser(UserBean userBean);

    public abstract void onClickAttention(UserBean userBean);

    /**
     * Views are looked up once per holder, so bind only has to set their content.
     */
    class StarHolder extends YCEpoxyHolder {
        private UserAvatarView userAvatarViews;
        private PetstarTextView petstarTextViews;
        private TextView attentionTv;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            userAvatarViews = (UserAvatarView) itemView.findViewById(R.id.view_user_head);
            petstarTextViews = (PetstarTextView) itemView.findViewById(R.id.tv_name);
            attentionTv = (TextView) itemView.findViewById(R.id.attention);
        }
    }

    /**
     * Picks one of two looks from the user's flags. Followed, friend or specially followed users
     * get the grey background with pet_text_346, and anyone else gets white text on the other
     * background with pet_text_300. Both branches set text, background and text color, so the
     * result never depends on the view's previous state.
     */
    private void updateAttention(TextView attentionTextView, UserBean userBean) {
        if (userBean.isAttentionOrFriend() || userBean.isSpecialAttention()) {
            attentionTextView.setText(R.string.pet_text_346);
            attentionTextView.setBackgroundResource(R.drawable.corners_f9f9f9_16_background);
            attentionTextView.setTextColor(attentionTextView.getContext().getResources().getColor(R.color.cccccc));
        } else {
            attentionTextView.setTextColor(attentionTextView.getContext().getResources().getColor(R.color.white));
            attentionTextView.setBackgroundResource(R.drawable.corners_92b9e5_10);
            attentionTextView.setText(R.string.pet_text_300);
        }
    }
}
