/*
 * Renders one feed post as a row of three thumbnails, taking image URLs from the held MediaBean
 * and leaving input handling to abstract callbacks. A full bind on mobile data loads only the
 * 160-variant thumbnails, with the Fresco request level picked from the device level. On other
 * connections, each slot gets a small low-resolution image plus a larger one. A later payload bind
 * on mobile data upgrades the slots to that low/high pair. One listener on the image layout sends
 * a single tap to onClickContent and a double tap to onClickLike, playing a heart animation on the
 * like icon when that callback returns true.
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

public abstract class ChoiceThreeImageModel extends YCEpoxyModelWithHolder<ChoiceThreeImageModel.ThreeImageHolder> implements IYCModel<MediaBean> {

    /**
     * The post being shown. It is read at click time by the listener and by every URL helper, so
     * slot i maps to getImages().get(i).
     */
    private MediaBean mMediaBean;

    public ChoiceThreeImageModel(MediaBean bean) {
        mMediaBean = bean;
    }

    @Override
    protected ThreeImageHolder createNewHolder() {
        return new ThreeImageHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.three_image_model;
    }

    /**
     * Picks the image strategy from the connection type, hides the like icon so a reused row
     * starts without a leftover heart, then attaches the tap listener.
     */
    @Override
    public void bind(ThreeImageHolder holder) {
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
     * On mobile data this upgrades the small-only thumbnails set by the full bind to the low/high
     * pair. On other connections the full bind already set that pair, so only the superclass bind
     * runs.
     */
    @Override
    public void bind(ThreeImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewHighedAt(holder);
        }
    }

    /**
     * Kept as a field so each bind registers the same instance. It reads mMediaBean when the tap
     * happens rather than capturing it.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {
        @Override
        public void OnSingleClick(View v) {
            onClickContent(mMediaBean);
        }

        @Override
        public void OnDoubleClick(View v) {
            // The heart is shown only if the subclass reports the like was accepted, so a false
            // return leaves the icon hidden.
            if (onClickLike(mMediaBean)) {
                showLikeAnim();
            }
        }
    };

    private void bindImageViewLowedAt(ThreeImageHolder holder) {
        // Slots beyond the image count are cleared, because a null small URL marks an empty slot.
        for (int i = 0; i < 3; i++) {
            FrescoImageView imageView = null;
            if (i == 0) {
                imageView = holder.imageView1;
            } else if (i == 1) {
                imageView = holder.imageView2;
            } else {
                imageView = holder.imageView3;
            }

            String newLowImage = getSmallImageUrl(i);
            if (newLowImage != null) {
                int deviceLevel = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
                // Level 1 passes ENCODED_MEMORY_CACHE, so Fresco may only serve the image from its
                // memory caches. Level 2 also allows the disk cache, level 3 allows a full network
                // fetch, and any other value uses the plain setImageURI call.
                if (deviceLevel == 1) {
                    imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
                } else if (deviceLevel == 2) {
                    imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.DISK_CACHE);
                } else if (deviceLevel == 3) {
                    imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.FULL_FETCH);
                } else {
                    imageView.setImageURI(newLowImage);
                }
            } else {
                imageView.setLowImageURI((Uri) null, (Uri) null);
            }
        }
    }

    /**
     * Sets each slot's low and high URIs together so the small image shows while the larger one
     * loads. For an index past the image count, both URLs come back null.
     */
    private void bindImageViewHighedAt(ThreeImageHolder holder) {
        for (int i = 0; i < 3; i++) {
            FrescoImageView imageView = null;
            if (i == 0) {
                imageView = holder.imageView1;
            } else if (i == 1) {
                imageView = holder.imageView2;
            } else {
                imageView = holder.imageView3;
            }

            // Only the first slot uses the screen-width-based big URL. The other two use the 320
            // variant from getMiddleImageUrl as their high image.
            if (i == 0) {
                Uri newHighImage = UriUtils.parseUri(getBigImageUrl(BaseApplication.app, i));
                Uri newLowImage = UriUtils.parseUri(getSmallImageUrl(i));
                imageView.setLowImageURI(newHighImage, newLowImage);
            } else {
                //仅中图
                Uri newHighImage = UriUtils.parseUri(getMiddleImageUrl(i));
                Uri newLowImage = UriUtils.parseUri(getSmallImageUrl(i));
                imageView.setLowImageURI(newHighImage, newLowImage);
            }
        }
    }

    /**
     * Chooses the variant by screen width in pixels: 1080 gives the getWebPPicUrl form and 720 the
     * 640 variant. Exactly 480 falls to the 320 variant because both tests are strict. Returns
     * null when index is past the image count.
     */
    private String getBigImageUrl(Context context, int index) {
        String bigImage = null;
        if (mMediaBean.getImages().size() > index) {
            String url = mMediaBean.getImages().get(index).image;
            if (context.getResources().getDisplayMetrics().widthPixels > 960) {
                bigImage = ImageDisplayer.getWebPPicUrl(url);
            } else if (context.getResources().getDisplayMetrics().widthPixels > 480) {
                bigImage = ImageDisplayer.getWebPWh640PicUrl(url);
            } else {
                bigImage = ImageDisplayer.getWebPWh320PicUrl(url);
            }
        }
        return bigImage;
    }

    /**
     * Returns the 320 variant used as the high image for slots 1 and 2, or null past the image
     * count.
     */
    private String getMiddleImageUrl(int index) {
        String middleImage = null;
        if (mMediaBean.getImages().size() > index) {
            String url = mMediaBean.getImages().get(index).image;
            middleImage = ImageDisplayer.getWebPWh320PicUrl(url);
        }
        return middleImage;
    }

    /**
     * Returns null when there is no image at this index; callers rely on that to detect empty slots.
     */
    private String getSmallImageUrl(int index) {
        String smallImage = null;
        if (mMediaBean.getImages().size() > index) {
            String url = mMediaBean.getImages().get(index).image;
            smallImage = ImageDisplayer.getWebP160PicUrl(url);
        }
        return smallImage;
    }

    /**
     * Caches the row's views once, by layout ID, so bind and showLikeAnim can reach them through
     * fields.
     */
    class ThreeImageHolder extends YCEpoxyHolder {

        private View imageLayout;
        private FrescoImageView imageView1;
        private FrescoImageView imageView2;
        private FrescoImageView imageView3;
        private ImageView likeIconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            imageLayout = itemView.findViewById(R.id.image_layout);
            imageView1 = (FrescoImageView) itemView.findViewById(R.id.image1);
            imageView2 = (FrescoImageView) itemView.findViewById(R.id.image2);
            imageView3 = (FrescoImageView) itemView.findViewById(R.id.image3);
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
     * Works on getHolder(), the holder currently bound to this model, rather than a holder passed
     * in.
     */
    private void showLikeAnim(){
        // A random heart drawable is chosen on each call, so repeated double taps can show
        // different hearts.
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());

        AnimatorSet set = new AnimatorSet();
        // The fade-out has no explicit duration, so it runs with the Android default of 300 ms
        // after its 500 ms delay. The icon fades and scales in over 0–200 ms, stays until 500 ms,
        // and is gone by about 800 ms.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1, 0);
        alphaAnim.setStartDelay(500);
        set.playTogether(
                ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0, 1).setDuration(200),
                alphaAnim
        );
        // Visibility changes are posted to the icon's message queue. The icon becomes visible as
        // the set starts and INVISIBLE once it ends or is cancelled.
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
