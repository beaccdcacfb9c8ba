/*
 * Epoxy grid cell that shows one image of a poster as a square picture, with a play icon for video
 * posts. bind loads the image chosen by mIndex and reports taps, with the poster and
 * mPhotoPosition, to an OnPhotoClickListener. getData exposes the poster through IYCModel.
 */
package callara.client.android.petstar.ui.person.model;

import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

public class UserPhotoModel extends YCEpoxyModelWithHolder<UserPhotoModel.PhotoHolder>  implements IYCModel<PosterBean> {
    private PosterBean mPosterBean;
    /**
     * Index of the shown image within the poster's image list.
     */
    private int mIndex;
    /**
     * Value passed back on click, kept separate from mIndex.
     */
    private int mPhotoPosition;
    private OnPhotoClickListener mListener;

    public UserPhotoModel(PosterBean bean, int index, int photoPosition) {
        this.mPosterBean = bean;
        this.mPhotoPosition = photoPosition;
        this.mIndex = index;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.mListener = listener;
    }

    public int getImageIndex(){
        return this.mIndex;
    }

    @Override
    protected PhotoHolder createNewHolder() {
        return new PhotoHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_photo_model;
    }

    @Override
    public void bind(final PhotoHolder holder) {
        super.bind(holder);
        // Makes the image square on every bind, before the image URI is set.
        setContentSize();

        holder.imageView.setImageURI(UriUtils.parseUri(getImageUrl()));
        holder.imageView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The listener is read at click time, so it may be set after bind.
                if(mListener!=null){
                    mListener.onPhotoClick(mPosterBean, mPhotoPosition);
                }
            }
        });
        holder.playView.setVisibility(isVideoPost() ? View.VISIBLE : View.GONE);
    }

    private boolean isVideoPost() {
        boolean isVideoPost = false;
        // Only moment and share posters can be video. Every other type never shows the play icon.
        if (mPosterBean.type == PosterBean.PosterType.TYPE_MOMENT) {
            isVideoPost = mPosterBean.getMomentPostBean().isVideo();
        } else if (mPosterBean.type == PosterBean.PosterType.TYPE_SHARE) {
            isVideoPost = mPosterBean.getShareBean().isVideo();
        }
        return isVideoPost;
    }

    /**
     * Returns null when mIndex is out of range, such as index 2 for a poster with 2 images. A
     * mobile connection gets the 160 variant, and any other connection gets the 320 variant.
     */
    private String getImageUrl(){
        String url = null;
        if(mPosterBean.getImages().size()>mIndex){
            url = mPosterBean.getImages().get(mIndex).image;
            url = NetworkUtils.isMobileConnected(BaseApplication.app) ? ImageDisplayer.getWebPWh160PicUrl(url) : ImageDisplayer.getWebPWh320PicUrl(url);
        }
        return url;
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

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public PosterBean getData() {
        return mPosterBean;
    }

    private void setContentSize() {
        PhotoHolder holder = getHolder();
        // An aspect ratio of 1 makes the height equal the width.
        holder.imageView.setAspectRatio(1f);
    }

    public interface OnPhotoClickListener{
        void onPhotoClick(PosterBean bean, int pos);
    }
}
