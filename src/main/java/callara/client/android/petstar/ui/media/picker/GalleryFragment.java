/*
 * Runs a photo picker screen: a three-column grid of device images loaded page by page, with a
 * cropper above it showing the current pick. Taps on grid cells add, remove or switch picks in
 * mChoiceImageMedias, and each switch goes through loadNewImage, which saves the crop state of the
 * image being left and then loads the next one into the cropper. The grid, the load-more attacher
 * and the cropper all read the same selection list, mCurrentPosition and the two loading flags,
 * which are changed on the UI thread. getCroppedImageUris then re-crops every pick in the
 * background from its saved matrix and hands back file URIs.
 */
package callara.client.android.petstar.ui.media.picker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.http.bean.GetImageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.publicview.PhotoGallerySlideView;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.cropper.CropperView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment whose behaviour is fixed by the Bundle flags set in the static factories and read in
 * onSafePostCreate.
 */
public class GalleryFragment extends PetstarFragment {

    /**
     * Narrowest width-to-height ratio (0.8) that getCropScale lets through before it forces a
     * minimum zoom.
     */
    public static final float MIN_SLOP = 4f / 5f;

    /**
     * Widest width-to-height ratio that getCropScale lets through before it forces a minimum zoom
     * based on height.
     */
    public static final float MAX_SLOP = 1.9104477F;

    /**
     * Number of media asked for per request in loadData.
     */
    private static final int mPageSize = 60;

    /**
     * Gallery type whose results are paged through mPageNextNo and grow by load-more.
     */
    private static final int TYPE_ALL = 0;

    /**
     * Gallery type that always asks for page 1 and turns load-more off once results arrive.
     */
    private static final int TYPE_RECENT = 1;

    /**
     * Receives the panel slide distance from the panel listener in initView; it may be null.
     */
    private GallerySlidingListener mListener;

    private RecyclerView mRecyclerView;

    private BaseAttacher mLoadMoreAttacher;

    /**
     * Last photo-list request, cancelled before each new loadData so only one list request runs at
     * a time.
     */
    private Controller mLastController;

    /**
     * Last full-bitmap request for the cropper, cancelled in loadMediaPicture so a late result for
     * an older tap can't replace a newer image.
     */
    private Controller mLastGetBitmapController;

    /**
     * Grid position of the image now in the cropper, or -1 when none is shown; getChoicedMedia
     * uses it to find the pick whose crop state must be saved.
     */
    private int mCurrentPosition = -1;

    /**
     * Picks in the order they were made; equality is by media path, so contains and remove treat
     * two entries with the same file as one, and the index plus one is the number shown on a cell
     * badge.
     */
    private LinkedList<ChoiceMedia> mChoiceImageMedias = new LinkedList<ChoiceMedia>();

    /**
     * Page number for the next TYPE_ALL request; a value of 1 or less makes the next result
     * treated as a first page that resets the grid.
     */
    private int mPageNextNo = 1;

    /**
     * Gallery type of the latest loadData call, also read by the result listener and by load-more.
     */
    private int mType = TYPE_RECENT;

    private boolean isSingleMode = true;

    private boolean isEditMode = false;

    private int mMaxChoiceCount;

    /**
     * True from the start of a list request until it succeeds or fails; the load-more attacher
     * reads it through isLoading so it does not fire a second request.
     */
    private boolean isLoadingData;

    /**
     * Set while a bitmap is being saved or loaded for the cropper; both click handlers ignore taps
     * while it is true.
     */
    private boolean isLoadingImageWorking;

    /**
     * Total media count reported with the first page, compared with the adapter size to decide
     * when load-more stops.
     */
    private int mAllCount;

    private CropperView mCropperView;

    /**
     * Snap toggle state; false means the next snap button press fits the image, true means it
     * crops to center.
     */
    private boolean isSnappedToCenter = false;

    private ImageGridAdapter mImageAdapter;

    private PhotoGallerySlideView mPhotoGallerySlideView;

    private SlidingUpPanelLayout mPanelLayout;

    private View mPanelContentView;

    /**
     * Builds a single-pick fragment; the "datas" list is stored here but onNext only reads it when
     * not in single mode.
     */
    public static GalleryFragment newInstanceSingleMode(LinkedList<ChoiceMedia> selectDatas) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", selectDatas);
        bundle.putBoolean("isSingleMode", true);
        bundle.putBoolean("isEditMode", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a single-pick fragment with no earlier picks.
     */
    public static GalleryFragment newInstanceSingleMode() {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSingleMode", true);
        bundle.putBoolean("isEditMode", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a multi-pick fragment capped at maxChoiceCount, with earlier picks that onNext merges
     * into the selection when the first page arrives.
     */
    public static GalleryFragment newInstanceMultiMode(int maxChoiceCount, LinkedList<ChoiceMedia> selectDatas) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", selectDatas);
        bundle.putBoolean("isSingleMode", false);
        bundle.putBoolean("isEditMode", false);
        bundle.putInt("maxChoiceCount", maxChoiceCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a multi-pick fragment capped at maxChoiceCount with no earlier picks.
     */
    public static GalleryFragment newInstanceMultiMode(int maxChoiceCount) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSingleMode", false);
        bundle.putBoolean("isEditMode", false);
        bundle.putInt("maxChoiceCount", maxChoiceCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a multi-pick fragment in edit mode, where removing picks stops at one; earlier picks
     * are passed as "datas".
     */
    public static GalleryFragment newInstanceMultiEditMode(int maxChoiceCount, LinkedList<ChoiceMedia> selectDatas) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", selectDatas);
        bundle.putBoolean("isSingleMode", false);
        bundle.putBoolean("isEditMode", true);
        bundle.putInt("maxChoiceCount", maxChoiceCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds an edit-mode multi-pick fragment with no earlier picks.
     */
    public static GalleryFragment newInstanceMultiEditMode(int maxChoiceCount) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSingleMode", false);
        bundle.putBoolean("isEditMode", true);
        bundle.putInt("maxChoiceCount", maxChoiceCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_gallery, container, false);
    }

    /**
     * Views must exist before initLoadMore, since the attacher is bound to mRecyclerView, which
     * initView assigns.
     */
    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
        initLoadMore();
    }

    /**
     * Wires the gallery switcher, the cropper, the grid and the sliding panel; the panel heights
     * set here decide how far the slide offset can scale.
     */
    private void initView(View view) {
        mPhotoGallerySlideView = (PhotoGallerySlideView) view.findViewById(R.id.photo_gallery_choice_view);
        mPhotoGallerySlideView.setOnPhotoGallerySlideListener(new PhotoGallerySlideView.OnPhotoGallerySlideListener() {

            @Override
            public void onGalleryClick(int index) {
                mPhotoGallerySlideView.dismiss();
                // Index 0 picks the full gallery; any other index picks recent images. The page
                // counter is reset first so the result clears the grid instead of appending.
                if (index == 0) {
                    ((MediaPickerActivity) getActivity()).setGallerySwitcherText(PetStringUtil.getString(R.string
                            .picker_gallery_titlebar_all_title));
                    mPageNextNo = 1;
                    loadData(TYPE_ALL);
                } else {
                    ((MediaPickerActivity) getActivity()).setGallerySwitcherText(PetStringUtil.getString(R.string
                            .picker_gallery_titlebar_new_title));
                    mPageNextNo = 1;
                    loadData(TYPE_RECENT);
                }
            }

            @Override
            public void onShow() {
                ((MediaPickerActivity) getActivity()).switchPhotoGallerySwitcherPoint(true);
            }

            @Override
            public void onDismiss() {
                ((MediaPickerActivity) getActivity()).switchPhotoGallerySwitcherPoint(false);
            }
        });
        mCropperView = (CropperView) view.findViewById(R.id.cropper_view);
        CropperView.setDebug(false);
        /*
         * 最大放大倍数
         */
        mCropperView.setMaxZoom(5f);
        /*
         * 是否图片填充为正方形
         */
        mCropperView.setMakeSquare(false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.grid);
        // Three equal columns scrolling vertically; the footer in ImageGridAdapter spans all
        // three.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.addItemDecoration(YCDecoration.withSpaceAndColor(2, R.color.e7e7e7));
        // Item animations are off, so the frequent notifyDataSetChanged calls after each pick
        // redraw the badges without a flicker.
        mRecyclerView.setItemAnimator(null);
        // Created empty; onNext fills it through clearDatas and addDatas.
        mImageAdapter = new ImageGridAdapter(null);
        mRecyclerView.setAdapter(mImageAdapter);
        mPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mPanelContentView = view.findViewById(R.id.content);
        // The panel takes the full screen height below the title bar, and the content is taller by
        // CROP_WIDE, so sliding uncovers or hides a strip the height of the crop area.
        int panelHeight = ScreenUtils.getScreenHeight(getContext()) - TitleBar.getTitleBarHeight(getContext());
        mPanelLayout.setPanelHeight(panelHeight);
        mPanelContentView.getLayoutParams().height = MediaPickerActivity.CROP_WIDE + panelHeight;
        mPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (mListener != null) {
                    // slideOffset runs from 0 to 1, so the listener gets a distance from 0 to
                    // CROP_WIDE; for example an offset of 0.5 gives half of CROP_WIDE.
                    mListener.onGallerySliding(MediaPickerActivity.CROP_WIDE * slideOffset);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {

            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
        // The snap button toggles between fit and crop-to-center via snapImage.
        view.findViewById(R.id.snap_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snapImage();
            }
        });
    }

    /**
     * Shows the gallery switcher when hidden and hides it when shown; calls before the view exists
     * do nothing.
     */
    public void switchPhotoGallerySwitcher() {
        if (mPhotoGallerySlideView != null) {
            if (!mPhotoGallerySlideView.isShowing()) {
                mPhotoGallerySlideView.show();
            } else {
                mPhotoGallerySlideView.dismiss();
            }
        }
    }

    /**
     * Reads the mode flags from the factory Bundle; without arguments the field defaults stay
     * (single mode, no edit mode, max count 0).
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (getArguments() != null) {
            isSingleMode = getArguments().getBoolean("isSingleMode", true);
            // Every factory writes this key, so the default of true is only used if the Bundle
            // lacks it.
            isEditMode = getArguments().getBoolean("isEditMode", true);
            mMaxChoiceCount = getArguments().getInt("maxChoiceCount");
        }
    }

    /**
     * Each resume starts a recent-images request, which also sets up the first pick once the first
     * page arrives.
     */
    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        loadData(TYPE_RECENT);
    }

    /**
     * Frees the adapter and the cropper bitmap when the fragment is destroyed, then asks for a
     * collection.
     */
    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mImageAdapter);
        releaseCropperBitmap();
        System.gc();
    }

    /**
     * True once any image is picked, whether or not its crop has been saved.
     */
    public boolean hasChoiceImage() {
        return !mChoiceImageMedias.isEmpty();
    }

    /**
     * Callbacks from getCroppedImageUris; start and the end call run on the UI thread, done gets a
     * copy of the selection with croppedUri set on each pick that succeeded.
     */
    public interface GetCroppedImagesListener {
        void done(LinkedList<ChoiceMedia> croppedImages);

        void start();

        void fail();
    }

    /**
     * Produces a cropped file for every pick: the crop state on screen is saved into the current
     * pick first, then a background task re-decodes and crops each pick from its own saved matrix.
     */
    public void getCroppedImageUris(final GetCroppedImagesListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.start();
                }
            }
        });
        // The cropper only holds the live state of the current pick, so it is copied into that
        // pick before the background task reads the picks.
        final ChoiceMedia saveLastMedia = getChoicedMedia(mCurrentPosition);
        if (saveLastMedia != null) {
            LogUtils.d("demo", "保存" + saveLastMedia.position + "的缩放参数--->");
            float[] data = new float[9];
            // Matrix.getValues fills nine values, which later pass the length check in the
            // background loop and rebuild the same Matrix.
            mCropperView.getImageMatrix().getValues(data);
            saveLastMedia.matrix = data;
            saveLastMedia.minZoom = mCropperView.getMinZoom();
            saveLastMedia.doPreScaling = mCropperView.isPreScaling();
            saveLastMedia.preScale = mCropperView.getPreScale();
            saveLastMedia.addPaddingToMakeSquare = mCropperView.isMakeSquare();
            saveLastMedia.paintColor = mCropperView.getPaddingColor();
        } else {
            // With no current pick, fail is posted but the background task still runs, so done may
            // follow for the other picks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.fail();
                    }
                }
            });
        }

        // Decoding and cropping full-size images is done off the UI thread through the shared
        // executor.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no picks the task ends without calling done or fail, leaving only start
                    // reported.
                    if (!mChoiceImageMedias.isEmpty()) {
                        for (ChoiceMedia choiceImage : mChoiceImageMedias) {
                            Bitmap oldBitmap = null;
                            Bitmap newBitmap = null;
                            try {
                                // Reads the original file again and rotates it, so the crop uses
                                // full resolution rather than the scaled bitmap shown on screen.
                                oldBitmap = PictureController.getInstance().rotationPicReturnBitmapSync
                                        (getLoginAccount(), new File(choiceImage.media.path));
                                // Only picks whose crop state was saved are cropped; others, such
                                // as picks passed in and never opened in the cropper, keep the
                                // whole image.
                                if (choiceImage.matrix != null && choiceImage.matrix.length >= 9) {
                                    Matrix matrix = new Matrix();
                                    matrix.setValues(choiceImage.matrix);
                                    // The saved matrix is applied with the cropper's current width
                                    // and height, so the crop area is assumed to match the one the
                                    // matrix was taken in.
                                    newBitmap = CropperView.makeCroppedBitmap(oldBitmap, matrix, choiceImage.minZoom,
                                            choiceImage.doPreScaling, choiceImage.preScale, choiceImage
                                                    .addPaddingToMakeSquare, choiceImage.paintColor, mCropperView
                                                    .getWidth(), mCropperView.getHeight());

                                } else {
                                    // Here both variables point to the same bitmap; the isRecycled
                                    // check in the finally block keeps it from being recycled
                                    // twice.
                                    newBitmap = oldBitmap;
                                }
                                // A failure for one pick is caught below and leaves its croppedUri
                                // unchanged, and the loop moves on to the next pick.
                                choiceImage.croppedUri = Uri.fromFile(PictureController.getInstance().savePicToTmpDirSync(getLoginAccount(), newBitmap, 100)).toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Both bitmaps are freed after each pick so only one full-size
                                // image is held at a time.
                                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                                    oldBitmap.recycle();
                                }
                                if (newBitmap != null && !newBitmap.isRecycled()) {
                                    newBitmap.recycle();
                                }
                                System.gc();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    // A copy is handed over so the listener's list does not change
                                    // if the selection changes later.
                                    listener.done(new LinkedList<ChoiceMedia>(mChoiceImageMedias));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only an error outside the per-pick handling reaches here, and it reports
                    // fail instead of done.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.fail();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Alternates between fit and crop-to-center, starting with fitToCenter since the flag begins
     * false and is reset when a new image loads without saved state.
     */
    private void snapImage() {
        if (isSnappedToCenter) {
            mCropperView.cropToCenter();
        } else {
            mCropperView.fitToCenter();
        }
        isSnappedToCenter = !isSnappedToCenter;
    }

    private void releaseCropperBitmap() {
        if (mCropperView != null) {
            mCropperView.release();
        }
    }

    /**
     * Makes media the current pick (or clears the cropper on null); before switching it saves the
     * crop state and a cropped file for the pick being left, then loads the new image.
     */
    private void loadNewImage(ChoiceMedia media) {
        // Looked up before mCurrentPosition changes, so this is the pick that was on screen.
        final ChoiceMedia saveLastMedia = getChoicedMedia(mCurrentPosition);
        // A pick already in the list is not added again (equality is by path), so switching back
        // to it only moves mCurrentPosition.
        if (media != null) {
            if (!mChoiceImageMedias.contains(media)) {
                mChoiceImageMedias.add(media);
            }
            mCurrentPosition = media.position;
        } else {
            mCurrentPosition = -1;
        }
        // Redraws the grid so badges and the current-cell highlight follow the new
        // mCurrentPosition.
        mImageAdapter.notifyDataSetChanged();
        final ChoiceMedia firstMedia = media;

        // A clone is taken so the saved copy is not affected when the cropper releases its bitmap
        // for the next image.
        Bitmap oldBitmap = BitmapUtils.cloneBitmap(mCropperView.getCroppedBitmap());
        // Nothing on screen to save, so the new image is loaded at once with the snap toggle
        // reset.
        if (oldBitmap == null) {
            isSnappedToCenter = false;
            loadMediaPicture(firstMedia);
        } else if (saveLastMedia != null) {
            LogUtils.d("demo", "保存" + saveLastMedia.position + "的缩放参数--->");
            float[] data = new float[9];
            mCropperView.getImageMatrix().getValues(data);
            saveLastMedia.matrix = data;
            saveLastMedia.minZoom = mCropperView.getMinZoom();
            saveLastMedia.doPreScaling = mCropperView.isPreScaling();
            saveLastMedia.preScale = mCropperView.getPreScale();
            saveLastMedia.addPaddingToMakeSquare = mCropperView.isMakeSquare();
            saveLastMedia.paintColor = mCropperView.getPaddingColor();
            saveLastMedia.isSnappedToCenter = isSnappedToCenter;
            // The crop is written to a file named from System.nanoTime; the new image only loads
            // in the callbacks, so a save error still goes on to load it.
            registController(PictureController.getInstance().savePicToFile(getLoginAccount(), String.valueOf(System.nanoTime()) + ".jpg", oldBitmap, true, new Listener<File>() {

                @Override
                public void onStart(Controller controller) {
                    isLoadingImageWorking = true;
                }

                @Override
                public void onNext(Controller controller, File oldChoiceImageFile) {
                    LogUtils.d("demo", "添加图片的裁剪图--->" + saveLastMedia.position);
                    // croppedUri holds this snapshot until getCroppedImageUris replaces it with a
                    // full-resolution crop.
                    saveLastMedia.croppedUri = Uri.fromFile(oldChoiceImageFile).toString();
                    loadMediaPicture(firstMedia);
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    // Cleared here because loadMediaPicture sets the flag again at its own start.
                    isLoadingImageWorking = false;
                    ToastUtils.show(getContext(), exception.getDetail());
                    loadMediaPicture(firstMedia);
                }
            }));
        } else {
            // The image on screen had no matching pick, for example after it was removed, so
            // nothing is saved before loading.
            isSnappedToCenter = false;
            loadMediaPicture(firstMedia);
        }
    }

    /**
     * Decodes and rotates media's file asynchronously into the cropper, then restores its saved
     * crop state if it has one; null clears the cropper.
     */
    private void loadMediaPicture(final ChoiceMedia media) {
        if (media != null) {
            // Cancelling the earlier request keeps rapid taps from showing images out of order.
            cancelController(mLastGetBitmapController);
            mLastGetBitmapController = PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(media.media.path), new Listener<Bitmap>() {

                @Override
                public void onStart(Controller controller) {
                    isLoadingImageWorking = true;
                }

                @Override
                public void onNext(Controller controller, Bitmap newImageBitmap) {
                    // The old bitmap is released before the new one is set.
                    mCropperView.release();
                    mCropperView.setImageBitmap(newImageBitmap);
                    // Very tall or very wide images get a minimum zoom from getCropScale based on
                    // screen width; images within the ratio range get 0.
                    mCropperView.setMinZoom(getCropScale(new int[]{newImageBitmap
                            .getWidth(), newImageBitmap.getHeight()}, ScreenUtils.getScreenWidth(getContext())));
                    // Restoring is posted so it runs after the view handles the new bitmap,
                    // otherwise setting the image could override the restored matrix.
                    mCropperView.post(new Runnable() {

                        @Override
                        public void run() {
                            // Only picks saved before by loadNewImage or getCroppedImageUris have
                            // a matrix; new picks keep the default placement from setImageBitmap.
                            if (media.matrix != null) {
                                LogUtils.d("demo", "恢复" + media.position + "的缩放参数--->");
                                isSnappedToCenter = media.isSnappedToCenter;
                                mCropperView.setMinZoom(media.minZoom);
                                mCropperView.setPreScaling(media.doPreScaling);
                                mCropperView.setPreScale(media.preScale);
                                mCropperView.setMakeSquare(media.addPaddingToMakeSquare);
                                mCropperView.setPaddingColor(media.paintColor);
                                Matrix matrix = new Matrix();
                                matrix.setValues(media.matrix);
                                mCropperView.setImageMatrix(matrix);
                            }
                            System.gc();
                        }
                    });
                }

                @Override
                public void onComplete(Controller controller) {
                    isLoadingImageWorking = false;
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    isLoadingImageWorking = false;
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            });
        } else {
            // No pick remains, so the cropper is emptied.
            mCropperView.release();
            mCropperView.setImageBitmap(null);
        }
    }

    /**
     * Returns the minimum zoom that keeps an image within the allowed ratio range across a crop
     * side, or 0 when no limit is needed.
     */
    public static float getCropScale(int[] imageSize, int croppedImageSideLength) {
        float scale = 0;
        // Ratio is width over height; for example 800 by 2000 gives 0.4.
        float imageSlope = (float) imageSize[0] * 1f / (float) imageSize[1];
        // Too tall: the scale makes the width fill MIN_SLOP of the side, so 800 by 2000 with a
        // side of 1080 gives 1080 × 0.8 / 800 = 1.08.
        if (imageSlope < MIN_SLOP) {
            scale = (croppedImageSideLength * MIN_SLOP) / (float) imageSize[0];
        } else if (imageSlope > MAX_SLOP) {
            scale = (croppedImageSideLength) / MAX_SLOP / (float) imageSize[1];
        }
        // Ratios from MIN_SLOP to MAX_SLOP inclusive fall through both checks and return 0.
        return scale;
    }

    /**
     * Starts a list request for the given gallery type, replacing any request still running; the
     * result goes to mGetImagesListener.
     */
    private void loadData(int type) {
        mType = type;
        mPhotoGallerySlideView.setGallerySwitchUI(mType);
        cancelController(mLastController);
        // Recent images always ask for page 1; the full gallery asks for mPageNextNo, which onNext
        // advances after each success.
        registController(mLastController = ResourceController.getInstance().getAllPhoto(getLoginAccount(), mType == TYPE_RECENT ? 1 : mPageNextNo, mPageSize, mGetImagesListener));
    }

    /**
     * Handles list results; each callback does nothing once the fragment has no activity, so late
     * results after detach are dropped.
     */
    private Listener<GetImageBean> mGetImagesListener = new Listener<GetImageBean>() {

        @Override
        public void onStart(Controller controller) {
            if (getActivity() != null) {
                isLoadingData = true;
            }
        }

        @Override
        public void onNext(Controller controller, GetImageBean result) {
            if (getActivity() != null) {
                // A first-page result clears the grid and sets up the initial selection; later
                // pages only append.
                if (mPageNextNo <= 1) {
                    mAllCount = result.count;
                    mImageAdapter.clearDatas();
                    // Only the recent list updates the switcher count and icon, using its size,
                    // the total and the first thumbnail.
                    if (mType == TYPE_RECENT) {
                        mPhotoGallerySlideView.setGalleryCount(result.medias != null ? result.medias.size() : 0, mAllCount);
                        if (result.medias != null && !result.medias.isEmpty()) {
                            mPhotoGallerySlideView.setGalleryIconPath(result.medias.get(0).thumb, result.medias.get
                                    (0).thumb);
                        } else {
                            mPhotoGallerySlideView.setGalleryIconPath(null, null);
                        }
                    }
                    if (isSingleMode) {
                        if (result.medias != null && !result.medias.isEmpty()) {
                            Media firstMedia = result.medias.get(0);
                            LogUtils.d("demo", "添加一张图片--->" + mChoiceImageMedias.size());
                            // Single mode shows the newest image at position 0 as the initial
                            // pick.
                            loadNewImage(new ChoiceMedia(firstMedia, 0));
                        }
                    } else {
                        // In multi mode the picks passed in the Bundle are restored and the last
                        // one is put in the cropper.
                        if (getArguments() != null) {
                            List<ChoiceMedia> choiceImageMedias = (List<ChoiceMedia>) getArguments().getSerializable
                                    ("datas");
                            if (choiceImageMedias != null && !choiceImageMedias.isEmpty()) {
                                LogUtils.d("demo", "添加" + choiceImageMedias.size() + "张图片--->");
                                // The passed selection is appended, skipping entries already
                                // chosen. It is only read while mPageNextNo is 1 or less.
                                for (ChoiceMedia choiceMedia : choiceImageMedias) {
                                    if (!mChoiceImageMedias.contains(choiceMedia)) {
                                        mChoiceImageMedias.add(choiceMedia);
                                    }
                                }
                                loadNewImage(mChoiceImageMedias.getLast());
                            }
                        }
                    }
                }
                // Items are appended after any first-page reset above, so a first page replaces
                // the grid and later pages extend it.
                if (result.medias != null && !result.medias.isEmpty()) {
                    mImageAdapter.addDatas(result.medias);
                }
                // Recent images come as a single page, so load-more stays off; the full gallery
                // keeps it on until the adapter reaches mAllCount or a page comes back empty.
                if (mType == TYPE_RECENT) {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                } else {
                    if (result.medias != null && !result.medias.isEmpty()) {
                        if (mImageAdapter.getItemCount() >= mAllCount) {
                            mLoadMoreAttacher.setLoadMoreEnabled(false);
                        } else {
                            mLoadMoreAttacher.setLoadMoreEnabled(true);
                            mLoadMoreAttacher.start();
                        }
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    }
                }
                // Advanced after every success, including recent results, so a later TYPE_ALL load
                // continues from the next page unless the switcher resets it to 1.
                mPageNextNo++;
                isLoadingData = false;
            }
        }

        // On failure load-more is turned back on and the flag cleared so scrolling can retry the
        // same page.
        @Override
        public void onError(Controller controller, ClientException exception) {
            if (getActivity() != null) {
                mLoadMoreAttacher.setLoadMoreEnabled(true);
                isLoadingData = false;
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }
    };

    /**
     * Hooks load-more to the grid: the attacher calls onLoadMore near the end of the list and
     * skips while isLoading returns true.
     */
    private void initLoadMore() {
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {

            @Override
            public void onLoadMore() {
                loadData(mType);
            }

            @Override
            public boolean isLoading() {
                return isLoadingData;
            }
        });
        mLoadMoreAttacher.setLoadMoreOffset(30);
    }

    /**
     * Grid adapter: each cell shows a thumbnail, a pick badge with its order in multi mode, and a
     * highlight on the cell in the cropper.
     */
    private class ImageGridAdapter extends CommonRcvAdapter<Media> {

        protected ImageGridAdapter(List<Media> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        /**
         * The footer spans all columns with a fixed 54dp height so the last row is not hidden.
         */
        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }

                @Override
                public void onSetViews() {
                    super.onSetViews();
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root
                            .getLayoutParams();
                    if (lp != null) {
                        // setFullSpan is needed in a staggered grid or the footer would fill only
                        // one column.
                        lp.height = ScreenUtils.dp2px(getContext(), 54);
                        lp.setFullSpan(true);
                        root.setLayoutParams(lp);
                    }
                }
            };
        }

        @Override
        public AdapterItem<Media> onCreateItem(int i) {
            return new AdapterItem<Media>() {

                private FrescoImageView imageView;

                private TextView positionView;

                @Override
                public int getLayoutResId() {
                    return R.layout.gallery_list_item_image;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    imageView = (FrescoImageView) root.findViewById(R.id.image);
                    positionView = (TextView) root.findViewById(R.id.position);
                }

                @Override
                public void onSetViews() {
                    super.onSetViews();
                    imageView.setAspectRatio(1f);
                    positionView.setText("");
                }

                @Override
                public void onUpdateViews(final Media model, final int position) {
                    super.onUpdateViews(model, position);
                    String img;
                    // Videos use their path; images use the thumbnail when there is one, otherwise
                    // the full path, decoded at 150 by 150.
                    if (model.isVideo()) {
                        img = model.path;
                    } else if (model.thumb != null) {
                        img = model.thumb;
                    } else {
                        img = model.path;
                    }
                    imageView.setImageURI(new File(img), 150, 150, true, true);
                    // Selection is matched by path, so cells for picks passed in the Bundle show
                    // as picked too.
                    int choicedIndex = isChoicedMedia(model);
                    if (choicedIndex >= 0) {
                        if (isSingleMode) {
                            positionView.setVisibility(View.GONE);
                        } else {
                            positionView.setVisibility(View.VISIBLE);
                            // The badge shows the pick order counting from 1, for example the
                            // first pick shows 1.
                            positionView.setText(String.valueOf(choicedIndex + 1));
                            positionView.setBackgroundResource(R.drawable.picker_gallery_checked);
                        }
                        // Only the picked cell whose adapter position equals mCurrentPosition gets
                        // the highlight.
                        if (position == mCurrentPosition) {
                            imageView.setDraweeHierarchy(R.drawable.c80f2473d, null);
                        } else {
                            imageView.setDraweeHierarchy(0, null);
                        }
                    } else {
                        imageView.setDraweeHierarchy(0, null);
                        if (isSingleMode) {
                            positionView.setVisibility(View.GONE);
                        } else {
                            positionView.setVisibility(View.VISIBLE);
                            positionView.setText("");
                            positionView.setBackgroundResource(R.drawable.picker_gallery_unchecked);
                        }
                    }
                    // A new listener is set on every bind so the click uses this cell's current
                    // model and position.
                    positionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            onClickItemPositionTextView(model, position);
                        }
                    });
                }

                // Badge tap in multi mode: adds the image when under the cap, or removes it and
                // shows the last remaining pick; taps during an image load and in single mode do
                // nothing.
                private void onClickItemPositionTextView(Media model, int position) {
                    //单击时添加图片
                    if (isLoadingImageWorking) {

                    } else if (isSingleMode) {

                    } else {
                        if (isChoicedMedia(model) < 0) {
                            LogUtils.d("demo", "添加图片--->" + position);
                            if (mChoiceImageMedias.isEmpty()) {
                                loadNewImage(new ChoiceMedia(model, position));
                            } else {
                                // The cap is checked against the current size, so with
                                // maxChoiceCount 9 and 9 picks the tenth tap only shows a toast.
                                if (mChoiceImageMedias.size() >= mMaxChoiceCount) {
                                    ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string
                                            .picker_media_too_much_tip), mMaxChoiceCount));
                                } else {
                                    loadNewImage(new ChoiceMedia(model, position));
                                }
                            }
                        } else {
                            if (isEditMode) {
                                // Edit mode keeps at least one pick; removing the last one shows a
                                // tip instead.
                                if (mChoiceImageMedias.size() > 1) {
                                    LogUtils.d("demo", "删除图片--->" + position);
                                    deleteChoicedMedia(model);
                                    // After removal the cropper shows the most recent remaining
                                    // pick, or clears it when none remains.
                                    ChoiceMedia waitingLoadMedia = !mChoiceImageMedias.isEmpty() ?
                                            mChoiceImageMedias.getLast() : null;
                                    loadNewImage(waitingLoadMedia);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string
                                            .picker_media_empty_tip));
                                }
                            } else {
                                LogUtils.d("demo", "删除图片--->" + position);
                                deleteChoicedMedia(model);
                                ChoiceMedia waitingLoadMedia = !mChoiceImageMedias.isEmpty() ?
                                        mChoiceImageMedias.getLast() : null;
                                loadNewImage(waitingLoadMedia);
                            }
                        }
                    }
                }

                // Cell tap: an unpicked image is picked (replacing the pick in single mode, capped
                // in multi mode); a picked image becomes the one in the cropper.
                @Override
                public void onClickItem(Media model, int position) {
                    //单击时切换图片
                    if (isLoadingImageWorking) {

                    } else {
                        if (isChoicedMedia(model) < 0) {
                            if (isSingleMode) {
                                // Single mode keeps one pick, so the list is cleared before the
                                // new one is added.
                                mChoiceImageMedias.clear();
                                loadNewImage(new ChoiceMedia(model, position));
                            } else {
                                if (mChoiceImageMedias.isEmpty()) {
                                    LogUtils.d("demo", "添加图片--->" + position);
                                    loadNewImage(new ChoiceMedia(model, position));
                                } else {
                                    if (mChoiceImageMedias.size() >= mMaxChoiceCount) {
                                        ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string
                                                .picker_media_too_much_tip), mMaxChoiceCount));
                                    } else {
                                        LogUtils.d("demo", "添加图片--->" + position);
                                        loadNewImage(new ChoiceMedia(model, position));
                                    }
                                }
                            }
                        } else {
                            // Picks are looked up by adapter position to reuse their saved crop
                            // state.
                            ChoiceMedia targetMedia = getChoicedMedia(position);
                            if (targetMedia == null) {
                                // A picked image with no position match, such as one passed in the
                                // Bundle with another position, gets a fresh entry; loadNewImage
                                // won't add it twice because equality is by path.
                                targetMedia = new ChoiceMedia(model, position);
                            }
                            LogUtils.d("demo", "切换图片--->" + position);
                            loadNewImage(targetMedia);
                        }
                    }
                }

                @Override
                public void onLongClickItem(Media model, int position) {
                }
            };
        }
    }

    /**
     * Returns the index of media in the selection by path, or -1 when it is not picked or media is
     * null.
     */
    private int isChoicedMedia(Media media) {
        if (media != null) {
            for (int i = 0; i < mChoiceImageMedias.size(); i++) {
                ChoiceMedia choiceMedia = mChoiceImageMedias.get(i);
                if (media.path.equals(choiceMedia.media.path)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first pick with this adapter position, or null; -1 matches only picks made
     * without a position.
     */
    private ChoiceMedia getChoicedMedia(int position) {
        for (int i = 0; i < mChoiceImageMedias.size(); i++) {
            ChoiceMedia choiceMedia = mChoiceImageMedias.get(i);
            if (choiceMedia.position == position) {
                return choiceMedia;
            }
        }
        return null;
    }

    /**
     * Removes the first pick with the same path as choiceMedia and redraws the grid; the copy is
     * iterated so removing from the live list does not upset the loop.
     */
    private void deleteChoicedMedia(Media choiceMedia) {
        List<ChoiceMedia> oldChoiceImageMedias = new ArrayList<ChoiceMedia>(mChoiceImageMedias);
        ChoiceMedia searchedDeleteMedia = null;
        for (ChoiceMedia checkedMedia : oldChoiceImageMedias) {
            if (choiceMedia.path.equals(checkedMedia.media.path)) {
                searchedDeleteMedia = checkedMedia;
                mChoiceImageMedias.remove(searchedDeleteMedia);
                mImageAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops slide reports.
     */
    public void setOnGallerySlidingListener(GallerySlidingListener listener) {
        mListener = listener;
    }

    /**
     * Gets the panel slide distance, from 0 to CROP_WIDE.
     */
    public static interface GallerySlidingListener {

        public void onGallerySliding(float offset);
    }

    /**
     * One pick: the media plus the cropper state saved when it was left, which is used to restore
     * the crop and to re-crop later. Serializable so lists of picks can travel in a Bundle.
     */
    public static class ChoiceMedia implements Serializable {

        private static final long serialVersionUID = 5093491891521835907L;
        public Media media;
        public String croppedUri;
        public int position = -1;
        public float minZoom;
        public boolean doPreScaling;
        public float preScale;
        public boolean addPaddingToMakeSquare;
        public int paintColor;
        /**
         * The nine values from Matrix.getValues; null until the pick's crop state is first saved.
         */
        public float[] matrix;
        public boolean isLocalVideo;
        public boolean isSnappedToCenter;

        public ChoiceMedia(Media media) {
            this.media = media;
        }

        public ChoiceMedia(Media media, int position) {
            this.media = media;
            this.position = position;
        }

        /**
         * Hash and equality use only media.path, so a pick's position and crop state don't affect
         * contains or remove.
         */
        @Override
        public int hashCode() {
            return media.path.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ChoiceMedia && ((ChoiceMedia) o).media.path.equals(media.path);
        }
    }

    /**
     * Before the view is created this reports COLLAPSED.
     */
    public SlidingUpPanelLayout.PanelState getSlidingState() {
        return mPanelLayout != null ? mPanelLayout.getPanelState() : SlidingUpPanelLayout.PanelState.COLLAPSED;
    }
}
