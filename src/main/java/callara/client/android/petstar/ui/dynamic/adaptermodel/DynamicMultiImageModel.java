/*
 * Shows up to nine images of a MediaBean as one Epoxy list item, in a grid layout chosen from the
 * image count and passed in at construction. The layout id decides three things: whether images
 * load at low or high resolution, which URL size is requested, and whether an image keeps its own
 * aspect ratio. The full bind walks all nine fixed view ids. For each it loads an image or hides
 * the cell, attaches a single/double-tap listener tagged with the index, and sets the aspect
 * ratio. The payload bind only reloads high-resolution images. Taps reach the subclass through
 * onClickImage, onClickLike and onClickContent, always with the bean held at click time.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.text.TextUtils;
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
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.List;

public abstract class DynamicMultiImageModel extends YCEpoxyModelWithHolder<DynamicMultiImageModel.ImageHolder> implements IYCModel<MediaBean> {
    private final int mLayoutId;
    /**
     * Each position in this array is an image index. A layout with fewer cells has no view for the
     * higher ids, so findViewById leaves those holder slots null and every helper skips them.
     */
    public static int[] sImageViewIds = new int[]{
            R.id.simple_grid_child_1,
            R.id.simple_grid_child_2,
            R.id.simple_grid_child_3,
            R.id.simple_grid_child_4,
            R.id.simple_grid_child_5,
            R.id.simple_grid_child_6,
            R.id.simple_grid_child_7,
            R.id.simple_grid_child_8,
            R.id.simple_grid_child_9,
    };

    /**
     * Replaced by setup. The click listeners read it when a click happens, not when the item was
     * bound.
     */
    private MediaBean mMediaBean;

    /**
     * Maps an image count to a list layout. Counts 5 and 6 share the six-cell grid and 7 to 9
     * share the nine-cell grid, so 8 gives multi_image_model_nine. Zero, negative and counts above
     * 9 keep the one-image default.
     */
    public static int getDynamicListLayoutId(int imageNum) {
        int layoutId = R.layout.multi_image_model_one;
        switch (imageNum) {
            case 1:
                layoutId = R.layout.multi_image_model_one;
                break;
            case 2:
                layoutId = R.layout.multi_image_model_two;
                break;
            case 3:
                layoutId = R.layout.multi_image_model_three;
                break;
            case 4:
                layoutId = R.layout.multi_image_model_four;
                break;
            case 5:
            case 6:
                layoutId = R.layout.multi_image_model_six;
                break;
            case 7:
            case 8:
            case 9:
                layoutId = R.layout.multi_image_model_nine;
                break;
        }
        return layoutId;
    }

    /**
     * Only counts 1, 2 and 4 have their own detail layouts. Every other count delegates to the
     * list mapping, so 3 gives multi_image_model_three and 0 gives the one-image list layout, not
     * the detail one.
     */
    public static int getDynamicDetailLayoutId(int imageNum) {
        int layoutId = R.layout.multi_image_model_one_detail;
        switch (imageNum) {
            case 1:
                layoutId = R.layout.multi_image_model_one_detail;
                break;
            case 2:
                layoutId = R.layout.multi_image_model_two_detail;
                break;
            case 4:
                layoutId = R.layout.multi_image_model_four_detail;
                break;
            default:
                layoutId = getDynamicListLayoutId(imageNum);
                break;
        }
        return layoutId;
    }

    /**
     * The layout id should come from one of the two mapping methods above, because several methods
     * compare it against those specific layouts.
     */
    public DynamicMultiImageModel(MediaBean bean, int layoutId) {
        this.mMediaBean = bean;
        this.mLayoutId = layoutId;
    }

    public void setup(MediaBean bean) {
        this.mMediaBean = bean;
    }

    /**
     * True only on a mobile connection with a grid of three or more cells. For example, a
     * six-image list item on mobile takes the low path, while the same item on another network, or
     * any one- or two-image layout, takes the high path.
     */
    private boolean isNeedLoadLowedAt() {
        return NetworkUtils.isMobileConnected(BaseApplication.app)
                && mLayoutId != R.layout.multi_image_model_one
                && mLayoutId != R.layout.multi_image_model_two
                && mLayoutId != R.layout.multi_image_model_one_detail
                && mLayoutId != R.layout.multi_image_model_two_detail;
    }

    @Override
    public void bind(ImageHolder holder) {
        super.bind(holder);
        // Runs over all nine indices whatever the layout, relying on the null checks in each
        // helper for cells the layout lacks.
        for (int i = 0; i < sImageViewIds.length; i++) {
            if (isNeedLoadLowedAt()) {
                bindImageViewLowedAt(holder, i);
            } else {
                bindImageViewHighedAt(holder, i);
            }
            setImageOnClickListener(holder, i);
            setAspectRatio(holder, i);
        }
        // Resets the heart overlay on every full bind. Only showLikeAnim makes it visible, and
        // only while it animates.
        holder.likeIconView.setVisibility(View.GONE);
        setOnItemClickListener(mOnClickContentListener);
    }

    @Override
    public void bind(ImageHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        if (!isNeedLoadLowedAt()) {
            for (int i = 0; i < sImageViewIds.length; i++) {
                bindImageViewHighedAt(holder, i);
            }
        }
    }

    private void bindImageViewLowedAt(ImageHolder holder, int i) {
        FrescoImageView imageView = holder.imageViews[i];
        if (imageView != null) {
            String newLowImage = getSmallImageUrl(i);

            if (newLowImage != null) {
                imageView.setVisibility(View.VISIBLE);
                // Device levels 1, 2 and 3 limit how far Fresco may go for the image: encoded
                // memory cache, then disk cache, then a full fetch. Any other level uses a plain
                // request.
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
            } else {
                // An index past the last image clears the cell and uses INVISIBLE rather than
                // GONE, so the cell keeps its space in the grid.
                imageView.setImageURI(Uri.EMPTY);
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindImageViewHighedAt(ImageHolder holder, int i) {
        FrescoImageView imageView = holder.imageViews[i];
        if (imageView != null) {
            String newHighImage = getBigImageUrl(i);
            String newLowImage = getSmallImageUrl(i);
            // Both URLs must exist. setLowImageURI takes the large URL first and the small one
            // second.
            if (newHighImage != null && newLowImage != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setLowImageURI(newHighImage, newLowImage);
            } else {
                imageView.setImageURI(Uri.EMPTY);
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setImageOnClickListener(ImageHolder holder, int i) {
        ImageView imageView = holder.imageViews[i];
        if (imageView != null) {
            // The index stored as the tag is read back as an int by OnSingleClick to tell which
            // image was tapped.
            imageView.setTag(i);
            ViewUtils.registerDoubleClickListener(imageView, mShareThumbViewOnDoubleClickListener);
        }
    }

    private void setAspectRatio(ImageHolder holder, int i) {
        FrescoImageView imageView = holder.imageViews[i];
        if (imageView != null) {
            // Only the one-image detail layout uses the image's real proportions. For example,
            // size "640,480" gives 640/480 ≈ 1.33. A missing or non-positive size falls back to
            // square, as do all other layouts.
            if (mLayoutId == R.layout.multi_image_model_one_detail) {
                int[] whArray = getImageSize(i);
                if (whArray != null && whArray[0] > 0 && whArray[1] > 0) {
                    imageView.setAspectRatio(1.0f * whArray[0] / whArray[1]);
                } else {
                    imageView.setAspectRatio(1.0f);
                }
            } else {
                imageView.setAspectRatio(1.0f);
            }
        }
    }

    /**
     * One-image layouts request the 640 WebP URL and all others the 320 one, since the two-image
     * branch and the default branch are identical. The bound check uses getImageCount, while
     * getSmallImageUrl and getImageSize use getImages().size().
     */
    private String getBigImageUrl(int i) {
        String imageUri = null;
        if (mLayoutId == R.layout.multi_image_model_one || mLayoutId == R.layout.multi_image_model_one_detail) {
            if (mMediaBean.getImageCount() > i) {
                imageUri = mMediaBean.getImages().get(i).image;
                return ImageDisplayer.getWebPWh640PicUrl(imageUri);
            }
        } else if (mLayoutId == R.layout.multi_image_model_two || mLayoutId == R.layout.multi_image_model_two_detail) {
            if (mMediaBean.getImageCount() > i) {
                imageUri = mMediaBean.getImages().get(i).image;
                return ImageDisplayer.getWebPWh320PicUrl(imageUri);
            }
        } else {
            if (mMediaBean.getImageCount() > i) {
                imageUri = mMediaBean.getImages().get(i).image;
                return ImageDisplayer.getWebPWh320PicUrl(imageUri);
            }
        }
        return null;
    }

    private String getSmallImageUrl(int i) {
        String imageUri = null;
        if (mMediaBean.getImages().size() > i) {
            imageUri = mMediaBean.getImages().get(i).image;
            return ImageDisplayer.getWebPWh320PicUrl(imageUri);
        }
        // Reached only when i is past the list, where imageUri is still null.
        return imageUri;
    }

    /**
     * 解析图片宽高，无效时返回 {0, 0}
     */
    public int[] getImageSize(int i) {
        // Spaces are removed before splitting on commas, so "720, 1280" parses to {720, 1280}. A
        // string with one or three parts, or with a non-numeric part, falls through to {0, 0}.
        if (mMediaBean.getImages().size() > i) {
            String size = mMediaBean.getImages().get(i).size;
            if (!TextUtils.isEmpty(size)) {
                size = size.replaceAll(" ", "");
                String[] sizeWh = size.split(",");
                if (sizeWh.length == 2
                        && ValidationUtils.isNumber(sizeWh[0])
                        && ValidationUtils.isNumber(sizeWh[1])) {
                    return new int[]{Integer.valueOf(sizeWh[0]), Integer.valueOf(sizeWh[1])};
                }
            }
        }
        return new int[]{0, 0};
    }

    @Override
    protected ImageHolder createNewHolder() {
        return new ImageHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return mLayoutId;
    }

    @Override
    public MediaBean getData() {
        return mMediaBean;
    }

    @Override
    public boolean needPayload() {
        return true;
    }

    /**
     * The imageViews slots line up by index with sImageViewIds, and a slot stays null when the
     * inflated layout lacks that id.
     */
    class ImageHolder extends YCEpoxyHolder {
        private FrescoImageView[] imageViews = new FrescoImageView[sImageViewIds.length];
        private ImageView likeIconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            for (int i = 0; i < sImageViewIds.length; i++) {
                if (sImageViewIds[i] > 0) {
                    imageViews[i] = (FrescoImageView) itemView.findViewById(sImageViewIds[i]);
                }
            }
            likeIconView = (ImageView) itemView.findViewById(R.id.like_icon);
        }
    }

    /**
     * A single tap reports the image index from the view's tag. A double tap plays the heart
     * animation only when the subclass's onClickLike returns true.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {
        @Override
        public void OnSingleClick(View v) {
            int i = (int) v.getTag();
            onClickImage(mMediaBean, i);
        }

        @Override
        public void OnDoubleClick(View v) {
            if (onClickLike(mMediaBean)) {
                showLikeAnim();
            }
        }
    };
    private OnClickListener mOnClickContentListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickContent(mMediaBean);
        }
    };

    public abstract void onClickImage(MediaBean bean, int i);

    public abstract boolean onClickLike(MediaBean bean);

    /**
     * Picks a random heart image, then fades and scales it in from zero over 200 ms. The fade-out
     * starts after a 500 ms delay, once the fade-in is done, and has no explicit duration, so it
     * uses the animator default. The holder's like icon must already be bound.
     */
    private void showLikeAnim() {
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1, 0);
        hideAnim.setStartDelay(500);
        set.playTogether(
                ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0, 1).setDuration(200),
                hideAnim
        );
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility changes are posted to the view's queue and wrapped in try/catch,
                // which prints any exception instead of throwing it.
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
                // End, cancel and repeat all post the same hide, so the icon ends up invisible
                // however the animation stops.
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
        set.start();
    }

    public abstract void onClickContent(MediaBean mediaBean);
}
