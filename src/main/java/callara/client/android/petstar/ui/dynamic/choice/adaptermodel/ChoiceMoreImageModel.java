/*
 * Abstract list-row model that shows up to four thumbnails of a MediaBean's images, a "+N" badge
 * when there are more, and a heart animation on double tap. On a full bind the loading path
 * depends on the connection. On mobile data each slot gets only the small WebP, fetched at a
 * request level picked from the device level; otherwise each slot gets a larger and a small image
 * together. The payload bind loads the larger pair when on mobile. A single tap reports the bean
 * to onClickContent, and a double tap reports it to onClickLike and plays the animation only when
 * that returns true.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public abstract class ChoiceMoreImageModel extends YCEpoxyModelWithHolder<ChoiceMoreImageModel.MoreImageHolder>
        implements IYCModel<MediaBean> {


    /**
     * Supplied at construction; every URL helper indexes into its image list, and both tap
     * handlers receive it.
     */
    private MediaBean mMediaBean;

    public ChoiceMoreImageModel(MediaBean mediaBean) {
        super();
        mMediaBean = mediaBean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.more_image_model;
    }

    @Override
    public boolean needPayload() {
        return true;
    }

    @Override
    public MediaBean getData() {
        return mMediaBean;
    }

    @Override
    protected ChoiceMoreImageModel.MoreImageHolder createNewHolder() {
        return new MoreImageHolder();
    }

    @Override
    public void bind(MoreImageHolder holder) {
        super.bind(holder);

        // On mobile data only the small images are loaded, using the device-level request rules.
        // Any other state, including no connection, loads the larger image together with the small
        // one.
        final boolean isMobileConnected = NetworkUtils.isMobileConnected(BaseApplication.app);
        if (isMobileConnected) {
            bindImageViewLowedAt(holder);
        } else {
            bindImageViewHighedAt(holder);
        }

        // More than four images shows count minus three; for example, seven images gives "+4".
        // Four or fewer hides the badge.
        final int count = mMediaBean.getImages().size();
        if (count > 4) {
            holder.moreView.setText("+" + (count - 3));
            holder.moreView.setVisibility(View.VISIBLE);
        } else {
            holder.moreView.setVisibility(View.GONE);
        }
        // Reset to GONE on every bind; only the like animation makes it VISIBLE and later
        // INVISIBLE.
        holder.likeIconView.setVisibility(View.GONE);
        // Registered on each bind for the whole image area; the listener field belongs to this
        // model, so taps report this model's bean.
        ViewUtils.registerDoubleClickListener(holder.imageLayout, mShareThumbViewOnDoubleClickListener);
    }

    @Override
    public void bind(MoreImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        // Only the mobile case acts here: it loads the larger pair that the full bind skipped on
        // mobile. Off mobile this override does nothing beyond the superclass call, and the badge
        // and tap listener are left as they were.
        final boolean isMobileConnected = NetworkUtils.isMobileConnected(BaseApplication.app);
        if (isMobileConnected) {
            bindImageViewHighedAt(holder);
        }
    }

    private void bindImageViewLowedAt(MoreImageHolder holder) {
        // Slots past the image count get a null URL and are cleared, so no previous image is
        // left in them.
        for (int i = 0; i < 4; i++) {
            FrescoImageView imageView;
            if (i == 0) {
                imageView = holder.imageView1;
            } else if (i == 1) {
                imageView = holder.imageView2;
            } else if (i == 2) {
                imageView = holder.imageView3;
            } else {
                imageView = holder.imageView4;
            }
            final String newLowImage = getSmallImageUrl(i);
            if (newLowImage != null) {
                // The device level picks the lowest Fresco request level allowed. Level 1 only
                // reads the memory caches, 2 may also read the disk cache, 3 may go to the
                // network, and any other level uses plain setImageURI.
                int level = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
                if (level == 1) {
                    imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
                } else if (level == 2) {
                    imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.DISK_CACHE);
                } else if (level == 3) {
                    imageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.FULL_FETCH);
                } else {
                    imageView.setImageURI(newLowImage);
                }
            } else {
                imageView.setLowImageURI((Uri) null, (Uri) null);
            }
        }
    }

    private void bindImageViewHighedAt(MoreImageHolder holder) {
        for (int i = 0; i < 4; i++) {
            FrescoImageView imageView;
            if (i == 0) {
                imageView = holder.imageView1;
            } else if (i == 1) {
                imageView = holder.imageView2;
            } else if (i == 2) {
                imageView = holder.imageView3;
            } else {
                imageView = holder.imageView4;
            }
            final Uri newHighImage;
            final Uri newLowImage;
            // Slot one gets the screen-width-sized image and the others the getWebPWh320PicUrl
            // variant, each paired with the small image; past the image count both helpers return
            // null.
            if (i == 0) {
                newHighImage = UriUtils.parseUri(getBigImageUrl(BaseApplication.app, i));
                newLowImage = UriUtils.parseUri(getSmallImageUrl(i));
            } else {
                newHighImage = UriUtils.parseUri(getMiddleImageUrl(i));
                newLowImage = UriUtils.parseUri(getSmallImageUrl(i));
            }
            imageView.setLowImageURI(newHighImage, newLowImage);
        }
    }

    /**
     * Returns null when index is past the list. Otherwise the screen width picks the variant:
     * above 960 pixels the plain WebP URL, 481 to 960 the Wh640 one, and 480 or less the Wh320
     * one. For example, a 1080-pixel screen gets the plain URL and a 720-pixel screen gets the
     * Wh640 one.
     */
    private String getBigImageUrl(Context context, int index) {
        String image = null;
        if (mMediaBean.getImages().size() > index) {
            final String imageUri = mMediaBean.getImages().get(index).image;
            if (context.getResources().getDisplayMetrics().widthPixels > 960) {
                image = ImageDisplayer.getWebPPicUrl(imageUri);
            } else if (context.getResources().getDisplayMetrics().widthPixels > 480) {
                image = ImageDisplayer.getWebPWh640PicUrl(imageUri);
            } else {
                image = ImageDisplayer.getWebPWh320PicUrl(imageUri);
            }
        }
        return image;
    }

    /**
     * Null for an index past the list, which is how unused slots are told apart.
     */
    private String getMiddleImageUrl(int index) {
        String image = null;
        if (mMediaBean.getImages().size() > index) {
            final String imageUri = mMediaBean.getImages().get(index).image;
            image = ImageDisplayer.getWebPWh320PicUrl(imageUri);
        }
        return image;
    }

    /**
     * Also null past the list; the mobile loader relies on this to clear unused slots.
     */
    private String getSmallImageUrl(int index) {
        String image = null;
        if (mMediaBean.getImages().size() > index) {
            final String imageUri = mMediaBean.getImages().get(index).image;
            image = ImageDisplayer.getWebP160PicUrl(imageUri);
        }
        return image;
    }

    public abstract void onClickContent(MediaBean  mediaBean);

    /**
     * Return true only when the double tap should show the heart; false skips the animation.
     */
    public abstract boolean onClickLike(MediaBean  mediaBean);

    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {
        @Override
        public void OnSingleClick(View view) {
            onClickContent(mMediaBean);
        }

        @Override
        public void OnDoubleClick(View view) {
            if (onClickLike(mMediaBean)) {
                showLikeAnim();
            }
        }
    };

    /**
     * Works on whatever holder the model currently has. The heart fades and scales in over 200 ms,
     * while the fade-out waits 500 ms and then runs for the animator's default duration. With the
     * usual 300 ms default, the animation ends about 800 ms after it starts.
     */
    private void showLikeAnim() {
        final MoreImageHolder holder = getHolder();
        holder.likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animOut = ObjectAnimator.ofFloat(holder.likeIconView, "alpha", 1f, 0f);
        animOut.setStartDelay(500);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(holder.likeIconView, "alpha", 0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(holder.likeIconView, "scaleX", 0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(holder.likeIconView, "scaleY", 0f, 1f).setDuration(200),
                animOut
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Each visibility change is posted to the icon's queue and re-reads getHolder when
                // it runs; any exception there is printed and dropped, so the icon keeps its old
                // visibility.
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
            public void onAnimationEnd(Animator animator) {
                // End, cancel and repeat all hide the icon with INVISIBLE, unlike the GONE set by
                // bind.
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
            public void onAnimationCancel(Animator animator) {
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
            public void onAnimationRepeat(Animator animator) {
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
        animatorSet.start();
    }

    /**
     * Looked up once per item view; imageLayout receives the tap listener, and both loaders fill
     * the four image views in order.
     */
    class MoreImageHolder extends YCEpoxyHolder {
        private View imageLayout;
        private FrescoImageView imageView1;
        private FrescoImageView imageView2;
        private FrescoImageView imageView3;
        private FrescoImageView imageView4;
        private TextView moreView;
        private ImageView likeIconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            imageLayout = itemView.findViewById(R.id.image_layout);
            imageView1 = (FrescoImageView) itemView.findViewById(R.id.image1);
            imageView2 = (FrescoImageView) itemView.findViewById(R.id.image2);
            imageView3 = (FrescoImageView) itemView.findViewById(R.id.image3);
            imageView4 = (FrescoImageView) itemView.findViewById(R.id.image4);
            moreView  = (TextView) itemView.findViewById(R.id.more_text);
            likeIconView = (ImageView) itemView.findViewById(R.id.like_icon);
        }
    }
}
