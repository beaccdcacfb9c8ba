/*
 * Lets the user pan and zoom a local photo and saves what the image view shows as a new JPEG,
 * which goes back to the caller as the result Uri. onSafeCreate reads the extras, and
 * onSafePostCreate then starts loading: an optional rotated thumbnail is shown first as a quick
 * preview, then the full image replaces it. The save button appears only after the full bitmap is
 * on screen. Both bitmaps are held in fields so that they can be recycled, either when the full
 * image takes over from the thumbnail or when the activity is destroyed.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;

import java.io.File;

/**
 * 白色背景的图片剪裁界面
 */
public class WhitePhotoCropActivity extends PetstarActivity{

    /**
     * Request code that onSafeActivityResult checks; a RESULT_OK under this code finishes this
     * screen with RESULT_OK too.
     */
    private static final int REQUEST_CODE_SHARE = 0xfb00;

    /**
     * Rotation passed only to the thumbnail load; neither launcher here puts a "degree" extra, so
     * calls from these leave it at 0.
     */
    private int mDegree = 0;
    private Uri mUri;
    private Uri mThumb;

    private ImageView mSubsamplingScaleImageView;
    private ProgressWheel mProgressWheel;

    private PhotoViewAttacher mAttacher;

    /**
     * Full-size image that is shown and later recycled in onSafeDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Preview bitmap, kept only until the full image is displayed.
     */
    private Bitmap mThumbBitmap;

    /**
     * Starts the screen without a thumbnail, so only the full image is loaded.
     */
    public static void launchForResult(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, WhitePhotoCropActivity.class).putExtra("uri", uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as above, but the thumbnail file is rotated and shown first while the full image loads.
     */
    public static void launchForResult(Activity activity, Uri uri, Uri thumb, int requestCode) {
        Intent intent = new Intent(activity, WhitePhotoCropActivity.class).putExtra("uri", uri).putExtra("thumb", thumb);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUri = getIntent().getParcelableExtra("uri");
        mThumb = getIntent().getParcelableExtra("thumb");
        mDegree = getIntent().getIntExtra("degree", 0);
        // Only file-scheme Uris are handled, because both loaders build a File from getPath(); any
        // other Uri closes the screen before a layout is set.
        if (ResourceUtils.isFileScheme(mUri)) {
            setContentView(R.layout.activity_crop_photo_white);
            initTitleBar();
            initView();
        } else {
            finish();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // With a thumbnail, loadThumb chains into loadImage from both its success and error
        // callbacks, so the full image is loaded either way.
        if (mThumb != null) {
            loadThumb();
        } else {
            loadImage();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setTitleViewIsGone();
        titleBar.setLeftView("取消");
        titleBar.setLeftViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Called only after the full bitmap is displayed, so a save can never capture just the
     * thumbnail or an empty view.
     */
    private void showTitleBarRightButton() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setRightView("选取");
        titleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // nanoTime gives a name that differs on each tap, so earlier saves are not
                // overwritten.
                final String fileName = System.nanoTime() + ".jpg";
                // The saved file is a shot of the view itself, so the crop is whatever pan and
                // zoom the user left on screen, not a region of the source bitmap.
                registController(PictureController.getInstance().saveViewShotToFile(getLoginAccount(), fileName, mSubsamplingScaleImageView, new Listener<File>() {

                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
                    }

                    @Override
                    public void onNext(Controller controller, File result) {
                        getDialogModule().dismissDialog();
                        Intent data = new Intent();
                        // The caller receives a file Uri pointing to the saved shot.
                        data.setData(Uri.fromFile(result));
                        WhitePhotoCropActivity.this.setResult(Activity.RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // On failure only the dialog closes, and the user stays on this screen and
                        // can try again.
                        getDialogModule().dismissDialog();
                    }
                }));
            }
        });
    }

    private void initView() {
        View statusBarFlag = findViewById(R.id.statusbar_flag);
        // The status-bar placeholder view is shown only when Helper.isFullScreen() reports full
        // screen, and hidden otherwise.
        if (Helper.isFullScreen()) {
            statusBarFlag.setVisibility(View.VISIBLE);
        } else {
            statusBarFlag.setVisibility(View.GONE);
        }
        mSubsamplingScaleImageView = (ImageView) findViewById(R.id.subsamplingScaleImageView);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
        mAttacher.setZoomable(true);
        // CENTER_CROP makes the image fill the view at first, so the saved shot has no empty
        // margins unless the user zooms out.
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void loadThumb() {
        registController(PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mThumb.getPath()), mDegree, new Listener<Bitmap>() {
            @Override
            public void onStart(Controller controller) {
                // The progress wheel stays visible after the thumbnail arrives; only loadImage
                // hides it.
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap result) {
                mThumbBitmap = result;
                if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mSubsamplingScaleImageView.setImageBitmap(mThumbBitmap);
                    // The attacher is refreshed whenever the drawable changes so that zoom and pan
                    // work on the new image.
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
        registController(PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mUri.getPath()), new Listener<Bitmap>() {
            @Override
            public void onStart(Controller controller) {
                mProgressWheel.setVisibility(View.VISIBLE);
            }
            @Override
            public void onNext(Controller controller, Bitmap result) {
                // A null or recycled result leaves the thumbnail in place, hides the wheel and
                // returns before the save button is added.
                mBitmap = result;
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    mAttacher.update();
                }
                mProgressWheel.setVisibility(View.GONE);
                if (mBitmap == null || mBitmap.isRecycled()) {
                    return;
                }
                showTitleBarRightButton();

                // The thumbnail is recycled only after the full image has replaced it in the view,
                // so the view never draws a recycled bitmap.
                if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mThumbBitmap.recycle();
                    mThumbBitmap = null;
                    System.gc();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On error the save button is never shown, so the user can only cancel.
                ToastUtils.show(getContext(), error.getDetail());
                mProgressWheel.setVisibility(View.GONE);
            }
        }));
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (this.mAttacher != null) {
            mAttacher.cleanup();
        }
        if (this.mSubsamplingScaleImageView != null) {
            // The view lets go of the bitmap before the bitmaps are recycled, so it never draws a
            // recycled one.
            mSubsamplingScaleImageView.setImageBitmap(null);
        }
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
        if (requestCode == REQUEST_CODE_SHARE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
