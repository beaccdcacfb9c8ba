/*
 * Renders a full-width tab bar with post, photo and article labels and colors the label that
 * matches mType. Taps do not change the selection; they report the tapped Type constant to an
 * OnUserTabClickListener. The selection changes only through the switchTo methods, which set mType
 * and rebind the current holder when one exists. The article label is shown only when the model is
 * built with hasArticle true.
 */
package callara.client.android.petstar.ui.person.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public class UserTabModel extends YCEpoxyModelWithHolder<UserTabModel.TabHolder> {
    private OnUserTabClickListener mListener;
    /**
     * Holds one of the Type constants. The constructor overwrites the initial value with any int,
     * and a value outside 1 to 3 leaves all three labels uncolored.
     */
    private int mType = Type.POST;
    private boolean mHasArticle;

    public UserTabModel(int type, boolean hasArticle) {
        mType = type;
        mHasArticle = hasArticle;
    }

    public void switchToPost() {
        if (!isPostType()) {
            mType = Type.POST;
        }

        // Rebinding recolors the labels in place while the model is bound; with no holder, the new
        // type only shows at the next bind.
        if (getHolder() != null) {
            bind(getHolder());
        }
    }

    public void switchToPhoto() {
        mType = Type.PHOTO;
        if (!isPhotoType()) {
            mType = Type.PHOTO;
        }

        if (getHolder() != null) {
            bind(getHolder());
        }
    }

    public void switchToArticle() {
        mType = Type.ARTICLE;
        if (!isPhotoType()) {
            mType = Type.ARTICLE;
        }

        if (getHolder() != null) {
            bind(getHolder());
        }
    }

    public void setOnUserTabClickListener(OnUserTabClickListener tabClickListener) {
        mListener = tabClickListener;
    }

    public boolean isPostType() {
        return mType == Type.POST;
    }

    public boolean isPhotoType() {
        return mType == Type.PHOTO;
    }

    public boolean isArticle() {
        return mType == Type.ARTICLE;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    public void bind(TabHolder holder) {
        super.bind(holder);

        Context context = holder.posterTextView.getContext();
        // The selected label gets the vi color and the rest get c666666; e.g. with mType PHOTO,
        // only the photo label is colored vi.
        holder.posterTextView.setTextColor(context.getResources().getColor(isPostType() ? R.color.vi : R.color.c666666));
        holder.photoTextView.setTextColor(context.getResources().getColor(isPhotoType() ? R.color.vi : R.color.c666666));
        holder.articleTextView.setTextColor(context.getResources().getColor(isArticle() ? R.color.vi : R.color.c666666));
        holder.posterTextView.setOnClickListener(mClickListener);
        holder.photoTextView.setOnClickListener(mClickListener);
        holder.articleTextView.setOnClickListener(mClickListener);

        // GONE takes the article label out of the layout entirely when the model has no article.
        holder.articleTextView.setVisibility(mHasArticle ? View.VISIBLE : View.GONE);
    }

    /**
     * Created with the model and shared by all three labels. It branches on the view id, so the
     * ids looked up in bindView must match these cases; a tap with no listener set does nothing.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.user_tab_post:
                    if (mListener != null) {
                        mListener.onUserTabClick(Type.POST);
                    }
                    break;
                case R.id.user_tab_photo:
                    if (mListener != null) {
                        mListener.onUserTabClick(Type.PHOTO);
                    }
                    break;

                case R.id.user_tab_article:
                    if (mListener != null) {
                        mListener.onUserTabClick(Type.ARTICLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tab identifiers stored in mType and passed to the listener.
     */
    public static class Type {
        public static final int POST = 1;
        public static final int PHOTO = 2;
        public static final int ARTICLE = 3;
    }

    public interface OnUserTabClickListener {
        void onUserTabClick(int tabType);
    }

    public class TabHolder extends YCEpoxyHolder {
        public TextView posterTextView;
        public TextView photoTextView;
        public TextView articleTextView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            // Each new holder sets its white background in code.
            itemView.setBackgroundResource(R.color.white);

            posterTextView = itemView.findViewById(R.id.user_tab_post);
            photoTextView = itemView.findViewById(R.id.user_tab_photo);
            articleTextView = itemView.findViewById(R.id.user_tab_article);

            // Labels are set once per holder from string resources; bind only changes their
            // colors, listeners and article visibility.
            posterTextView.setText(PetStringUtil.getString(R.string.main_page));
            photoTextView.setText(PetStringUtil.getString(R.string.pet_text_251));

            articleTextView.setText(PetStringUtil.getString(R.string.moments_article));
        }
    }

    @Override
    protected TabHolder createNewHolder() {
        return new TabHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_tab_layout;
    }
}
