/*
 * Screen that shows a local image file, lets the user zoom, change the fill and toggle a white or
 * black backdrop, and returns a jpg of what the view shows. Startup reads the source and optional
 * thumbnail URIs, finishes at once if the source is not a file URI, and sets up views, listeners,
 * fill mode and backdrop. After creation the thumbnail, if given, is rotated and shown first, then
 * the full image is loaded and replaces it. Done saves a view shot and returns its file URI, and
 * bitmaps are recycled on destroy.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;

import java.io.File;

public class BlackPhotoCropActivity extends PetstarActivity {

    /**
     * Matched in onSafeActivityResult; an OK result with this code is passed on as this screen's
     * own OK result.
     */
    private static final int REQUEST_CODE_SHARE = 64256;

    /**
     * Opens the screen with a thumbnail to show while the full image loads; both URIs should be
     * file URIs, since their paths are opened as files.
     */
    public static void launchForResult(Activity activity, Uri uri, Uri thumb, int requestCode) {
        Intent intent = new Intent(activity, BlackPhotoCropActivity.class).putExtra("uri", uri).putExtra("thumb", thumb);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Variant without a thumbnail, so the full image loads straight after creation.
     */
    public static void launchForResult(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, BlackPhotoCropActivity.class).putExtra("uri", uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Scale means CENTER_CROP with zoom on, CenterCrop means FIT_CENTER with zoom off, as set by
     * the two switch methods.
     */
    private enum ScaleMode {
        CenterCrop,
        Scale
    }

    /**
     * While selects an opaque white backdrop and Black an opaque black one in setBackgroundColor.
     */
    private enum BackgroundMode {
        While,
        Black
    }

    private Uri mUri;
    private Uri mThumb;
    private Bitmap mBitmap;
    private Bitmap mThumbBitmap;
    private Button mCancelBtn;
    private Button mDoneBtn;
    private ImageView mSubsamplingScaleImageView;
    private PhotoViewAttacher mAttacher;
    private ProgressWheel mProgressWheel;
    private ImageView mSwitchModeBtn;
    /**
     * Rotation applied to the thumbnail only; read from the degree extra, which neither launcher
     * sets, so it is 0 when started through them.
     */
    private int mDegree = 0;
    private ScaleMode mCurrentScaleMode = ScaleMode.Scale;
    private BackgroundMode mCurrentBackgroundMode = BackgroundMode.While;

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUri = getIntent().getParcelableExtra("uri");
        mThumb = getIntent().getParcelableExtra("thumb");
        mDegree = getIntent().getIntExtra("degree", 0);
        // If ResourceUtils.isFileScheme rejects the source URI, the screen finishes before any
        // layout is set.
        if (!ResourceUtils.isFileScheme(mUri)) {
            finish();
        } else {
            setContentView(R.layout.activity_crop_photo_black);
            initView();
            setListener();
            // mBitmap is still null here, so this only sets the button icon, CENTER_CROP and zoom
            // before any image arrives.
            switchScaleMode();
            setBackgroundColor();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (mThumb != null) {
            loadThumb();
        } else {
            loadImage();
        }
    }

    private void initView() {
        View statusBarFlag = findViewById(R.id.statusbar_flag);
        if (Helper.isFullScreen()) {
            statusBarFlag.setVisibility(View.VISIBLE);
        } else {
            statusBarFlag.setVisibility(View.GONE);
        }
        mSubsamplingScaleImageView = (ImageView) findViewById(R.id.subsamplingScaleImageView);
        mCancelBtn = (Button) findViewById(R.id.cancel);
        mDoneBtn = (Button) findViewById(R.id.done);
        mSwitchModeBtn = (ImageView) findViewById(R.id.switch_mode);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // Every later setImageBitmap on this view is followed by mAttacher.update() so the
        // attacher works from the new image.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
    }

    private void setListener() {
        // A tap on the image flips the backdrop between the two modes and repaints it.
        mSubsamplingScaleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mCurrentBackgroundMode == BackgroundMode.Black) {
                    mCurrentBackgroundMode = BackgroundMode.While;
                } else {
                    mCurrentBackgroundMode = BackgroundMode.Black;
                }
                setBackgroundColor();
            }
        });
        mCancelBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mDoneBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Saves what the image view currently shows as a new jpg file
                String fileName = System.nanoTime() + ".jpg";
                // The shot is taken from the view, so the current zoom, fill and backdrop colour
                // end up in the file, named from System.nanoTime(), for example 123456789.jpg.
                registController(PictureController.getInstance().saveViewShotToFile(getLoginAccount(), fileName, mSubsamplingScaleImageView, new Listener<File>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
                    }

                    @Override
                    public void onNext(Controller controller, File result) {
                        getDialogModule().dismissDialog();
                        Intent data = new Intent();
                        data.setData(Uri.fromFile(result));
                        // The caller gets the saved file as a file URI in the result intent's
                        // data.
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // On failure only the dialog closes; the screen stays open.
                        getDialogModule().dismissDialog();
                    }
                }));
            }
        });
        mSwitchModeBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Each press moves to the other mode: CenterCrop goes to switchScaleMode and Scale
                // to switchCenterCropMode.
                if (mCurrentScaleMode == ScaleMode.CenterCrop) {
                    switchScaleMode();
                } else if (mCurrentScaleMode == ScaleMode.Scale) {
                    switchCenterCropMode();
                }
            }
        });
    }

    private void setBackgroundColor() {
        if (mCurrentBackgroundMode == BackgroundMode.While) {
            mSubsamplingScaleImageView.setBackgroundColor(0xffffffff);
        } else {
            mSubsamplingScaleImageView.setBackgroundColor(0xff000000);
        }
    }

    private void loadThumb() {
        // The thumbnail is rotated by mDegree; whether that succeeds or fails, loading continues
        // with the full image.
        registController(PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mThumb.getPath()), mDegree, new Listener<Bitmap>() {
            @Override
            public void onStart(Controller controller) {
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap result) {
                mThumbBitmap = result;
                if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mSubsamplingScaleImageView.setImageBitmap(mThumbBitmap);
                    mAttacher.update();
                }
                loadImage();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                loadImage();
            }
        }));
    }

    private void loadImage() {
        // The full image goes through the overload without a degree argument, unlike the
        // thumbnail.
        registController(PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mUri.getPath()), new Listener<Bitmap>() {
            @Override
            public void onStart(Controller controller) {
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap result) {
                mBitmap = result;
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    mAttacher.update();
                }
                // The progress wheel, shown by both loads' onStart, is hidden only here and in
                // onError, that is once the full image load ends.
                mProgressWheel.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);
                // The full image replaces the thumbnail, so the thumbnail is released
                if (mBitmap != null && !mBitmap.isRecycled() && mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mThumbBitmap.recycle();
                    mThumbBitmap = null;
                    System.gc();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The error detail is shown as a toast, and Done still appears so a thumbnail on
                // screen can be saved.
                ToastUtils.show(getContext(), error.getDetail());
                mProgressWheel.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * Sets CENTER_CROP with zoom on and records Scale; the button shows the centercrop icon, the
     * mode a press will switch to.
     */
    private void switchScaleMode() {
        mSwitchModeBtn.setImageResource(R.drawable.photo_crop_centercrop);
        mSubsamplingScaleImageView.setImageBitmap(null);
        mAttacher.update();
        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
        mAttacher.update();
        mAttacher.setZoomable(true);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCurrentScaleMode = ScaleMode.Scale;
    }

    /**
     * Sets FIT_CENTER with zoom off and records CenterCrop; the button then shows the scale icon,
     * the mode a press returns to.
     */
    private void switchCenterCropMode() {
        mSwitchModeBtn.setImageResource(R.drawable.photo_crop_scale);
        mSubsamplingScaleImageView.setImageBitmap(null);
        mAttacher.update();
        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
        mAttacher.update();
        mAttacher.setZoomable(false);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCurrentScaleMode = ScaleMode.CenterCrop;
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        if (mSubsamplingScaleImageView != null) {
            // The view drops its bitmap before the bitmaps are recycled so it never draws a
            // recycled one.
            mSubsamplingScaleImageView.setImageBitmap(null);
        }
        // Each bitmap is recycled only if not already recycled, since the thumbnail may have been
        // freed in loadImage.
        if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
            mThumbBitmap.recycle();
            mThumbBitmap = null;
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                if (resultCode == RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
