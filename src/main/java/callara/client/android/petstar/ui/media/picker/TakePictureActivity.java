/*
 * Hosts a full-screen CameraFragment for taking one photo and returns it to the caller as a file
 * Uri. onSafeCreate builds the title bar and tool checkboxes, then installs the fragment once. The
 * fragment listener shows a progress dialog when an image starts and saves the finished Bitmap to
 * a JPEG through PictureController. On success it sets RESULT_OK with the file's Uri and finishes.
 * The checkboxes and both close paths act on mCameraFragment, and a recreation from saved state
 * closes the screen instead.
 */
package callara.client.android.petstar.ui.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.CameraUtils;
import callara.client.android.utils.DeviceUtils;

import java.io.File;

public class TakePictureActivity extends PetstarActivity {
    /**
     * Set once in onSafeCreate, since there is no resume hook that replaces it; every listener
     * checks it for null.
     */
    private CameraFragment mCameraFragment;
    private CheckBox mLightGratingCheckBox;
    private CheckBox mSwitchCameraCheckBox;
    private CheckBox mFlashCheckBox;

    /**
     * The caller gets RESULT_OK with the saved picture's file Uri as the Intent data, or the
     * default RESULT_CANCELED if the screen closes any other way.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TakePictureActivity.class), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Restored after being recycled: close instead of rebuilding the camera
        if(savedInstanceState != null && savedInstanceState.getBoolean("isRecycle", false)){
            finish();
        }else {
            setContentView(R.layout.activity_picker_take_picture);
            initTitleBar();
            initViews();
            initCameraAndGallery();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any saved state marks this instance as recycled, so a recreated instance finishes in
        // onSafeCreate instead of reopening the camera.
        outState.putBoolean("isRecycle", true);
    }

    private void initCameraAndGallery() {
        // All three flags are false, whereas RecordVideoActivity fills the last two from its
        // launch extras.
        mCameraFragment = CameraFragment.newInstance(0, false, false, false);
        mCameraFragment.setCameraFragmentListener(new CameraFragment.CameraFragmentListener() {
            @Override
            public void onCameraViewReady() {
                // Passes true, where RecordVideoActivity passes false.
                mCameraFragment.switchControllerMode(true);
            }

            @Override
            public void onCreateImageStart() {
                // This dialog is dismissed by whichever callback ends the attempt: a save success,
                // a save error or onCreateImageFail.
                TakePictureActivity.this.getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.loading), false);
            }

            @Override
            public void onCreateImageComplete(final Bitmap bitmap) {
                // The file name is the current System.nanoTime with ".jpg" appended, e.g. a
                // reading of 123456789 gives "123456789.jpg"; registController receives the value
                // that savePicToFile returns.
                registController(PictureController.getInstance().savePicToFile(getLoginAccount(), System.nanoTime() + ".jpg", bitmap, true,
                        new Listener<File>() {
                            @Override
                            public void onNext(Controller controller, File result) {
                                TakePictureActivity.this.getDialogModule().dismissDialog();
                                Intent data = new Intent();
                                data.setData(Uri.fromFile(result));
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                TakePictureActivity.this.getDialogModule().dismissDialog();
                                // After a save error the screen stays open with no result set, so
                                // the user can shoot again.
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            }

            @Override
            public void onCreateImageFail() {
                // Only the dialog is closed; no result is set and the camera stays in use.
                TakePictureActivity.this.getDialogModule().dismissDialog();
            }

            @Override
            public void onRecordVideo(Uri thumbnailUri, Uri uri, boolean isLocalVideo) {
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mCameraFragment).commitAllowingStateLoss();
    }

    private void initViews() {
        View cameraToolsLayout = findViewById(R.id.camera_tools_layout);
        cameraToolsLayout.setVisibility(View.VISIBLE);
        ImageView poinImageView = (ImageView) findViewById(R.id.gallery_switcher_point);
        TextView galleyTextView = (TextView) findViewById(R.id.gallery_switcher);
        galleyTextView.setVisibility(View.GONE);
        poinImageView.setVisibility(View.GONE);
        mLightGratingCheckBox = (CheckBox) findViewById(R.id.lightGratingCheckBox);
        mLightGratingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraFragment != null) {
                    if (!mCameraFragment.hasPermissions()) {
                        // Removing the listener before reverting keeps the revert from re-entering
                        // this handler; without camera permissions the box returns to its previous
                        // state.
                        mLightGratingCheckBox.setOnCheckedChangeListener(null);
                        mLightGratingCheckBox.setChecked(!isChecked);
                        mLightGratingCheckBox.setOnCheckedChangeListener(this);
                    } else {
                        mCameraFragment.onCheckLightGrating(isChecked);
                    }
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
                    } else {
                        // Checked selects the back camera and unchecked the front; on a device
                        // without a front camera, unchecking is undone.
                        int cameraId = isChecked ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
                        if (cameraId == CameraInfo.CAMERA_FACING_FRONT && !CameraUtils.isSupportFrontCamera()) {
                            mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                            mSwitchCameraCheckBox.setChecked(!isChecked);
                            mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                        } else {
                            mCameraFragment.onCheckCamera(cameraId);
                            // The flash box appears only for the back camera with an LED flash;
                            // setChecked(false) goes through the flash listener, so a checked
                            // flash also gets toggleFlashMode when hidden.
                            if (cameraId != CameraInfo.CAMERA_FACING_FRONT && DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
                                mFlashCheckBox.setVisibility(View.VISIBLE);
                            } else {
                                mFlashCheckBox.setChecked(false);
                                mFlashCheckBox.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
        // Assigned after the switch-camera listener that refers to it, which is harmless because
        // that listener runs only on later check changes.
        mFlashCheckBox = (CheckBox) findViewById(R.id.flashCheckBox);
        mFlashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraFragment != null) {
                    if (!mCameraFragment.hasPermissions()) {
                        mFlashCheckBox.setOnCheckedChangeListener(null);
                        mFlashCheckBox.setChecked(!isChecked);
                        mFlashCheckBox.setOnCheckedChangeListener(this);
                    } else {
                        // The fragment flips its own flash mode on each change, and isChecked is
                        // not passed to it.
                        mCameraFragment.toggleFlashMode();
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftView(PetStringUtil.getString(R.string.cancel));
        titleBar.setLeftViewTextColor(ContextCompat.getColor(getContext(), R.color.c666666));
        titleBar.setTitleViewIsGone();
        titleBar.setRightViewIsGone();
        titleBar.setFullScreen(true);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Finishes at once when there is no fragment or canCloseVideoControllerMode
                // returns true; otherwise closing is left to the fragment, and this Runnable
                // finishes the screen if the fragment runs it.
                if (mCameraFragment == null || mCameraFragment.canCloseVideoControllerMode(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                })) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the cancel button, but the immediate path goes through super.onBackPressed.
        if (mCameraFragment == null || mCameraFragment.canCloseVideoControllerMode(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        })) {
            super.onBackPressed();
        }
    }
}
