/*
 * Hosts a full-screen picker with a gallery page and a camera page, behind a tab strip that has
 * gallery, photo and video tabs, or only the first two when only photos are allowed. The static
 * launch helpers put the launch type (1, 2 or 3), the selection mode, the maximum count and
 * optional preset choices into the intent. onSafeCreate reads the mode and type and wires the
 * title bar and camera-control check boxes. onSafePostResume then builds both fragments and the
 * pager and applies the starting tab. The launch type routes every outcome: types 1 and 2 pass
 * chosen or captured media on to a prettify or video screen and relay its OK result back, while
 * type 3 returns the cropped choices directly.
 */
package callara.client.android.petstar.ui.media.picker;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStripNoViewPager;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedViewPager;
import callara.client.android.utils.CameraUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MediaPickerActivity extends PetstarActivity {

    /**
     * Request codes for the screens this activity starts. Type 1 flows use REQUEST_CODE_SHARE and
     * type 2 flows use REQUEST_CODE_PICKER; onSafeActivityResult forwards an OK result under
     * either code to the caller and finishes.
     */
    public static final int REQUEST_CODE_SHARE = 0xFB01;
    public static final int REQUEST_CODE_PICKER = 0xFB02;

    /**
     * Tab positions. Gallery and photo are also pager page indexes, but the video tab has no page
     * of its own: it shows page 1, the camera fragment, switched to video controller mode.
     */
    public static final int DEFAULT_INDEX_GALLERY = 0;
    public static final int DEFAULT_INDEX_PHOTO = 1;
    public static final int DEFAULT_INDEX_VIDEO = 2;

    /**
     * Fallback for the "maxPickerCount" extra. Every read wraps it in Math.max(1, ...), so a
     * passed 0 or a negative count becomes 1.
     */
    public static final int DEFAULT_MULTIMODE_MAX_COUNT = 9;

    /**
     * Screen width, read once when the class loads. hideTitleBar and showTitleBar use it as the
     * distance that shifts the title layout upward off the screen.
     */
    public static final int CROP_WIDE = ScreenUtils.getScreenWidth(BaseApplication.app);

    /**
     * Created in initCameraAndGallery along with the fragment list it serves.
     */
    private FragmentAdapter mFragmentAdapter;

    /**
     * Both fragments stay null until the first onSafePostResume, which is why the check-box
     * listeners test mCameraFragment for null.
     */
    private GalleryFragment mGalleryFragment;
    private CameraFragment mCameraFragment;

    private PagerSlidingTabStripNoViewPager mPagerSlidingTabStrip;
    private FixedViewPager mViewPager;

    private CheckBox mSwitchCameraCheckBox;
    private CheckBox mFlashCheckBox;
    private CheckBox mLightGratingCheckBox;

    private TextView mGallerySwitcher;
    private ImageView mGallerySwitcherPoint;

    private View mTitleLayout;

    /**
     * Overwritten from the "isSingleMode" extra in onSafeCreate; each launch helper shown passes
     * false.
     */
    private boolean isSingleMode = true;

    /**
     * 1 when launched through the launchToShare helpers, 2 through the launchToMoments helpers, 3
     * through launchToEditPickerOnlyPhotoForResult, and 0 when the extra is absent; no
     * type-specific branch matches 0.
     */
    private int mLaunchType;

    /**
     * Multi-select launch of type 1 that opens on the gallery tab; the chosen result arrives in
     * the caller's onActivityResult under requestCode.
     */
    public static void launchToShareForResult(Activity activity, int maxPickerCount, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MediaPickerActivity.class)
                .putExtra("launchType", 1)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("defaultIndex", DEFAULT_INDEX_GALLERY)
                , requestCode);
    }

    /**
     * Type 1 launch with the video tab removed. The "params" bundle is passed on to the prettify
     * and video screens, and it is also copied into the type 3 camera result. No "defaultIndex" is
     * put because the photo-only branch always starts on the gallery tab.
     */
    public static void launchToShareOnlyPhotoForResult(Activity activity, int maxPickerCount, int requestCode, Bundle params) {
        activity.startActivityForResult(new Intent(activity, MediaPickerActivity.class)
                .putExtra("launchType", 1)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("onlyPhoto", true)
                .putExtra("params", params)
                , requestCode);
    }

    /**
     * Type 2 launch that opens on the gallery tab; unlike the share helpers it carries no "params"
     * bundle.
     */
    public static void launchToMomentsForResult(Activity activity, int maxPickerCount, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MediaPickerActivity.class)
                .putExtra("launchType", 2)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("defaultIndex", DEFAULT_INDEX_GALLERY)
                , requestCode);
    }

    public static void launchToMomentsOnlyPhotoForResult(Activity activity, int maxPickerCount, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MediaPickerActivity.class)
                .putExtra("launchType", 2)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("onlyPhoto", true)
                , requestCode);
    }

    /**
     * Type 3 launch, photo-only. The given choices go in as "datas" and preload the gallery in
     * multi-edit mode. The result is returned directly as "datas", with no prettify screen in
     * between.
     */
    public static void launchToEditPickerOnlyPhotoForResult(Activity activity, LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias, int maxPickerCount, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MediaPickerActivity.class)
                .putExtra("launchType", 3)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("onlyPhoto", true)
                .putExtra("datas", choiceImageMedias)
                , requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The window feature is requested before setContentView, which is the order Android
        // requires for it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A recreated instance (marked by onSaveInstanceState) finishes at once instead of
        // rebuilding. It has not set a result, so the caller receives RESULT_CANCELED.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isRecycle", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_picker_main);

        // Read before the title bar and views are wired, since their click handlers branch on
        // these two values.
        isSingleMode = getIntent().getBooleanExtra("isSingleMode", true);
        mLaunchType = getIntent().getIntExtra("launchType", 0);

        initTitleBar();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Flag checked in onSafeCreate so that an instance restored from this bundle closes
        // itself.
        outState.putBoolean("isRecycle", true);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Runs on every post-resume, so each return to this screen builds new fragment instances
        // and a new adapter, and re-applies the starting tab.
        initCameraAndGallery();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Only asks the VM for a collection after release; the VM may ignore the request.
        System.gc();
    }

    /**
     * Builds the gallery fragment from the mode, launch type and preset choices, builds the camera
     * fragment, and hooks both to this activity. It then installs them in the pager and posts the
     * tab setup.
     */
    private void initCameraAndGallery() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<GalleryFragment.ChoiceMedia> choiceImageMedias = null;
        if (getIntent() != null) {
            // "datas" is put only by the edit-picker launch helper. The cast is unchecked and
            // trusts that the extra holds ChoiceMedia items.
            choiceImageMedias = (List<GalleryFragment.ChoiceMedia>) getIntent().getSerializableExtra("datas");
        }
        // Preset choices are copied into a new LinkedList, so the fragment gets its own list
        // rather than the intent's.
        if (choiceImageMedias != null && !choiceImageMedias.isEmpty()) {
            // Single mode takes no maximum count; in the multi modes a missing or zero count
            // becomes 9 or 1 respectively.
            if (isSingleMode) {
                fragments.add(mGalleryFragment = GalleryFragment.newInstanceSingleMode(new LinkedList<GalleryFragment.ChoiceMedia>(choiceImageMedias)));
            } else {
                // Only launch type 3 uses the multi-edit gallery; types 1 and 2 use the plain
                // multi-select gallery.
                if (mLaunchType == 3) {
                    fragments.add(mGalleryFragment = GalleryFragment.newInstanceMultiEditMode(Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)),
                            new LinkedList<GalleryFragment.ChoiceMedia>(choiceImageMedias)));
                } else {
                    fragments.add(mGalleryFragment = GalleryFragment.newInstanceMultiMode(Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)),
                            new LinkedList<GalleryFragment.ChoiceMedia>(choiceImageMedias)));

                }
            }
        } else {
            if (isSingleMode) {
                fragments.add(mGalleryFragment = GalleryFragment.newInstanceSingleMode());
            } else {
                if (mLaunchType == 3) {
                    fragments.add(mGalleryFragment = GalleryFragment.newInstanceMultiEditMode(Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT))));
                } else {
                    fragments.add(mGalleryFragment = GalleryFragment.newInstanceMultiMode(Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT))));
                }
            }
        }
        // The camera fragment is always the second page (index 1), which both the photo tab and
        // the video tab show.
        fragments.add(mCameraFragment = CameraFragment.newInstance(0, true, true, true));
        // As the gallery panel slides, the title bar moves up by the same number of pixels. An
        // offset of 120 sets translationY to -120.
        mGalleryFragment.setOnGallerySlidingListener(new GalleryFragment.GallerySlidingListener() {
            @Override
            public void onGallerySliding(float offset) {
                setTitleBarOffset(offset);
            }
        });
        mCameraFragment.setCameraFragmentListener(new CameraFragment.CameraFragmentListener() {
            @Override
            public void onCameraViewReady() {
            }

            @Override
            public void onCreateImageStart() {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.loading), false);
            }

            @Override
            public void onCreateImageComplete(Bitmap bitmap) {
                // The captured bitmap is saved under a System.nanoTime() name so repeated shots
                // get different file names. The registered controller reports the file back to the
                // listener below.
                registController(PictureController.getInstance().savePicToFile(getLoginAccount(), System.nanoTime() + ".jpg", bitmap, true,
                        new Listener<File>() {
                            @Override
                            public void onNext(Controller controller, File result) {
                                getDialogModule().dismissDialog();
                                // Launch types 1 and 2 open the prettify screen and wait for its
                                // result. Type 3 finishes here with the current choices plus the
                                // new photo.
                                if (mLaunchType == 1) {
                                    // Types 1 and 2 pass the single saved file's URI string
                                    // instead of a list of choices, with the same clamped maximum
                                    // count.
                                    PhotoPrettifyActivity.launchToShareForResult(getActivity(), Uri.fromFile(result).toString(), Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                                } else if (mLaunchType == 2) {
                                    PhotoPrettifyActivity.launchToMomentsForResult(getActivity(), Uri.fromFile(result).toString(), Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), REQUEST_CODE_PICKER);
                                } else if (mLaunchType == 3) {
                                    // Both paths of the media are the saved file, with source
                                    // "camera" and the current time. croppedUri is set straight to
                                    // the file URI, so the photo stands in as its own cropped
                                    // result.
                                    final GalleryFragment.ChoiceMedia choiceMedia =
                                            new GalleryFragment.ChoiceMedia(new Media(result.getAbsolutePath(), result.getAbsolutePath(), "camera", System.currentTimeMillis()));
                                    choiceMedia.croppedUri = Uri.fromFile(result).toString();
                                    // The photo joins the gallery's current choices, cropped as
                                    // "go on" crops them, within the maximum count.
                                    GalleryFragment.GetCroppedImagesListener croppedListener = new GalleryFragment.GetCroppedImagesListener() {
                                        @Override
                                        public void start() {
                                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.loading), false);
                                        }

                                        @Override
                                        public void done(LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias) {
                                            getDialogModule().dismissDialog();
                                            int maxCount = Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT));
                                            // The photo is added only if there is room. With a
                                            // maximum of 9 and 9 current choices, the count
                                            // appears in a toast, the photo is dropped and the
                                            // picker stays open; with 8 choices, it becomes the
                                            // 9th and the list is returned.
                                            if (choiceImageMedias.size() >= maxCount) {
                                                ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.picker_media_too_much_tip), maxCount));
                                                return;
                                            }
                                            choiceImageMedias.add(choiceMedia);
                                            Intent intent = new Intent();
                                            intent.putExtra("datas", choiceImageMedias);
                                            intent.putExtra("params", getIntent().getBundleExtra("params"));
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        }

                                        @Override
                                        public void fail() {
                                            getDialogModule().dismissDialog();
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_make_bitmap_fail));
                                        }
                                    };
                                    // With no current choice, done is called directly with an
                                    // empty list, skipping the crop work and its progress dialog.
                                    // Size 0 is always below the maximum of at least 1, so the
                                    // photo is then returned alone.
                                    if (mGalleryFragment.hasChoiceImage()) {
                                        mGalleryFragment.getCroppedImageUris(croppedListener);
                                    } else {
                                        croppedListener.done(new LinkedList<GalleryFragment.ChoiceMedia>());
                                    }
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                getDialogModule().dismissDialog();
                                // Shows the failure detail from the save controller after closing
                                // the progress dialog opened in onCreateImageStart.
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            }

            @Override
            public void onCreateImageFail() {
                getDialogModule().dismissDialog();
            }

            // A recorded or chosen video goes to the video editing screen for types 1 and 2. Type
            // 3 is launched photo-only, so it has no video tab and no branch here.
            @Override
            public void onRecordVideo(Uri thumb, Uri videoPath, boolean isLocalVideo) {
                if (mLaunchType == 1) {
                    Intent intent = VideoPrettyActivity.getLaunchIntentToShare(getActivity(), videoPath.getPath(), thumb.getPath(), getIntent().getBundleExtra("params"));
                    startActivityForResult(intent, REQUEST_CODE_SHARE);
                } else if (mLaunchType == 2) {
                    Intent intent = VideoPrettyActivity.getLaunchIntentToPicker(getActivity(), videoPath.getPath(), thumb.getPath());
                    startActivityForResult(intent, REQUEST_CODE_PICKER);
                }
            }
        });
        mViewPager = (FixedViewPager) findViewById(R.id.view_pager);
        // Swiping between pages is disabled, so page changes come only from clickTabItem.
        mViewPager.setCanScroll(false);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        mFragmentAdapter.setData(fragments);
        mViewPager.setAdapter(mFragmentAdapter);
        // The tab setup is posted to the pager's message queue, so it runs after this method
        // returns and after the adapter is set; clickTabItem depends on the pager and both
        // fragments.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (getIntent().getBooleanExtra("onlyPhoto", false)) {
                    // Photo-only shows two tabs, and the strip is narrowed to two thirds of the
                    // screen; a 1080-pixel screen gives 720.
                    mPagerSlidingTabStrip.setTabTitles(new String[] {PetStringUtil.getString(R.string.picker_gallery_title), PetStringUtil.getString(R.string.picker_photo_title)}, 0);
                    mPagerSlidingTabStrip.getLayoutParams().width = ScreenUtils.getScreenWidth(getContext()) * 2 / 3;
                    mPagerSlidingTabStrip.setCurrentItem(DEFAULT_INDEX_GALLERY);
                    // An old position of -1 never equals a real tab, so the switch always runs and
                    // never triggers the leaving-video check.
                    clickTabItem(-1, 0);
                } else {
                    // The requested index is clamped to 0..2, so 5 becomes 2 and -1 becomes 0.
                    int defaultIndex = Math.max(0, Math.min(2, getIntent().getIntExtra("defaultIndex", 0)));
                    mPagerSlidingTabStrip.setTabTitles(new String[] {PetStringUtil.getString(R.string.picker_gallery_title), PetStringUtil.getString(R.string.picker_photo_title), PetStringUtil.getString(R.string.picker_video_title)}, 0);
                    mPagerSlidingTabStrip.setCurrentItem(defaultIndex);
                    clickTabItem(-1, defaultIndex);
                }
            }
        });
    }

    private void initViews() {
        mPagerSlidingTabStrip = (PagerSlidingTabStripNoViewPager) findViewById(R.id.pager_tabstrip);
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStripNoViewPager.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int oldPosition, int position) {
                clickTabItem(oldPosition, position);
            }
        });

        mGallerySwitcherPoint = (ImageView) findViewById(R.id.gallery_switcher_point);
        mGallerySwitcher = (TextView) findViewById(R.id.gallery_switcher);
        mGallerySwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Forwards the switcher tap to the gallery fragment, which owns what the switcher
                // toggles.
                mGalleryFragment.switchPhotoGallerySwitcher();
            }
        });
        mLightGratingCheckBox = (CheckBox) findViewById(R.id.lightGratingCheckBox);
        mLightGratingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraFragment != null) {
                    // Without camera permission the box is reverted. Its listener is removed first
                    // so that setChecked does not re-enter this callback, then restored.
                    if (!mCameraFragment.hasPermissions()) {
                        mLightGratingCheckBox.setOnCheckedChangeListener(null);
                        mLightGratingCheckBox.setChecked(!isChecked);
                        mLightGratingCheckBox.setOnCheckedChangeListener(this);
                        return;
                    }
                    mCameraFragment.onCheckLightGrating(isChecked);
                }
            }
        });
        mSwitchCameraCheckBox = (CheckBox) findViewById(R.id.switchCameraCheckBox);
        mSwitchCameraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraFragment != null) {
                    if (!mCameraFragment.hasPermissions()) {
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                        mSwitchCameraCheckBox.setChecked(!isChecked);
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                        return;
                    }
                    // A checked box means the front camera. If the device has no front camera, the
                    // box is reverted the same way and the camera is left unchanged.
                    int cameraId = isChecked ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && !CameraUtils.isSupportFrontCamera()) {
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                        mSwitchCameraCheckBox.setChecked(!isChecked);
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                    } else {
                        mCameraFragment.onCheckCamera(cameraId);
                        // The flash box is shown only for the back camera on devices with an LED
                        // flash. Otherwise it is unchecked before it is hidden; unchecking a
                        // checked box fires the flash listener once more.
                        if (cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT && DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
                            mFlashCheckBox.setVisibility(View.VISIBLE);
                        } else {
                            mFlashCheckBox.setChecked(false);
                            mFlashCheckBox.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // Assigned after the camera-switch listener that refers to it. That listener only runs on
        // a later user tap, by which time this field is set.
        mFlashCheckBox = (CheckBox) findViewById(R.id.flashCheckBox);
        mFlashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraFragment != null) {
                    if (!mCameraFragment.hasPermissions()) {
                        mFlashCheckBox.setOnCheckedChangeListener(null);
                        mFlashCheckBox.setChecked(!isChecked);
                        mFlashCheckBox.setOnCheckedChangeListener(this);
                        return;
                    }
                    // toggleFlashMode takes no checked value. It is called once for every change
                    // of the box, including changes made in code by onSafePause and clickTabItem.
                    mCameraFragment.toggleFlashMode();
                }
            }
        });
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        if (mFlashCheckBox != null) {
            // Unchecking goes through the flash listener, so a lit flash is toggled when the
            // activity pauses.
            mFlashCheckBox.setChecked(false);
        }
    }

    /**
     * Keeps the pager page, the tool and title visibility, the camera controller mode and the
     * statistics in step with the selected tab. A repeat of the current tab does nothing.
     */
    private void clickTabItem(final int oldPosition, final int newPosition) {
        if (oldPosition != newPosition) {
            if (oldPosition == DEFAULT_INDEX_VIDEO) {
                // When leaving the video tab, the camera fragment decides whether video mode may
                // close. If it refuses, the strip goes back to the old tab; when the fragment runs
                // the runnable, the new tab is reselected and this method is called again with the
                // same pair.
                if (!mCameraFragment.canCloseVideoControllerMode(new Runnable() {
                    @Override
                    public void run() {
                        mPagerSlidingTabStrip.setCurrentItem(newPosition);
                        clickTabItem(oldPosition, newPosition);
                    }
                })) {
                    mPagerSlidingTabStrip.setCurrentItem(oldPosition);
                    return;
                }
            }
            // The gallery shows page 0 without animation. If the gallery panel is expanded, the
            // title bar is pushed off the top at once.
            if (newPosition == DEFAULT_INDEX_GALLERY) {
                mViewPager.setCurrentItem(DEFAULT_INDEX_GALLERY, false);
                pageSelected(DEFAULT_INDEX_GALLERY);
                addPhotoAlbumStatistics();
                if (mGalleryFragment.getSlidingState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    hideTitleBar();
                }
            } else if (newPosition == DEFAULT_INDEX_PHOTO) {
                // Before entering photo mode, the flash box is unchecked. Passing true to
                // switchControllerMode selects photo mode and false selects video mode.
                mFlashCheckBox.setChecked(false);
                mViewPager.setCurrentItem(DEFAULT_INDEX_PHOTO, false);
                pageSelected(DEFAULT_INDEX_PHOTO);
                mCameraFragment.switchControllerMode(true);
                addPhotographStatistics();
                if (mGalleryFragment.getSlidingState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    // The title bar slides back in only when coming from the gallery; from the
                    // video tab it is placed directly.
                    showTitleBar(oldPosition == DEFAULT_INDEX_GALLERY);
                }
            } else if (newPosition == DEFAULT_INDEX_VIDEO) {
                mFlashCheckBox.setChecked(false);
                // Video reuses the camera page (index 1) and only switches the camera fragment's
                // controller mode.
                mViewPager.setCurrentItem(DEFAULT_INDEX_PHOTO, false);
                pageSelected(DEFAULT_INDEX_PHOTO);
                mCameraFragment.switchControllerMode(false);
                addVideoStatistics();
                if (mGalleryFragment.getSlidingState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    showTitleBar(oldPosition == DEFAULT_INDEX_GALLERY);
                }
            }
        }
    }

    /**
     * These events are recorded only for launch types 1 and 2, with the type passed as the event
     * value.
     */
    private void addPhotographStatistics() {
        if (mLaunchType == 1 || mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(UmengStatistics.MEDIA_PICKER_PHOTOGRAPH, mLaunchType);
        }
    }

    private void addPhotoAlbumStatistics() {
        if (mLaunchType == 1 || mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(UmengStatistics.MEDIA_PICKER_PHOTO_ALBUM, mLaunchType);
        }
    }

    private void addVideoStatistics() {
        if (mLaunchType == 1 || mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(UmengStatistics.MEDIA_PICKER_VIDEO, mLaunchType);
        }
    }

    /**
     * Rotates the switcher arrow from 0 to 180 degrees for up and from 180 back to 0 for down,
     * over 150 ms. The null check covers calls made before initViews.
     */
    public void switchPhotoGallerySwitcherPoint(boolean isUpPoint) {
        if (mGallerySwitcherPoint != null) {
            if (isUpPoint) {
                ObjectAnimator.ofFloat(mGallerySwitcherPoint, "rotation", 0f, 180f).setDuration(150).start();
            } else {
                ObjectAnimator.ofFloat(mGallerySwitcherPoint, "rotation", 180f, 0f).setDuration(150).start();
            }
        }
    }

    public void setGallerySwitcherText(String gallerySwitcherText) {
        if (mGallerySwitcher != null) {
            mGallerySwitcher.setText(gallerySwitcherText);
        }
    }

    /**
     * Page 0 shows the gallery switcher and the "go on" button and hides the camera tools; any
     * other page does the reverse.
     */
    private void pageSelected(int position) {
        if (position == 0) {
            findViewById(R.id.camera_tools_layout).setVisibility(View.GONE);
            showTitleBarRightButton();
            mGallerySwitcher.setVisibility(View.VISIBLE);
            mGallerySwitcherPoint.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.camera_tools_layout).setVisibility(View.VISIBLE);
            hideTitleBarRightButton();
            mGallerySwitcher.setVisibility(View.GONE);
            mGallerySwitcherPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // If the camera fragment refuses to close video mode, back is consumed here, and the
        // runnable finishes the activity later if the fragment runs it.
        if (mCameraFragment != null) {
            if(!mCameraFragment.canCloseVideoControllerMode(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            })) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // An OK result from either started screen is passed to the caller unchanged, data
        // included, and this activity finishes. A non-OK result leaves the picker open.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CODE_PICKER && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Sets up the cancel and "go on" buttons. Their handlers read mLaunchType and mGalleryFragment
     * when tapped, so a tap relies on onSafePostResume having built the gallery fragment.
     */
    private void initTitleBar() {
        mTitleLayout = findViewById(R.id.title_layout);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftView(PetStringUtil.getString(R.string.cancel));
        titleBar.setLeftViewTextColor(ContextCompat.getColor(getContext(), R.color.c666666));
        titleBar.setTitleViewIsGone();
        titleBar.setRightView(PetStringUtil.getString(R.string.go_on));
        titleBar.setRightViewTextColor(ContextCompat.getColor(getContext(), R.color.vi));
        titleBar.setFullScreen(true);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Cancel follows the same video-mode check as the back key before finishing.
                if (mCameraFragment != null) {
                    if(!mCameraFragment.canCloseVideoControllerMode(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    })) {
                        return;
                    }
                }
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // For type 1, "go on" with nothing chosen still returns RESULT_OK, with no data
                // intent.
                if (mLaunchType == 1) {
                    if (!mGalleryFragment.hasChoiceImage()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Cropping reports through start, done and fail. The loading dialog opened
                        // in start is closed in both done and fail.
                        mGalleryFragment.getCroppedImageUris(new GalleryFragment.GetCroppedImagesListener() {
                            @Override
                            public void start() {
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.loading), false);
                            }

                            @Override
                            public void done(LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias) {
                                getDialogModule().dismissDialog();
                                // A null list from the crop is treated as an empty choice and
                                // shown as a toast.
                                if (choiceImageMedias != null) {
                                    PhotoPrettifyActivity.launchToShareForResult(getActivity(), choiceImageMedias, Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_empty_tip));
                                }
                            }

                            @Override
                            public void fail() {
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_make_bitmap_fail));
                            }
                        });
                    }
                } else {
                    // Types other than 1 need at least one choice before cropping starts.
                    if (!mGalleryFragment.hasChoiceImage()) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_empty_tip));
                    } else {
                        mGalleryFragment.getCroppedImageUris(new GalleryFragment.GetCroppedImagesListener() {
                            @Override
                            public void start() {
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.loading), false);
                            }

                            @Override
                            public void done(LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias) {
                                getDialogModule().dismissDialog();
                                if (mLaunchType == 2) {
                                    if (choiceImageMedias != null) {
                                        PhotoPrettifyActivity.launchToMomentsForResult(getActivity(), choiceImageMedias, Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), REQUEST_CODE_PICKER);
                                    } else {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_empty_tip));
                                    }
                                } else if (mLaunchType == 3) {
                                    // Type 3 returns the cropped choices as "datas" and finishes.
                                    // Type 2 instead goes through the prettify screen and returns
                                    // through onSafeActivityResult.
                                    if (choiceImageMedias != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("datas", choiceImageMedias);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    } else {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_empty_tip));
                                    }
                                }
                            }

                            @Override
                            public void fail() {
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_make_bitmap_fail));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Restores the "go on" text hidden by hideTitleBarRightButton; the image-button listener it
     * sets has an empty body.
     */
    private void showTitleBarRightButton() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setRightView(PetStringUtil.getString(R.string.go_on));
        titleBar.setRightImageViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
            }
        });
    }

    private void hideTitleBarRightButton() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setRightViewIsGone();
    }

    private void showTitleBar(boolean needAnim) {
        if (needAnim) {
            // Slides the title layout from CROP_WIDE pixels above its place back to 0 over 150 ms.
            ObjectAnimator.ofFloat(mTitleLayout, "translationY", -CROP_WIDE, 0).setDuration(150).start();
        } else {
            mTitleLayout.setTranslationY(0);
        }
    }

    private void hideTitleBar() {
        mTitleLayout.setTranslationY(-CROP_WIDE);
    }

    private void setTitleBarOffset(float offset) {
        // The layout is moved up by exactly the panel offset, so an offset of 0 leaves it in
        // place.
        mTitleLayout.setTranslationY(-offset);
    }

    /**
     * Pages are served from a fixed list; FragmentStatePagerAdapter may destroy and re-request
     * pages, and getItem returns the same instances each time.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Null becomes an empty list. The list is copied so later changes to the caller's list do
         * not reach the pager, and the pager is notified afterward.
         */
        public void setData(List<Fragment> fragments) {
            if (fragments == null) {
                mFragments = new ArrayList<Fragment>();
            } else {
                mFragments = new ArrayList<Fragment>(fragments);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero pages before setData has run.
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}
