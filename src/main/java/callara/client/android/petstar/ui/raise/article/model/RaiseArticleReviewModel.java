/*
 * Binds one top-level article comment into a list row: avatar, display name, optional city,
 * formatted time, text and a reply button. The holder looks up its views once in bindView, and
 * bind then fills them from the ArticleReviewBean given to the constructor. Taps and long presses
 * are passed to an OnReviewClickListener set through setOnReviewClickListener; until one is set
 * they are dropped. ArticleReplyDecoration reads isNeedBottomSpace to add spacing below comments
 * that have no replies.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.ArticleReviewBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class RaiseArticleReviewModel extends YCEpoxyModelWithHolder<RaiseArticleReviewModel.RaiseArticleReviewHolder> {

    private ArticleReviewBean mReviewBean;
    private OnReviewClickListener mListener;

    public RaiseArticleReviewModel(ArticleReviewBean reviewBean) {
        this.mReviewBean = reviewBean;
    }

    public void setOnReviewClickListener(OnReviewClickListener listener) {
        this.mListener = listener;
    }

    /**
     * True when replyCount is zero or negative, and ArticleReplyDecoration then gives the row a 12
     * dp bottom offset; a comment with 3 replies gets no offset from this rule.
     */
    public boolean isNeedBottomSpace() {
        return mReviewBean.replyCount <= 0;
    }

    @Override
    public void bind(RaiseArticleReviewHolder holder) {
        super.bind(holder);

        // Avatar, name and city are written only when the review has a user; without one, these
        // views are not touched by this bind.
        if (mReviewBean.user != null) {
            holder.icon.showUser(mReviewBean.user);
            holder.name.setText(mReviewBean.user.getDisplayName());
            // The city shows only when it has a non-empty name and a positive id; for example,
            // cityId 0 hides it even if cityName is set. GONE rather than INVISIBLE, so the hidden
            // city takes no space.
            if (!TextUtils.isEmpty(mReviewBean.user.cityName) && mReviewBean.user.cityId > 0) {
                holder.city.setText(mReviewBean.user.cityName);
                holder.city.setVisibility(View.VISIBLE);
            } else {
                holder.city.setVisibility(View.GONE);
            }
        }

        holder.time.setText(PetTimeUtils.timeFormat(mReviewBean.reviewTime));
        holder.receiveContent.setText(mReviewBean.content);

        holder.receiveContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mReviewBean != null && mListener != null) {
                    mListener.onLongClickContent();
                }
                // Returning false leaves the long press unconsumed, so other long-click handling
                // on the view can still run.
                return false;
            }
        });

        holder.replyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // If either InterceptUtils check returns true, the click ends here and the
                // listener is not called.
                if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                    return;
                }
                if (mReviewBean != null && mListener != null) {
                    mListener.onClickReplyBtn();
                }
            }
        });

        holder.icon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mReviewBean != null && mListener != null) {
                    mListener.onClickUser(mReviewBean.user);
                }
            }
        });
    }

    @Override
    protected RaiseArticleReviewHolder createNewHolder() {
        return new RaiseArticleReviewHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_article_review_layout;
    }

    /**
     * Each view is found once per inflated row in bindView; bind only reads these fields.
     */
    class RaiseArticleReviewHolder extends YCEpoxyHolder {

        public View rootView;
        public UserAvatarView icon;
        public TextView replyButton;
        public TextView name;
        public TextView floor;
        public TextView time;
        public TextView city;
        public TextView receiveContent;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            rootView = itemView.findViewById(R.id.rl_layout);
            icon = (UserAvatarView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            floor = (TextView) itemView.findViewById(R.id.floor);
            time = (TextView) itemView.findViewById(R.id.time);
            city = (TextView) itemView.findViewById(R.id.city);
            replyButton = (TextView) itemView.findViewById(R.id.receive_button);
            receiveContent = (TextView) itemView.findViewById(R.id.receive_content);
        }
    }

    /**
     * onClickReplyBtn and onLongClickContent take no arguments, so the listener knows which review
     * was touched only from the model it was registered on.
     */
    public interface OnReviewClickListener {

        void onClickReplyBtn();

        void onClickUser(UserBean user);

        void onLongClickContent();
    }
}
