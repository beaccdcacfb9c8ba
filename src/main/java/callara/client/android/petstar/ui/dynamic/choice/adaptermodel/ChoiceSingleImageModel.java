/*
 * Shows the first image of a MediaBean in an Epoxy cell whose aspect ratio comes from the image's
 * stored size. A single tap calls onClickContent, and a double tap calls onClickLike and plays a
 * heart animation when that returns true. On a mobile connection the plain bind loads only a small
 * thumbnail, and a bind with payloads then loads the larger image with the thumbnail as its
 * low-resolution preview. Off mobile, the plain bind loads both at once. Every image URL and size
 * is read from getImages().get(0), so the bean must hold at least one image.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.LoadProgressBarDrawable;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ChoiceSingleImageModel extends YCEpoxyModelWithHolder<ChoiceSingleImageModel.SampleImageHolder> implements IYCModel<MediaBean> {

    private MediaBean mMediaBean;
    /**
     * Fixed at construction; setup replaces only the media bean.
     */
    private boolean isShowImageCount;
    public abstract void onClickContent(MediaBean mediaBean);
    /**
     * The return value decides whether the heart animation plays.
     */
    public abstract boolean onClickLike(MediaBean mediaBean);

    public ChoiceSingleImageModel(MediaBean mediaBean, boolean showImageCount) {
        this.mMediaBean = mediaBean;
        this.isShowImageCount = showImageCount;
    }

    public void setup(MediaBean mediaBean) {
        this.mMediaBean = mediaBean;
    }

    @Override
    protected SampleImageHolder createNewHolder() {
        return new SampleImageHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sample_image_model;
    }

    /**
     * Sizing comes first so the cell has its final height before any image arrives. setContentSize
     * and showLikeAnim reach the views through getHolder() rather than the parameter.
     */
    @Override
    public void bind(SampleImageHolder holder) {
        super.bind(holder);
        setContentSize();
        // Hides a heart that may still be visible on a recycled view from an earlier double tap.
        holder.likeIconView.setVisibility(View.GONE);
        // The badge appears only when enabled and more than one image exists, e.g. 3 images shows
        // "3", while 1 image hides it.
        if (isShowImageCount && mMediaBean.getImageCount() > 1) {
            holder.imageCountView.setText(String.valueOf(mMediaBean.getImageCount()));
            holder.imageCountView.setVisibility(View.VISIBLE);
        } else {
            holder.imageCountView.setVisibility(View.GONE);
        }
        if(NetworkUtils.isMobileConnected(BaseApplication.app)){
            bindImageViewLowedAt(holder);
        } else {
            bindImageViewHighedAt(holder);
        }
        // One listener handles both single and double taps on the image, so no separate click
        // listener is set.
        ViewUtils.registerDoubleClickListener(holder.imageView, mShareThumbViewOnDoubleClickListener);
    }

    /**
     * On mobile this upgrades the thumbnail from the plain bind to the large image. Off mobile it
     * does nothing, because the plain bind already requested the large image.
     */
    @Override
    public void bind(SampleImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        if(NetworkUtils.isMobileConnected(BaseApplication.app)){
            bindImageViewHighedAt(holder);
        }
    }

    /**
     * bindView runs once per holder, so the drawee hierarchy and its progress drawable, tinted
     * with R.color.vi, are built once and not on every bind.
     */
    class SampleImageHolder extends YCEpoxyHolder{

        private FrescoImageView imageView;
        private ImageView likeIconView;
        private TextView imageCountView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            imageView = itemView.findViewById(R.id.image);
            LoadProgressBarDrawable progressBarDrawable = new LoadProgressBarDrawable();
            progressBarDrawable.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            imageView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_XY,R.color.eeeeee,
                    R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER,
                    R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, progressBarDrawable, 300);
            likeIconView = itemView.findViewById(R.id.like_icon);
            imageCountView = itemView.findViewById(R.id.image_num);
        }
    }

    /**
     * The device level picks the lowest Fresco request level allowed: 1 serves only from the
     * encoded memory cache, 2 allows the disk cache, 3 allows a full network fetch, and any other
     * value uses a plain setImageURI. A null URL sets nothing, so the view keeps its previous
     * image.
     */
    private void bindImageViewLowedAt(SampleImageHolder holder){
        String newLowImage = getSmallImageUrl();
        if(newLowImage != null) {
            int deviceLevel = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
            if(deviceLevel == 1){
                holder.imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
            } else if(deviceLevel == 2){
                holder.imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.DISK_CACHE);
            } else if(deviceLevel == 3){
                holder.imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.FULL_FETCH);
            } else {
                holder.imageView.setImageURI(newLowImage);
            }
        }
    }

    /**
     * The large URI is passed first and the small one second, so the thumbnail can show while the
     * large image loads.
     */
    private void bindImageViewHighedAt(SampleImageHolder holder){
        Uri newHighImage = UriUtils.parseUri(getBigImageUrl(BaseApplication.app));
        Uri newLowImage = UriUtils.parseUri(getSmallImageUrl());
        holder.imageView.setLowImageURI(newHighImage, newLowImage);
    }

    /**
     * The choice depends on screen width in pixels: over 960 gets the full WebP URL, 481 to 960
     * gets the 640 variant, and 480 or less gets the 320 variant. For example, 1080 gives the full
     * URL and 720 gives 640.
     */
    private String getBigImageUrl(Context context) {
        String imageUri = mMediaBean.getImages().get(0).image;
        return context.getResources().getDisplayMetrics().widthPixels > 960 ? ImageDisplayer
                .getWebPPicUrl(imageUri) : (context.getResources().getDisplayMetrics().widthPixels > 480 ? ImageDisplayer
                .getWebPWh640PicUrl(imageUri) : ImageDisplayer.getWebPWh320PicUrl(imageUri));
    }

    /**
     * The thumbnail is always the 160 variant, whatever the screen size.
     */
    private String getSmallImageUrl() {
        String imageUri = mMediaBean.getImages().get(0).image;
        return ImageDisplayer
                .getWebPWh160PicUrl(imageUri);
    }

    /**
     * Spaces are removed before splitting on a comma, so "640, 480" gives {640, 480}. An empty
     * string, a count of parts other than two, or a non-numeric part gives {0, 0}.
     */
    public int[] getImageSize(){
        String imageSizeText = mMediaBean.getImages().get(0).size;
        if (!TextUtils.isEmpty(imageSizeText)) {
            String[] whStr = imageSizeText.replaceAll(" ", "").split(",");
            if (whStr.length == 2 && ValidationUtils.isNumber(whStr[0]) && ValidationUtils.isNumber(whStr[1])) {
                return new int[]{Integer.valueOf(whStr[0]), Integer.valueOf(whStr[1])};
            }
        }
        return new int[]{0,0};
    }

    @Override
    public boolean needPayload() {
        return true;
    }

    @Override
    public MediaBean getData() {
        return this.mMediaBean;
    }

    /**
     * The ratio is width over height, so 640x480 gives about 1.333. Any zero size, including the
     * {0, 0} fallback, gives a square cell of 1.0.
     */
    private void setContentSize(){
        int[] imageSize = getImageSize();
        if (imageSize != null && imageSize[0] > 0 && imageSize[1] > 0) {
            getHolder().imageView.setAspectRatio((imageSize[0] * 1.0f) / (imageSize[1] * 1.0f));
        } else {
            getHolder().imageView.setAspectRatio(1.0f);
        }
    }

    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {

        @Override
        public void OnSingleClick(View v) {
            onClickContent(mMediaBean);
        }

        @Override
        public void OnDoubleClick(View v) {
            if(onClickLike(mMediaBean)){
                showLikeAnim();
            }
        }
    };

    /**
     * The heart fades and scales in over 200 ms. The fade-out has no duration set, so it uses the
     * ObjectAnimator default and starts after a 500 ms delay.
     */
    private void showLikeAnim(){
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1, 0);
        alphaAnim.setStartDelay(500);
        set.playTogether(
                ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0, 1).setDuration(200),
                alphaAnim
        );
        // Each visibility change is posted to the heart view's queue rather than applied directly
        // in the callback. Start shows the heart, and end, cancel and repeat all hide it again.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Each double tap that returns true starts a new set, and nothing cancels an earlier set
        // that is still running on the same view.
        set.start();
    }
}
