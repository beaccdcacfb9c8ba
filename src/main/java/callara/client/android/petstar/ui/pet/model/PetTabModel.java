/*
 * A full-width Epoxy list row with two text tabs, post and photo. It keeps the selected tab in
 * mType, and each bind colours the selected tab and greys the other. Taps go to the listener as a
 * Type constant. A tap does not move the highlight itself, so the listener must call switchToPost
 * or switchToPhoto, which rebind the attached holder if there is one.
 */
package callara.client.android.petstar.ui.pet.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public class PetTabModel extends YCEpoxyModelWithHolder<PetTabModel.TabHolder> {

    /**
     * These constants serve both as mType values and as the argument handed to the listener.
     */
    public static class Type {
        public static final int POST = 1;
        public static final int PHOTO = 2;
    }

    /**
     * The constructor overwrites this default. Any int is accepted, and a value other than POST or
     * PHOTO leaves both tabs grey.
     */
    private int mType = Type.POST;
    private OnUserTabClickListener mListener;

    public PetTabModel(int type) {
        mType = type;
    }

    /**
     * Maps the tapped view id to its Type. When no listener is set, taps do nothing.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.user_tab_post:
                    if(null != mListener) {
                        mListener.onUserTabClick(Type.POST);
                    }
                    break;
                case R.id.user_tab_photo:
                    if(null != mListener) {
                        mListener.onUserTabClick(Type.PHOTO);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public void switchToPost() {
        if (!isPostType()) {
            mType = Type.POST;
        }
        // Rebinds only when a holder is attached; otherwise the new type shows at the next bind.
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

    public void setOnUserTabClickListener(OnUserTabClickListener tabClickListener) {
        mListener = tabClickListener;
    }

    public boolean isPostType() {
        return mType == Type.POST;
    }

    public boolean isPhotoType() {
        return mType == Type.PHOTO;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Returning the whole span count makes the row take the full grid width.
        return totalSpanCount;
    }

    @Override
    public void bind(TabHolder holder) {
        super.bind(holder);
        Context context = holder.posterTextView.getContext();

        // With mType POST, the post tab gets R.color.vi and the photo tab gets R.color.c666666.
        holder.posterTextView.setTextColor(context.getResources().getColor(isPostType() ? R.color.vi : R.color.c666666));
        holder.photoTextView.setTextColor(context.getResources().getColor(isPhotoType() ? R.color.vi : R.color.c666666));

        // Both tabs share one click listener, and it is set again on every bind.
        holder.posterTextView.setOnClickListener(mClickListener);
        holder.photoTextView.setOnClickListener(mClickListener);
    }

    @Override
    protected TabHolder createNewHolder() {
        return new TabHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.pet_tab_layout;
    }

    public class TabHolder extends YCEpoxyHolder {

        public TextView posterTextView;
        public TextView photoTextView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            // Runs once per holder, so background and labels are set here, while bind only updates
            // colours and listeners.
            itemView.setBackgroundResource(R.color.white);
            posterTextView = (TextView) itemView.findViewById(R.id.user_tab_post);
            photoTextView = (TextView) itemView.findViewById(R.id.user_tab_photo);
            posterTextView.setText(PetStringUtil.getString(R.string.main_page));
            photoTextView.setText(PetStringUtil.getString(R.string.pet_text_251));
        }
    }

    public interface OnUserTabClickListener {
        void onUserTabClick(int type);
    }
}
