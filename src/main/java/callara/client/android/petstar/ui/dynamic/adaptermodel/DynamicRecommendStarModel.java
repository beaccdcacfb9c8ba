/*
 * Shows a full-width row of up to four recommended users, each slot with an avatar, a name and a
 * follow-state button. Each bound slot stores its UserBean as the tag on the avatar and the
 * button. One shared listener reads that tag and calls onClickUser or onClickAttention depending
 * on which view was clicked. A separate "more" view calls onClickMoreStar. needPayload is false,
 * so updates always go through the full bind.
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

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicRecommendStarModel extends YCEpoxyModelWithHolder<DynamicRecommendStarModel.RecommendUserHolder> implements IYCModel<List<UserBean>> {
    /**
     * Never null: both the constructor and setData ignore a null list. The constructor keeps the
     * caller's list itself, while setData stores a copy.
     */
    private List<UserBean> mUserListBean = new ArrayList<>();

    public DynamicRecommendStarModel(List<UserBean> userListBean) {
        if (userListBean != null) {
            this.mUserListBean = userListBean;
        }
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    public void setData(List<UserBean> userListBean) {
        if (userListBean != null) {
            this.mUserListBean = new ArrayList<>(userListBean);
        }
    }

    @Override
    public List<UserBean> getData() {
        return mUserListBean;
    }

    @Override
    protected RecommendUserHolder createNewHolder() {
        return new RecommendUserHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.dynamic_recomment_star_user_model;
    }

    public abstract void onClickUser(UserBean userBean);

    public abstract void onClickAttention(UserBean userBean);

    public abstract void onClickMoreStar();

    @Override
    public void bind(DynamicRecommendStarModel.RecommendUserHolder holder) {
        super.bind(holder);
        // An empty list returns before any slot, tag or the "more" listener is touched.
        if (mUserListBean == null || mUserListBean.size() == 0) return;
        int i = 0;
        // Fills at most four slots, indices 0 to 3. A null entry leaves its slot visible but with
        // its old contents and tags.
        for (; i < mUserListBean.size() && i <= 3; i++) {
            holder.layoutView[i].setVisibility(View.VISIBLE);
            UserBean userBean = mUserListBean.get(i);
            if (userBean != null) {
                holder.userAvatarViews[i].setTag(userBean);
                holder.userAvatarViews[i].setOnClickListener(mOnClickListener);
                holder.userAvatarViews[i].showUser(userBean);
                holder.petstarTextViews[i].setText(userBean.getDisplayName());
                updateAttention(holder.attentionTv[i], userBean);
                holder.attentionTv[i].setOnClickListener(mOnClickListener);
                holder.attentionTv[i].setTag(userBean);
            }
        }
        // Hides the slots from the list size up to index 3. For example, two users hide slots 2
        // and 3, while five users skip this loop entirely.
        for (i = mUserListBean.size(); i <= 3; i++) {
            holder.layoutView[i].setVisibility(View.INVISIBLE);
        }
        holder.moreView.setOnClickListener(mMoreStarClickLstener);
    }

    /**
     * The button has two styles. One is used when the user is neither followed nor specially
     * followed, the other otherwise. Each style sets its own text, background and text colour.
     */
    private void updateAttention(TextView attentionTextView, UserBean userBean) {
        if (!userBean.isAttentionOrFriend() && !userBean.isSpecialAttention()) {
            attentionTextView.setTextColor(attentionTextView.getContext().getResources().getColor(R.color.white));
            attentionTextView.setBackgroundResource(R.drawable.corners_92b9e5_10);
            attentionTextView.setText(R.string.pet_text_300);
        } else {
            attentionTextView.setText(R.string.pet_text_346);
            attentionTextView.setBackgroundResource(R.drawable.corners_f9f9f9_16_background);
            attentionTextView.setTextColor(attentionTextView.getContext().getResources().getColor(R.color.cccccc));
        }
    }


    @Override
    public boolean needPayload() {
        return false;
    }


    class RecommendUserHolder extends YCEpoxyHolder {
        /**
         * Four fixed slots, matching the i <= 3 limit in bind and the four ids per kind in
         * bindView.
         */
        private UserAvatarView[] userAvatarViews = new UserAvatarView[4];
        private PetstarTextView[] petstarTextViews = new PetstarTextView[4];
        private TextView[] attentionTv = new TextView[4];
        private View[] layoutView = new View[4];
        private View moreView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            layoutView[0] = itemView.findViewById(R.id.item_layout);
            layoutView[1] = itemView.findViewById(R.id.item_layout2);
            layoutView[2] = itemView.findViewById(R.id.item_layout3);
            layoutView[3] = itemView.findViewById(R.id.item_layout4);
            userAvatarViews[0] = (UserAvatarView) itemView.findViewById(R.id.view_user_head);
            userAvatarViews[1] = (UserAvatarView) itemView.findViewById(R.id.view_user_head2);
            userAvatarViews[2] = (UserAvatarView) itemView.findViewById(R.id.view_user_head3);
            userAvatarViews[3] = (UserAvatarView) itemView.findViewById(R.id.view_user_head4);
            petstarTextViews[0] = (PetstarTextView) itemView.findViewById(R.id.tv_name);
            petstarTextViews[1] = (PetstarTextView) itemView.findViewById(R.id.tv_name2);
            petstarTextViews[2] = (PetstarTextView) itemView.findViewById(R.id.tv_name3);
            petstarTextViews[3] = (PetstarTextView) itemView.findViewById(R.id.tv_name4);
            attentionTv[0] = (TextView) itemView.findViewById(R.id.tv_attention1);
            attentionTv[1] = (TextView) itemView.findViewById(R.id.tv_attention2);
            attentionTv[2] = (TextView) itemView.findViewById(R.id.tv_attention3);
            attentionTv[3] = (TextView) itemView.findViewById(R.id.tv_attention4);
            moreView = itemView.findViewById(R.id.more);
        }
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Clicks on views without a UserBean tag do nothing. Among tagged views, the avatar
            // ids map to onClickUser and the button ids map to onClickAttention.
            if (v.getTag() != null && v.getTag() instanceof UserBean) {
                UserBean userBean = (UserBean) v.getTag();
                switch (v.getId()) {
                    case R.id.view_user_head:
                    case R.id.view_user_head2:
                    case R.id.view_user_head3:
                    case R.id.view_user_head4:
                        onClickUser(userBean);
                        break;
                    case R.id.tv_attention1:
                    case R.id.tv_attention2:
                    case R.id.tv_attention3:
                    case R.id.tv_attention4:
                        onClickAttention(userBean);
                        break;
                }
            }
        }
    };
    /**
     * Attached to the "more" view in every bind that has at least one user.
     */
    private OnNotFastClickListener mMoreStarClickLstener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
          onClickMoreStar();
        }
    };
}
