/*
 * Shows one square thumbnail for a pet photo or video post. bind sets a 1:1 aspect ratio and loads
 * the URL that ImageDisplayer.getWebPWh160PicUrl builds from the record's image. It shows a play
 * marker only for type 3 posts and sends debounced taps, with the bean and its position, to an
 * optional listener.
 */
package callara.client.android.petstar.ui.pet.model;

import android.view.View;

import callara.client.android.library.http.bean.PetPhotoBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class PetPhotoModel extends YCEpoxyModelWithHolder<PetPhotoModel.PhotoHolder> implements IYCModel<PetPhotoBean> {

    private PetPhotoBean mPhotoBean;
    private OnPhotoClickListener mListener;
    /**
     * mIndex is returned by getImageIndex, while mPhotoPosition is what clicks report; the caller
     * sets the two separately.
     */
    private int mIndex;
    private int mPhotoPosition;

    public PetPhotoModel(PetPhotoBean photoBean, int index, int position) {
        mPhotoBean = photoBean;
        mPhotoPosition = position;
        mIndex = index;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        mListener = listener;
    }

    public int getImageIndex(){
        return mIndex;
    }

    @Override
    protected PetPhotoModel.PhotoHolder createNewHolder() {
        return new PetPhotoModel.PhotoHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_photo_model;
    }

    @Override
    public void bind(PetPhotoModel.PhotoHolder holder) {
        super.bind(holder);
        // The square aspect ratio is applied before the image URI is given to the view.
        setContentSize();
        // getImageUrl returns null when the bean has no record, and that null is passed on to
        // parseUri.
        String urlStr = getImageUrl();
        holder.imageView.setImageURI(UriUtils.parseUri(urlStr));
        holder.imageView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The listener is read when the tap happens, so one set after bind still takes
                // effect; with none set, a tap does nothing.
                if (mListener != null) {
                    mListener.onPhotoClick(mPhotoBean, mPhotoPosition);
                }
            }
        });
        // Visibility is set on every bind, so a reused holder does not keep an earlier post's play
        // marker.
        holder.playView.setVisibility(isVideoPost() ? View.VISIBLE : View.GONE);

    }

    private boolean isVideoPost() {
        return mPhotoBean.type == 3;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(PetPhotoBean photoBean, int position);
    }

    private String getImageUrl() {
        String urlStr = null;
        if (mPhotoBean.record != null) {
            urlStr = ImageDisplayer.getWebPWh160PicUrl(mPhotoBean.record.getImageUrl());
        }
        return urlStr;
    }

    private void setContentSize() {
        PetPhotoModel.PhotoHolder holder = getHolder();
        holder.imageView.setAspectRatio(1.0f);
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public PetPhotoBean getData() {
        return mPhotoBean;
    }

    class PhotoHolder extends YCEpoxyHolder {
        private FrescoImageView imageView;
        private View playView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            imageView = (FrescoImageView) itemView.findViewById(R.id.image);
            playView = itemView.findViewById(R.id.play1);
        }
    }
}
