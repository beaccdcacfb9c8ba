/*
 * Renders a card of up to four recommended users in an Epoxy list and sends taps on it to abstract
 * callbacks that a subclass supplies. bind fills four fixed slots from the held AttentionsBean. It
 * hides any slot past the end of the list or whose user is null. It tags each avatar and attention
 * button with its AttentionBean so that one shared click listener can recover it. A tap on the
 * retry area starts the rotating icon and calls onClickChange, and the next bind stops that
 * rotation.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.RotationImageView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

public abstract class ChoiceRecommendUserModel extends YCEpoxyModelWithHolder<ChoiceRecommendUserModel.RecommendUserHolder> {

    /**
     * Read only by bind and getData; replacing it through setup has no visible effect until the
     * model is bound again.
     */
    private AttentionsBean mAttentionsBean;

    public abstract void onClickChange();

    public abstract void onClickAttention(AttentionBean attentionBean);

    public abstract void onClickUser(AttentionBean attentionBean);

    /**
     * The bean may be null; bind then leaves every view as the holder last showed it.
     */
    public ChoiceRecommendUserModel(AttentionsBean attentionsBean) {
        this.mAttentionsBean = attentionsBean;
    }

    public void setup(AttentionsBean attentionsBean) {
        this.mAttentionsBean = attentionsBean;
    }

    public AttentionsBean getData() {
        return this.mAttentionsBean;
    }

    @Override
    protected RecommendUserHolder createNewHolder() {
        return new RecommendUserHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_recomment_user_model;
    }

    /**
     * Stopping the rotation first means any rebind, such as one after onClickChange delivers new
     * users, halts the spinner started by the retry tap. When the bean or its list is null,
     * nothing below runs, so a recycled holder keeps its old content.
     */
    @Override
    public void bind(RecommendUserHolder holder) {
        super.bind(holder);
        stopRotateView();
        if (mAttentionsBean != null && mAttentionsBean.attentions != null) {
            List<AttentionBean> recommendUserBeans = mAttentionsBean.attentions;
            // The slot count is fixed at four to match the holder arrays. With three users, slot 3
            // fails i < size and becomes INVISIBLE, which keeps its space but hides it; a fifth
            // user or more is never shown.
            for (int i = 0; i < 4; i++) {
                if (i < recommendUserBeans.size()) {
                    AttentionBean recommendUserBean = recommendUserBeans.get(i);
                    if (recommendUserBean.user != null) {
                        holder.layoutView[i].setVisibility(View.VISIBLE);
                        // The click listener reads this tag back to know which user was tapped, so
                        // it must be set on every bind of a recycled view.
                        holder.userAvatarViews[i].setTag(recommendUserBean);
                        holder.userAvatarViews[i].setOnClickListener(mOnClickListener);
                        holder.userAvatarViews[i].showUser(recommendUserBean.user);

                        holder.petstarTextViews[i].setText(recommendUserBean.user.getDisplayName());
                        // The gender icon is placed in the right-hand drawable position of the
                        // name view, replacing any icon left from a previous bind.
                        if (recommendUserBean.user.isBoy()) {
                            holder.petstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_boy, 0);
                        } else {
                            holder.petstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_girl, 0);
                        }
                        holder.contentTv[i].setText(recommendUserBean.content);
                        // updateAttention sets text, background and colour in both branches, so a
                        // recycled button never keeps another user's state.
                        updateAttention(holder.attentionTv[i], recommendUserBean);
                        holder.attentionTv[i].setOnClickListener(mOnClickListener);
                        holder.attentionTv[i].setTag(recommendUserBean);
                    } else {
                        holder.layoutView[i].setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.layoutView[i].setVisibility(View.INVISIBLE);
                }
            }
            holder.retryView.setOnClickListener(mOnClickListener);
            // The skin colour is looked up by name, with the resource colour given as the second
            // argument.
            holder.tvChange.setTextColor(SkinManager.getInstance().getColor("skin_share_change_txt", R.color.skin_share_change_txt));
            Drawable icon = SkinManager.getInstance().getDrawableByName("skin_ic_blue_circle");
            // When the skin has no drawable by that name, the layout's own background for the icon
            // stays in place.
            if (icon != null) {
                holder.rotationImageView.setBackgroundDrawable(icon);
            }
        }
    }

    /**
     * Users who are already followed, friends or specially followed get the grey style and the
     * first string; all others get the white-on-colour style and the second string.
     */
    private void updateAttention(TextView attentionTextView, AttentionBean attentionBean) {
        if (attentionBean.user.isAttentionOrFriend() || attentionBean.user.isSpecialAttention()) {
            attentionTextView.setText(R.string.pet_text_346);
            attentionTextView.setBackgroundResource(R.drawable.corners_f9f9f9_16_background);
            attentionTextView.setTextColor(attentionTextView.getContext().getResources().getColor(R.color.cccccc));
        } else {
            attentionTextView.setTextColor(attentionTextView.getContext().getResources().getColor(R.color.white));
            attentionTextView.setBackgroundResource(R.drawable.corners_92b9e5_10);
            attentionTextView.setText(R.string.pet_text_300);
        }
    }

    /**
     * Index i in every array belongs to slot i. bind dereferences these entries without null
     * checks, so the layout must contain every id looked up here.
     */
    class RecommendUserHolder extends YCEpoxyHolder {
        private TextView tvChange;
        private UserAvatarView[] userAvatarViews = new UserAvatarView[4];
        private PetstarTextView[] petstarTextViews = new PetstarTextView[4];
        private TextView[] contentTv = new TextView[4];
        private TextView[] attentionTv = new TextView[4];
        private View[] layoutView = new View[4];
        private RotationImageView rotationImageView;
        private View retryView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            tvChange = itemView.findViewById(R.id.tv_change);
            layoutView[0] = itemView.findViewById(R.id.item_layout);
            layoutView[1] = itemView.findViewById(R.id.item_layout2);
            layoutView[2] = itemView.findViewById(R.id.item_layout3);
            layoutView[3] = itemView.findViewById(R.id.item_layout4);
            userAvatarViews[0] = itemView.findViewById(R.id.view_user_head1);
            userAvatarViews[1] = itemView.findViewById(R.id.view_user_head2);
            userAvatarViews[2] = itemView.findViewById(R.id.view_user_head3);
            userAvatarViews[3] = itemView.findViewById(R.id.view_user_head4);
            petstarTextViews[0] = itemView.findViewById(R.id.tv_name);
            petstarTextViews[1] = itemView.findViewById(R.id.tv_name2);
            petstarTextViews[2] = itemView.findViewById(R.id.tv_name3);
            petstarTextViews[3] = itemView.findViewById(R.id.tv_name4);
            contentTv[0] = itemView.findViewById(R.id.tv_common);
            contentTv[1] = itemView.findViewById(R.id.tv_common2);
            contentTv[2] = itemView.findViewById(R.id.tv_common3);
            contentTv[3] = itemView.findViewById(R.id.tv_common4);
            attentionTv[0] = itemView.findViewById(R.id.tv_attention1);
            attentionTv[1] = itemView.findViewById(R.id.tv_attention2);
            attentionTv[2] = itemView.findViewById(R.id.tv_attention3);
            attentionTv[3] = itemView.findViewById(R.id.tv_attention4);
            rotationImageView = itemView.findViewById(R.id.retry_icon);
            retryView = itemView.findViewById(R.id.retry_layout);
        }
    }

    /**
     * getHolder() can be null before the model is bound, hence the guard.
     */
    private void startRotateView() {
        if (getHolder() != null && getHolder().rotationImageView != null) {
            getHolder().rotationImageView.startReverse();
        }
    }

    /**
     * Public, unlike startRotateView, so code outside the model can also stop the spinner, for
     * example when no refresh follows.
     */
    public void stopRotateView() {
        if (getHolder() != null && getHolder().rotationImageView != null) {
            getHolder().rotationImageView.stop();
        }
    }

    /**
     * One listener serves all nine clickable views and dispatches on the view id.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.tv_attention1:
                case R.id.tv_attention2:
                case R.id.tv_attention3:
                case R.id.tv_attention4:
                    // Requiring an AttentionBean tag means a button whose tag was never set by
                    // bind triggers no callback.
                    if(v.getTag() != null && v.getTag() instanceof AttentionBean) {
                        AttentionBean attentionBean = (AttentionBean) v.getTag();
                        onClickAttention(attentionBean);
                    }
                    break;
                case R.id.view_user_head1:
                case R.id.view_user_head2:
                case R.id.view_user_head3:
                case R.id.view_user_head4:
                    if(v.getTag() != null && v.getTag() instanceof AttentionBean) {
                        AttentionBean attentionBean = (AttentionBean) v.getTag();
                        onClickUser(attentionBean);
                    }
                    break;
                case R.id.retry_layout:
                    // The spinner starts before the callback so it turns while the subclass loads;
                    // only stopRotateView, called from bind or from outside, stops it.
                    startRotateView();
                    onClickChange();
                    break;
            }
        }
    };
}
