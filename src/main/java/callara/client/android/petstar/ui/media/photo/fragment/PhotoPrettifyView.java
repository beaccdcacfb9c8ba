/*
 * Hosts a photo-editing screen where the user adds a filter, stickers and text bubbles to each of
 * several images, then renders the results to new JPEG files. Each image has a private
 * ImagePrettifyParams record holding its URIs, its chosen filter, the opacity saved per filter,
 * and the StickerView overlays added for it. All overlays of all images live in one shared render
 * layout, and setCurrent shows only those of the selected image. Callers load images with setData,
 * switch with setCurrent, and add effects with setupFilter, setupSticker and setupBubble. They
 * then export with getPrettifyBitmapSync and free bitmaps with release. The filtered preview sits
 * over an unfiltered background copy, and the export reproduces the preview's seek-bar alpha by
 * blending the filtered bitmap over the source.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.entity.Filter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.filter.FilterManager;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.petstar.ui.media.publicview.PhotoCropFrame;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ScaleUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PhotoPrettifyView extends RelativeLayout implements StickerView.OnStickerListener {

    /**
     * Index into mImagePrettifyParamsList of the image on screen; setData and setCurrent update it
     * and initCropFrame reads it.
     */
    private int mCurrentPosition;
    /**
     * One record per image, in the order of the URIs last passed to setData.
     */
    private List<ImagePrettifyParams> mImagePrettifyParamsList;
    private PhotoCropFrame mCropFrame;
    private RelativeLayout mSquareLayout;
    private RelativeLayout mOptionLayout;
    private RelativeLayout mRenderLayout;
    private SeekBar mSeekBar;
    private TextView mSeekProgressTextView;
    /**
     * Shows the plain image URI, while mImageView shows the filtered one at seek-bar alpha, so a
     * partial alpha blends the filtered and original images.
     */
    private FrescoImageView mBackgroundView;
    private FrescoImageView mImageView;

    private PrettifyFragmentListener mPrettifyFragmentListener;

    /**
     * Bitmaps backing stickers and bubbles, kept without duplicates so release recycles each once;
     * one bitmap can back several sticker views that share a tag.
     */
    private List<Bitmap> mCacheBitmap;

    /**
     * Controller icons handed to every StickerView; initControllerButtonBitmap decodes them on
     * demand and release recycles them.
     */
    private Bitmap mDeleteBitmap;
    private Bitmap mFlipBitmap;
    private Bitmap mZoomBitmap;
    private Bitmap mInputBitmap;

    /**
     * Both constructors create the lists before inflating the layout and looking up child views,
     * so every later method can rely on both lists existing.
     */
    public PhotoPrettifyView(Context context) {
        super(context);
        mCacheBitmap = new ArrayList<>();
        mImagePrettifyParamsList = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.fragment_prettify_photo, this);
        initView();
    }

    public PhotoPrettifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCacheBitmap = new ArrayList<>();
        mImagePrettifyParamsList = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.fragment_prettify_photo, this);
        initView();
    }

    /**
     * Rebuilds the image list from two parallel lists, reusing an old record whose source URI
     * matches so its filter and overlays survive. Null lists or lists of different lengths leave
     * everything unchanged. Example: with old sources [A, B] and new sources [B, C], B keeps its
     * record with its URI updated, C gets a fresh record, and A's overlays leave the render
     * layout. Only the two image views are refreshed here; setCurrent handles overlay visibility
     * and the filter preview.
     */
    public void setData(List<Uri> sourceUris, List<Uri> uris, int displayPosition) {
        if (sourceUris == null || uris == null || sourceUris.size() != uris.size()) {
            return;
        }

        // Snapshot of the current records, because the live list is cleared and refilled further
        // down.
        List<ImagePrettifyParams> oldImagePrettifyParamsList = new ArrayList<>(mImagePrettifyParamsList);

        List<ImagePrettifyParams> newImagePrettifyParamsList = new ArrayList<>();
        for (int i = 0; i < sourceUris.size(); i++) {
            Uri sourceUri = sourceUris.get(i);
            Uri uri = uris.get(i);
            ImagePrettifyParams findImagePrettifyParams = null;
            for (ImagePrettifyParams oldImagePrettifyParams : oldImagePrettifyParamsList) {
                // Comparing the string forms of the URIs; an image whose source URI is no longer
                // in the new list loses its params, and its sticker views are removed from the
                // render layout below.
                if (sourceUri.toString().equals(oldImagePrettifyParams.sourceUri.toString())) {
                    findImagePrettifyParams = oldImagePrettifyParams;
                    break;
                }
            }
            if (findImagePrettifyParams == null) {
                findImagePrettifyParams = new ImagePrettifyParams();
                findImagePrettifyParams.uri = uri;
                findImagePrettifyParams.sourceUri = sourceUri;
            } else {
                // A reused record keeps its sourceUri, filter and overlays and takes only the new
                // displayed URI.
                findImagePrettifyParams.uri = uri;
            }
            newImagePrettifyParamsList.add(findImagePrettifyParams);
        }

        for (ImagePrettifyParams oldImagePrettifyParams : oldImagePrettifyParamsList) {
            // contains compares by reference, since ImagePrettifyParams does not override equals,
            // so only records not reused above lose their views.
            if (!newImagePrettifyParamsList.contains(oldImagePrettifyParams)) {
                for (StickerView stickerView : oldImagePrettifyParams.stickerViews) {
                    mRenderLayout.removeView(stickerView);
                }
                for (StickerView stickerView : oldImagePrettifyParams.bubblesViews) {
                    mRenderLayout.removeView(stickerView);
                }
            }
        }

        // The list is cleared and refilled in place, so the same list object stays in the field.
        mImagePrettifyParamsList.clear();
        mImagePrettifyParamsList.addAll(newImagePrettifyParamsList);

        // With no images, the image views keep what they showed before and mCurrentPosition is
        // left as it was.
        if (mImagePrettifyParamsList.isEmpty()) {
            return;
        }

        // An out-of-range display position falls back to the first image.
        if (displayPosition < 0 || displayPosition >= mImagePrettifyParamsList.size()) {
            displayPosition = 0;
        }

        mCurrentPosition = displayPosition;

        mImageView.setImageURI(mImagePrettifyParamsList.get(displayPosition).uri);
        mBackgroundView.setImageURI(mImagePrettifyParamsList.get(displayPosition).uri);
    }

    /**
     * Switches the shown image. It hides the overlays of every image, shows only those of the
     * chosen one, and reapplies that image's stored filter so the seek bar and preview alpha
     * follow its cached progress. An out-of-range position is ignored rather than reset to zero as
     * setData does.
     */
    public void setCurrent(int position) {
        if (mImagePrettifyParamsList.isEmpty()
                || position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }

        for (ImagePrettifyParams oldImagePrettifyParams : mImagePrettifyParamsList) {
            for (StickerView stickerView : oldImagePrettifyParams.stickerViews) {
                stickerView.setVisibility(View.INVISIBLE);
            }
            for (StickerView stickerView : oldImagePrettifyParams.bubblesViews) {
                stickerView.setVisibility(View.INVISIBLE);
            }
        }

        mCurrentPosition = position;

        ImagePrettifyParams newImagePrettifyParams = mImagePrettifyParamsList.get(mCurrentPosition);
        for (StickerView stickerView : newImagePrettifyParams.stickerViews) {
            stickerView.setVisibility(View.VISIBLE);
        }
        for (StickerView stickerView : newImagePrettifyParams.bubblesViews) {
            stickerView.setVisibility(View.VISIBLE);
        }

        mImageView.setImageURI(newImagePrettifyParams.uri);
        mBackgroundView.setImageURI(newImagePrettifyParams.uri);
        // Running the stored filter back through setupFilter reloads the preview with its
        // postprocessor; a null filter reloads the plain URI instead.
        setupFilter(position, newImagePrettifyParams.filter);
    }

    public void setPrettifyFragmentListener(PrettifyFragmentListener fragmentListener) {
        mPrettifyFragmentListener = fragmentListener;
    }

    /**
     * Looks up the child views and wires the gestures. A tap deselects every overlay and notifies
     * the listener. A long press hides the edited layers to reveal the background, and lifting the
     * finger restores them.
     */
    private void initView() {
        mCropFrame = (PhotoCropFrame) findViewById(R.id.crop_frame);
        mSquareLayout = (RelativeLayout) findViewById(R.id.squareLayout);

        mRenderLayout = (RelativeLayout) findViewById(R.id.render_layout);

        mOptionLayout = (RelativeLayout) findViewById(R.id.option_layout);
        mSeekBar = (SeekBar) mOptionLayout.findViewById(R.id.seek_bar);
        mSeekProgressTextView = (TextView) mOptionLayout.findViewById(R.id.seek_progress_text);

        mBackgroundView = (FrescoImageView) findViewById(R.id.background);
        mImageView = (FrescoImageView) findViewById(R.id.imageView);

        mRenderLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onChoiceStickerView(null);
                if (mPrettifyFragmentListener != null) {
                    mPrettifyFragmentListener.onTouchPrettifyLayout();
                }
            }
        });

        // Returns false so the layout's own touch handling still runs and can detect the click and
        // long press; this listener only restores the edited view on ACTION_UP.
        mRenderLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showRenderView();
                }
                return false;
            }
        });

        mRenderLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBackgroundView();
                return false;
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 100, so 40 gives alpha 0.4 and lets the unfiltered
                // background show through the filtered preview.
                mImageView.setAlpha(progress / 100f);
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                mSeekProgressTextView.setText(String.format(Locale.ENGLISH, "+%d", progress));
                if (mPrettifyFragmentListener != null) {
                    mPrettifyFragmentListener.onFilterOptionProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeekProgressTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekProgressTextView.setVisibility(View.GONE);
            }
        });
    }

    private Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * Adds a sticker to the image at position. If any image already has a sticker or bubble with
     * the same tag, its bitmap is reused. Otherwise the picture is downloaded asynchronously and
     * the view is created in the callback. The record is captured before the download starts, so
     * the sticker goes to that image even if another one is displayed by the time it arrives.
     */
    public void setupSticker(int position, final StickerBean stickerBean) {
        if (mImagePrettifyParamsList.isEmpty() || position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }

        final ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);

        Bitmap bitmap = findStickerViewBitmapCache(stickerBean.image);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Keeps mCacheBitmap free of duplicates when a bitmap is reused for another sticker.
            if (!mCacheBitmap.contains(bitmap)) {
                mCacheBitmap.add(bitmap);
            }
            createStickerViewAndAddToLayout(imagePrettifyParams, stickerBean.image, bitmap);
        } else {
            PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), stickerBean.image, new Listener<Bitmap>() {

                @Override
                public void onNext(Controller controller, Bitmap bitmap) {
                    if (!mCacheBitmap.contains(bitmap)) {
                        mCacheBitmap.add(bitmap);
                    }
                    createStickerViewAndAddToLayout(imagePrettifyParams, stickerBean.image, bitmap);
                }
            });
        }
    }

    /**
     * Same flow as setupSticker, except that bubble.iconName serves both as the cache tag and as a
     * local file path loaded through rotationPicReturnBitmap.
     */
    public void setupBubble(int position, final Bubble bubble) {
        if (mImagePrettifyParamsList.isEmpty() || position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }

        final ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);

        Bitmap bitmap = findStickerViewBitmapCache(bubble.iconName);
        if (bitmap != null && !bitmap.isRecycled()) {
            if (!mCacheBitmap.contains(bitmap)) {
                mCacheBitmap.add(bitmap);
            }
            createBubbleStickerViewAndAddToLayout(imagePrettifyParams, bubble.iconName, bubble, bitmap);
        } else {
            PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(bubble.iconName), new Listener<Bitmap>() {
                @Override
                public void onNext(Controller controller, Bitmap bitmap) {
                    if (!mCacheBitmap.contains(bitmap)) {
                        mCacheBitmap.add(bitmap);
                    }
                    createBubbleStickerViewAndAddToLayout(imagePrettifyParams, bubble.iconName, bubble, bitmap);
                }
            });
        }
    }

    /**
     * Searches every image's stickers and bubbles for a view tagged with tag and returns its
     * source bitmap, skipping recycled ones. Null tells the caller to load the bitmap itself.
     * Stickers and bubbles share one search, so a sticker and a bubble with the same tag string
     * share a bitmap.
     */
    private Bitmap findStickerViewBitmapCache(String tag) {
        for (ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            for (StickerView stickerView : imagePrettifyParams.stickerViews) {
                if (stickerView.getTag() != null && stickerView.getTag().equals(tag)) {
                    Bitmap bitmap = stickerView.getSourceBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        return bitmap;
                    }
                }
            }
            for (StickerView stickerView : imagePrettifyParams.bubblesViews) {
                if (stickerView.getTag() != null && stickerView.getTag().equals(tag)) {
                    Bitmap bitmap = stickerView.getSourceBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        return bitmap;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies filter to the image at position, or removes the filter when it is null. The opacity
     * comes from the image's cache for that filter id, defaulting to 100, and is pushed to the
     * preview alpha and seek bar. A filter last left at 70 therefore returns at alpha 0.7, while a
     * never-used one starts fully opaque. The preview view is updated whatever position is given,
     * so it matches only when position is the displayed image.
     */
    public void setupFilter(int position, Filter filter) {
        if (mImagePrettifyParamsList.isEmpty() || position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }

        ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);

        int progress = imagePrettifyParams.getCacheFilterProgress(filter);
        mImageView.setAlpha(progress / 100f);
        // Setting the progress can fire onProgressChanged, which sets the same alpha and reports
        // the value to the listener.
        mSeekBar.setProgress(progress);

        if (filter == null) {
            imagePrettifyParams.filter = null;
            imagePrettifyParams.filterProgress = 0;
            mImageView.setImageURI(imagePrettifyParams.uri);
        } else {
            imagePrettifyParams.filter = filter;
            imagePrettifyParams.filterProgress = progress;
            // The filter is applied by a postprocessor while the image loads; the file at uri
            // itself is not changed.
            mImageView.setImageURIWithPostprocessor(imagePrettifyParams.uri, new FiltersFragment.FilterImagePostProcessor(filter));
        }
    }

    /**
     * Shows the opacity controls and sets the seek bar to the cached progress of the image's
     * current filter, which is 100 when there is no filter or nothing is cached.
     */
    public void showOptionView(int position) {
        if (mImagePrettifyParamsList.isEmpty() || position < 0
                || position >= mImagePrettifyParamsList.size()
                || mOptionLayout == null || mSeekBar == null) {
            return;
        }
        ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
        mOptionLayout.setVisibility(VISIBLE);
        mSeekBar.requestFocus();
        mSeekBar.setProgress(imagePrettifyParams.getCacheFilterProgress());
    }

    public void hideOptionView() {
        if (mOptionLayout != null) {
            mOptionLayout.setVisibility(GONE);
        }
    }

    /**
     * Sizes the crop frame to the current image fitted inside the square layout. It reads the
     * layout's current width and height, which are zero until the square layout has been laid out.
     */
    public void initCropFrame() {
        if (mOptionLayout == null || mSquareLayout == null) {
            return;
        }
        if (!mImagePrettifyParamsList.isEmpty()
                && mCurrentPosition >= 0
                && mCurrentPosition < mImagePrettifyParamsList.size()) {

            ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(mCurrentPosition);

            int[] imageSize = getImageSize(imagePrettifyParams);
            int[] squareSize = new int[]{mSquareLayout.getWidth(), mSquareLayout.getHeight()};
            int[] newSquareSize = ScaleUtils.fitCenter(imageSize, squareSize);

            mCropFrame.setContentFrame(newSquareSize);
        }
    }

    /**
     * Makes stickerView the only focusable overlay across all images. Null leaves none focusable,
     * which is how a tap on the empty layout and the export deselect everything.
     */
    public void onChoiceStickerView(StickerView stickerView) {
        if (stickerView != null) {
            stickerView.setFocusable(true);
            stickerView.requestFocus();
        }
        for (ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            for (StickerView sticker : imagePrettifyParams.stickerViews) {
                if (sticker != stickerView) {
                    sticker.setFocusable(false);
                }
            }
            for (StickerView sticker : imagePrettifyParams.bubblesViews) {
                if (sticker != stickerView) {
                    sticker.setFocusable(false);
                }
            }
        }
    }

    /**
     * Stores progress under the id of the image's current filter; with no filter nothing is
     * stored.
     */
    public void cacheImageFilterProgress(int position, int progress) {
        if (mImagePrettifyParamsList.isEmpty() || position < 0 || position >= mImagePrettifyParamsList.size()) {
            return;
        }

        ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
        imagePrettifyParams.cacheFilterProgress(progress);
    }

    public Filter getImageFilter(int position) {
        Filter filter = null;

        if (!mImagePrettifyParamsList.isEmpty() && position >= 0 && position < mImagePrettifyParamsList.size()) {
            ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
            filter = imagePrettifyParams.filter;
        }

        return filter;
    }

    /**
     * -1 means no filter or an out-of-range position.
     */
    public int getImageFilterId(int position) {
        Filter filter = getImageFilter(position);
        return filter != null ? filter.filterId : -1;
    }

    public Uri getImageUri(int position) {
        Uri uri = null;
        if (!mImagePrettifyParamsList.isEmpty() && position >= 0 && position < mImagePrettifyParamsList.size()) {
            ImagePrettifyParams imagePrettifyParams = mImagePrettifyParamsList.get(position);
            uri = imagePrettifyParams.uri;
        }
        return uri;
    }

    /**
     * True once setData has supplied at least one image.
     */
    public boolean canPrettify() {
        return !mImagePrettifyParamsList.isEmpty();
    }

    /**
     * Builds a full-size StickerView for bitmap, adds it to the render layout, scales it down,
     * fades it in and selects it. The tag is what findStickerViewBitmapCache later matches to
     * reuse the bitmap.
     */
    private void createStickerViewAndAddToLayout(ImagePrettifyParams imagePrettifyParams, String tag, Bitmap bitmap) {
        StickerView stickerView = new StickerView(getContext());
        initControllerButtonBitmap();
        stickerView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap, mInputBitmap);
        stickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerView.setOnStickerListener(this);
        // A plain sticker carries no text, so it gets zero colours and insets and its input
        // controller is switched off.
        stickerView.setWaterMark(bitmap, null, 0, 0, 0, 0, 0, 0, 0);
        stickerView.setShowInputController(false);
        stickerView.setTag(tag);

        mRenderLayout.addView(stickerView);

        // Shrink the sticker to at most half the screen width
        float srcWidth = bitmap.getWidth();
        float dstWidth = getResources().getDisplayMetrics().widthPixels / 2f;
        float k = dstWidth / srcWidth;
        // Example: on a 1080 px wide screen dstWidth is 540, so a 900 px bitmap is scaled by 0.6,
        // while a 400 px one gets 1.35, clamped to 1. Small stickers are therefore never enlarged.
        stickerView.zoom(Math.min(1.0f, k));

        ObjectAnimator.ofFloat(stickerView, "alpha", 0.0f, 1.0f).start();

        // Registering the view in its image's record is what lets setCurrent, onDelete and the
        // export find it.
        imagePrettifyParams.stickerViews.add(stickerView);

        onChoiceStickerView(stickerView);
    }

    /**
     * Bubble version of createStickerViewAndAddToLayout: the view also gets a default text with
     * the bubble's colours, stroke width and four edge insets, and keeps its input controller.
     * Empty colour strings become transparent, non-empty ones must be accepted by
     * Color.parseColor, and edgeInsets must hold at least four entries.
     */
    private void createBubbleStickerViewAndAddToLayout(ImagePrettifyParams imagePrettifyParams, String tag, final Bubble bubble, Bitmap bitmap) {
        StickerView stickerView = new StickerView(getContext());
        initControllerButtonBitmap();
        stickerView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap, mInputBitmap);
        stickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerView.setOnStickerListener(this);
        stickerView.setWaterMark(bitmap,
                PetStringUtil.getString(R.string.pet_text_1100),
                StringUtils.isNotEmpty(bubble.textColor) ? Color.parseColor(bubble.textColor) : Color.TRANSPARENT,
                bubble.strokeWidth,
                StringUtils.isNotEmpty(bubble.strokeColor) ? Color.parseColor(bubble.strokeColor) : Color.TRANSPARENT,
                bubble.edgeInsets.get(0),
                bubble.edgeInsets.get(1),
                bubble.edgeInsets.get(2),
                bubble.edgeInsets.get(3));
        stickerView.setTag(tag);

        mRenderLayout.addView(stickerView);

        // Shrink the bubble to at most half the screen width
        float srcWidth = bitmap.getWidth();
        float dstWidth = getResources().getDisplayMetrics().widthPixels / 2f;
        float k = dstWidth / srcWidth;
        stickerView.zoom(Math.min(1.0f, k));

        ObjectAnimator.ofFloat(stickerView, "alpha", 0.0f, 1.0f).start();

        imagePrettifyParams.bubblesViews.add(stickerView);

        onChoiceStickerView(stickerView);
    }

    /**
     * Decodes each controller icon only when it is missing or recycled. All sticker views share
     * the icons, and they are decoded again on first use after release.
     */
    private void initControllerButtonBitmap() {
        if (mZoomBitmap == null || mZoomBitmap.isRecycled()) {
            mZoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_zoom);
        }
        if (mDeleteBitmap == null || mDeleteBitmap.isRecycled()) {
            mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_close);
        }
        if (mFlipBitmap == null || mFlipBitmap.isRecycled()) {
            mFlipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_flip);
        }
        if (mInputBitmap == null || mInputBitmap.isRecycled()) {
            mInputBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_input);
        }
    }

    /**
     * Long-press state: hides the overlays and the filtered preview so only the background image
     * remains, brings the square layout to the front and gives it a grey backdrop.
     */
    private void showBackgroundView() {
        mRenderLayout.setVisibility(GONE);
        mImageView.setVisibility(INVISIBLE);
        mSquareLayout.bringToFront();
        mSquareLayout.setBackgroundColor(getResources().getColor(R.color.page_grey_bg));
    }

    /**
     * Reverses showBackgroundView when the finger lifts; bringing the option layout to the front
     * keeps the seek bar above the square layout.
     */
    private void showRenderView() {
        mImageView.setVisibility(VISIBLE);
        mRenderLayout.setVisibility(VISIBLE);
        mOptionLayout.bringToFront();
        mSquareLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Called when a sticker is touched: selects it and raises it among the render layout's
     * children. The export draws children in order, so the raised sticker is also on top in the
     * output.
     */
    @Override
    public void onTouch(StickerView sticker) {
        onChoiceStickerView(sticker);
        sticker.bringToFront();
        if (mPrettifyFragmentListener != null) {
            mPrettifyFragmentListener.onTouchPrettifyLayout();
        }
    }

    /**
     * Removes the sticker from the layout and from whichever record holds it. It then calls
     * onChoiceStickerView for each remaining StickerView child in order. Each call clears focus on
     * all the others, so the last StickerView child ends up selected, whichever image it belongs
     * to.
     */
    @Override
    public void onDelete(StickerView sticker) {
        for (ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            if (imagePrettifyParams.stickerViews.contains(sticker)) {
                mRenderLayout.removeView(sticker);
                imagePrettifyParams.stickerViews.remove(sticker);
            }
            if (imagePrettifyParams.bubblesViews.contains(sticker)) {
                mRenderLayout.removeView(sticker);
                imagePrettifyParams.bubblesViews.remove(sticker);
            }
        }
        int count = mRenderLayout.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = mRenderLayout.getChildAt(i);
            if (child != null && child instanceof StickerView) {
                onChoiceStickerView((StickerView) child);
            }
        }
    }

    @Override
    public void onInput(StickerView sticker) {
        if (mPrettifyFragmentListener != null) {
            mPrettifyFragmentListener.onStickerViewInput(sticker);
        }
    }

    /**
     * Clears every record and recycles the sticker bitmaps and controller icons. The sticker views
     * stay in the render layout with recycled bitmaps, so the view is not meant to be drawn or
     * edited afterwards. Only the controller icons would be decoded again on demand.
     */
    public void release() {
        for (ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            imagePrettifyParams.stickerViews.clear();
            imagePrettifyParams.bubblesViews.clear();
            imagePrettifyParams.filterProgressMap.clear();
            imagePrettifyParams.filter = null;
            imagePrettifyParams.uri = null;
            imagePrettifyParams.filterProgress = 0;
        }
        for (Bitmap bitmap : mCacheBitmap) {
            recycleBitmap(bitmap);
        }
        recycleBitmap(mDeleteBitmap);
        recycleBitmap(mFlipBitmap);
        recycleBitmap(mZoomBitmap);
        recycleBitmap(mInputBitmap);
        System.gc();
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Reads the pixel size of the file at the record's uri path, treating uri as a local file URI.
     * Returns null when FileUtils.checkFile rejects the file.
     */
    private int[] getImageSize(ImagePrettifyParams imagePrettifyParams) {
        File file = new File(imagePrettifyParams.uri.getPath());
        if (FileUtils.checkFile((file))) {
            return BitmapUtils.getBitmapSize(file);
        }
        return null;
    }

    /**
     * Renders each image with its filter and overlays into a new JPEG in the image process cache
     * and returns the file URIs in image order. It runs on the calling thread and reads live view
     * state: the square layout's measured size and the drawing of the sticker views. An image
     * whose bitmap cannot be loaded, or whose step throws, is skipped. The result can therefore be
     * shorter than the image list, and its indices may not match positions.
     */
    public List<Uri> getPrettifyBitmapSync() {
        List<Uri> uris = new ArrayList<>();

        // Deselects all overlays before they are drawn into the output.
        onChoiceStickerView(null);

        for (ImagePrettifyParams imagePrettifyParams : mImagePrettifyParamsList) {
            Bitmap sourceBitmap = null;
            Bitmap squareBitmap = null;
            Bitmap croppedBitmap = null;

            try {
                // Render the image centered in a square-layout sized canvas, then crop back to the image area
                int[] imageSize = getImageSize(imagePrettifyParams);
                int[] squareSize = new int[]{mSquareLayout.getMeasuredWidth(), mSquareLayout.getMeasuredHeight()};
                int[] newImageSize = ScaleUtils.fitCenter(imageSize, squareSize);

                sourceBitmap = BitmapUtils.zoomBitmapFromFile(new File(imagePrettifyParams.uri.getPath()), newImageSize[0], newImageSize[1]);
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    continue;
                }

                squareBitmap = Bitmap.createBitmap(squareSize[0], squareSize[1], Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(squareBitmap);
                Bitmap tmpBitmap;
                if (!imagePrettifyParams.hasFilter()
                        && !imagePrettifyParams.hasSticker()
                        && !imagePrettifyParams.hasBubble()) {
                    // The offsets center the image: if fitCenter returns 1080x810 for a 1080x1080
                    // square, the image is drawn at (0, 135), and cropPictureWithFrame later cuts
                    // that same area back out.
                    canvas.drawBitmap(sourceBitmap, (squareSize[0] - newImageSize[0]) / 2, (squareSize[1] - newImageSize[1]) / 2, new Paint());
                    sourceBitmap.recycle();
                } else {
                    if (imagePrettifyParams.hasFilter()) {
                        Context context = getContext().getApplicationContext();
                        GPUImage gpuImage = new GPUImage(context);
                        gpuImage.setImage(sourceBitmap);
                        // The filtered image is blended over the source using the cached seek
                        // bar progress, matching the preview alpha.
                        GPUImageFilter gpuImageFilter = FilterManager.getFilterById(context, imagePrettifyParams.filter.filterId);
                        gpuImage.setFilter(gpuImageFilter);
                        tmpBitmap = gpuImage.getBitmapWithFilterApplied();
                        if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                            canvas.drawBitmap(sourceBitmap, (squareSize[0] - newImageSize[0]) / 2, (squareSize[1] - newImageSize[1]) / 2, new Paint());
                            Paint filterPaint = new Paint();
                            // Maps progress 0..100 to paint alpha 0..255; 60 gives 60 * 255 / 100
                            // = 153 in integer math, matching the preview's alpha of 0.6.
                            filterPaint.setAlpha(imagePrettifyParams.getCacheFilterProgress() * 255 / 100);
                            canvas.drawBitmap(tmpBitmap, (squareSize[0] - newImageSize[0]) / 2, (squareSize[1] - newImageSize[1]) / 2, filterPaint);
                            sourceBitmap.recycle();
                            tmpBitmap.recycle();
                        } else {
                            // If the filter produced no bitmap, the unfiltered source is exported
                            // instead.
                            canvas.drawBitmap(sourceBitmap, (squareSize[0] - newImageSize[0]) / 2, (squareSize[1] - newImageSize[1]) / 2, new Paint());
                            sourceBitmap.recycle();
                        }
                    } else {
                        canvas.drawBitmap(sourceBitmap, (squareSize[0] - newImageSize[0]) / 2, (squareSize[1] - newImageSize[1]) / 2, new Paint());
                        sourceBitmap.recycle();
                    }
                    // Overlays are drawn in render-layout child order, so their stacking matches
                    // the screen. Only views registered to this image's record are drawn.
                    if (imagePrettifyParams.hasSticker() || imagePrettifyParams.hasBubble()) {
                        int count = mRenderLayout.getChildCount();
                        View child;
                        for (int i = 0; i < count; i++) {
                            child = mRenderLayout.getChildAt(i);
                            if (child != null && child instanceof StickerView) {
                                if (imagePrettifyParams.stickerViews.contains(child) || imagePrettifyParams.bubblesViews.contains(child)) {
                                    child.draw(canvas);
                                }
                            }
                        }
                    }
                }
                croppedBitmap = ScaleUtils.cropPictureWithFrame(squareBitmap, newImageSize, squareSize);
                squareBitmap.recycle();
                // Naming by nanoTime gives each output file a distinct name within the run.
                File file = new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                BitmapUtils.saveBitmap(file, croppedBitmap);
                croppedBitmap.recycle();
                uris.add(Uri.fromFile(file));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                }
                if (squareBitmap != null && !squareBitmap.isRecycled()) {
                    squareBitmap.recycle();
                }
                if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                    croppedBitmap.recycle();
                }
                System.gc();
            }
        }
        return uris;
    }

    /**
     * Per-image editing state: uri is what is shown and exported, and sourceUri identifies the
     * image across setData calls. filterProgressMap remembers the opacity chosen for each filter
     * id, so switching to another filter and back restores it.
     */
    private static class ImagePrettifyParams {
        public Uri sourceUri;
        public Uri uri;
        public HashMap<Integer, Integer> filterProgressMap = new HashMap<>();
        public Filter filter;
        public int filterProgress;

        public List<StickerView> stickerViews = new ArrayList<>();
        public List<StickerView> bubblesViews = new ArrayList<>();

        public int getCacheFilterProgress() {
            return getCacheFilterProgress(filter);
        }

        /**
         * Returns the cached progress for the filter's id, or 100 when filter is null or was never
         * cached, so a new filter starts at full strength.
         */
        public int getCacheFilterProgress(Filter filter) {
            if (filter != null) {
                Integer progress = filterProgressMap.get(filter.filterId);
                if (progress != null) {
                    return progress;
                }
            }
            return 100;
        }

        public void cacheFilterProgress(int progress) {
            cacheFilterProgress(filter, progress);
        }

        /**
         * A null filter stores nothing.
         */
        public void cacheFilterProgress(Filter filter, int progress) {
            if (filter != null) {
                filterProgressMap.put(filter.filterId, progress);
            }
        }

        public boolean hasSticker() {
            return !stickerViews.isEmpty();
        }

        public boolean hasBubble() {
            return !bubblesViews.isEmpty();
        }

        public boolean hasFilter() {
            return filter != null;
        }
    }

    /**
     * Callbacks to the host for taps on the layout or an overlay, seek bar changes and input
     * events from overlays.
     */
    public interface PrettifyFragmentListener {
        void onTouchPrettifyLayout();

        void onFilterOptionProgress(int progress);

        void onStickerViewInput(StickerView stickerView);
    }
}
