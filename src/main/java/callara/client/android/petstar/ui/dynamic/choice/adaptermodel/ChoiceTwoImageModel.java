/*
 * Renders one feed post as two side-by-side thumbnails from the held MediaBean. A full bind on
 * mobile data loads only the 160-variant thumbnails, at a request level chosen from the device
 * level. On other connections, and on a later payload bind over mobile data, both slots get a
 * small low image plus a larger high image. Single taps go to onClickContent; a double tap calls
 * onClickLike and plays the heart animation when it returns true. Subclasses supply both
 * callbacks.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ChoiceTwoImageModel extends YCEpoxyModelWithHolder<ChoiceTwoImageModel.TwoImageHolder> implements IYCModel<MediaBean> {

    /**
     * Source of every URL: index i of getImages() feeds slot i, and the listener reads it when a
     * tap arrives.
     */
    private MediaBean mMediaBean;

    public ChoiceTwoImageModel(MediaBean bean) {
        mMediaBean = bean;
    }

    @Override
    protected TwoImageHolder createNewHolder() {
        return new TwoImageHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.two_image_model;
    }

    /**
     * Hiding the like icon here stops a recycled row from keeping a heart left from an earlier
     * animation.
     */
    @Override
    public void bind(TwoImageHolder holder) {
        super.bind(holder);
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewLowedAt(holder);
        } else {
            bindImageViewHighedAt(holder);
        }
        //点赞动画的图标
        holder.likeIconView.setVisibility(View.GONE);

        ViewUtils.registerDoubleClickListener(holder.imageLayout, mShareThumbViewOnDoubleClickListener);
    }

    /**
     * Runs only the superclass bind unless on mobile data. On mobile data it replaces the
     * small-only thumbnails from the full bind with the low/high pair.
     */
    @Override
    public void bind(TwoImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewHighedAt(holder);
        }
    }

    /**
     * Stored as a field so every bind registers the one instance. Single and double taps on the
     * image layout both route through it.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {
        @Override
        public void OnSingleClick(View v) {
            onClickContent(mMediaBean);
        }

        @Override
        public void OnDoubleClick(View v) {
            // A false return from the subclass skips the animation entirely.
            if (onClickLike(mMediaBean)) {
                showLikeAnim();
            }
        }
    };

    /**
     * A null small URL skips the slot, so nothing is set on that view for an index past the image
     * count.
     */
    private void bindImageViewLowedAt(TwoImageHolder holder) {
        for (int i = 0; i < 2; i++) {
            FrescoImageView imageView = null;
            if (i == 0) {
                imageView = holder.imageView1;
            } else {
                imageView = holder.imageView2;
            }

            String newLowImage = getSmallImageUrl(i);
            if (newLowImage != null) {
                // Device level 1 restricts Fresco to its memory caches, level 2 adds the disk
                // cache, and level 3 allows a network fetch. Any other value uses setImageURI with
                // no level.
                int deviceLevel = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
                if (deviceLevel == 1) {
                    imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
                } else if (deviceLevel == 2) {
                    imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.DISK_CACHE);
                } else if (deviceLevel == 3) {
                    imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.FULL_FETCH);
                } else {
                    imageView.setImageURI(newLowImage);
                }
            }
        }
    }

    /**
     * Both slots use the same rule: the screen-width-based URL as the high image and the 160
     * variant as the low image, so the small one shows while the larger loads. Past the image
     * count both URLs are null.
     */
    private void bindImageViewHighedAt(TwoImageHolder holder) {
        for (int i = 0; i < 2; i++) {
            FrescoImageView imageView = null;
            if (i == 0) {
                imageView = holder.imageView1;
            } else {
                imageView = holder.imageView2;
            }

            Uri newHighImage = UriUtils.parseUri(getBigImageUrl(BaseApplication.app, i));
            Uri newLowImage = UriUtils.parseUri(getSmallImageUrl(i));
            imageView.setLowImageURI(newHighImage, newLowImage);
        }
    }

    /**
     * Only two sizes apply here. A screen of 1080 px (over 960) gets the 640 variant, while 960 or
     * 720 px gets the 320 variant.
     */
    private String getBigImageUrl(Context context, int index) {
        String bigImage = null;
        if (mMediaBean.getImages().size() > index) {
            String url = mMediaBean.getImages().get(index).image;
            if (context.getResources().getDisplayMetrics().widthPixels > 960) {
                bigImage = ImageDisplayer.getWebPWh640PicUrl(url);
            } else {
                bigImage = ImageDisplayer.getWebPWh320PicUrl(url);
            }
        }
        return bigImage;
    }

    /**
     * Returns null when index is at or past the image count, which the low-quality bind uses to
     * skip the slot.
     */
    private String getSmallImageUrl(int index) {
        String smallImage = null;
        if (mMediaBean.getImages().size() > index) {
            String url = mMediaBean.getImages().get(index).image;
            smallImage = ImageDisplayer.getWebPWh160PicUrl(url);
        }
        return smallImage;
    }

    /**
     * Looks up the row's views once by layout ID; bind and showLikeAnim read them through these
     * fields.
     */
    class TwoImageHolder extends YCEpoxyHolder {

        private View imageLayout;
        private FrescoImageView imageView1;
        private FrescoImageView imageView2;
        private ImageView likeIconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            imageLayout = itemView.findViewById(R.id.image_layout);
            imageView1 = (FrescoImageView) itemView.findViewById(R.id.image1);
            imageView2 = (FrescoImageView) itemView.findViewById(R.id.image2);
            likeIconView = (ImageView) itemView.findViewById(R.id.like_icon);
        }
    }

    @Override
    public boolean needPayload() {
        return true;
    }

    @Override
    public MediaBean getData() {
        return mMediaBean;
    }

    public abstract void onClickContent(MediaBean bean);

    public abstract boolean onClickLike(MediaBean bean);

    /**
     * Animates the icon of getHolder(), the holder currently bound, with a random heart each time.
     */
    private void showLikeAnim(){
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());

        AnimatorSet set = new AnimatorSet();
        // This fade-out keeps the default 300 ms duration and starts after 500 ms. The heart pops
        // in over 200 ms, holds, and is gone at about 800 ms.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1, 0);
        alphaAnim.setStartDelay(500);
        set.playTogether(
                ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0, 1).setDuration(200),
                alphaAnim
        );
        // Each callback posts its visibility change to the icon's queue: visible at start,
        // INVISIBLE at end, cancel or repeat.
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
        set.start();
    }
}
