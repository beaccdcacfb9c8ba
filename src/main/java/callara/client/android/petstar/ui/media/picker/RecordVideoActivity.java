/*
 * Hosts a full-screen CameraFragment for recording video and hands each finished clip to
 * VideoPrettyActivity, either for sharing or for picking. onSafeCreate builds the title bar and
 * tool checkboxes, then initCameraAndGallery installs the fragment with a listener that routes
 * each recording by the launchType extra. The three checkboxes all act on mCameraFragment, and the
 * cancel button and back key both ask it whether the screen may close. A successful picker preview
 * comes back through onSafeActivityResult and becomes this screen's result.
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

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.CameraUtils;
import callara.client.android.utils.DeviceUtils;

public class RecordVideoActivity extends PetstarActivity {
    /**
     * Replaced on each initCameraAndGallery call, so it points at the fragment currently in
     * R.id.content; it is null until that method first runs, which is why every listener checks
     * it.
     */
    private CameraFragment mCameraFragment;
    private CheckBox mLightGratingCheckBox;
    private CheckBox mSwitchCameraCheckBox;
    /**
     * Visible only while the back camera is active on a device with an LED flash; the
     * switch-camera listener unchecks and hides it otherwise.
     */
    private CheckBox mFlashCheckBox;

    /**
     * Always sets launchType 2, so a recording goes to the picker flow and its result returns
     * through onSafeActivityResult; initCameraAndGallery reads both flags and defaults each to
     * true when the extra is absent.
     */
    public static void launchToRecordForResult(Activity activity, boolean enableLocalVideo, boolean enableLongVideo, int requestCode) {
        activity.startActivityForResult(new Intent(activity, RecordVideoActivity.class).putExtra("launchType", 2)
                .putExtra("enableLocalVideo", enableLocalVideo).putExtra("enableLongVideo", enableLongVideo), requestCode);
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
            // Finishing without setResult gives the caller the default RESULT_CANCELED.
            finish();
        }else {
            setContentView(R.layout.activity_picker_record_video);
            initTitleBar();
            initViews();
            initCameraAndGallery();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any saved state marks the instance as recycled, so a recreated instance closes itself in
        // onSafeCreate instead of opening the camera again.
        outState.putBoolean("isRecycle", true);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Runs after every resume, including the return from VideoPrettyActivity, so each time a
        // new CameraFragment is built and replaces the one installed earlier.
        initCameraAndGallery();
    }

    private void initCameraAndGallery() {
        // Only the last two arguments come from the launch extras; TakePictureActivity passes
        // false for both.
        mCameraFragment = CameraFragment.newInstance(0, false, getIntent().getBooleanExtra("enableLocalVideo", true),
                getIntent().getBooleanExtra("enableLongVideo", true));
        mCameraFragment.setCameraFragmentListener(new CameraFragment.CameraFragmentListener() {
            @Override
            public void onCameraViewReady() {
                mCameraFragment.switchControllerMode(false);
            }

            @Override
            public void onCreateImageStart() {

            }

            @Override
            public void onCreateImageComplete(Bitmap bitmap) {
            }

            @Override
            public void onCreateImageFail() {

            }

            @Override
            public void onRecordVideo(Uri thumbnailUri, Uri uri, boolean isLocalVideo) {
                // launchType 1 sends the clip to a share flow along with the caller's "params"
                // bundle, and 2 sends it to the picker flow; any other value, including the -1
                // default, starts nothing.
                int launchType = getIntent().getIntExtra("launchType", -1);
                Intent intent = null;
                if (launchType == 1) {
                    intent = VideoPrettyActivity.getLaunchIntentToShare(getActivity(), uri.getPath(), thumbnailUri.getPath(),
                            getIntent().getBundleExtra("params"));
                    // The share path uses REQUEST_CODE_SHARE, which onSafeActivityResult ignores,
                    // so this screen stays open afterwards.
                    startActivityForResult(intent, MediaPickerActivity.REQUEST_CODE_SHARE);
                } else if (launchType == 2) {
                    // Only file paths are passed on, so both Uris must carry a path for the
                    // preview to find the clip and its thumbnail.
                    intent = VideoPrettyActivity.getLaunchIntentToPicker(getActivity(), uri.getPath(), thumbnailUri.getPath());
                    startActivityForResult(intent, MediaPickerActivity.REQUEST_CODE_PICKER);
                }
            }
        });
        // commitAllowingStateLoss lets the replace go through even after state was saved, and
        // replace removes whatever fragment R.id.content held.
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
                        // this handler; without camera permissions the box just returns to its
                        // previous state.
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
                        // Checked means back camera and unchecked means front; for example,
                        // unchecking on a device without a front camera is undone and the camera
                        // stays as it was.
                        int cameraId = isChecked ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
                        if (cameraId == CameraInfo.CAMERA_FACING_FRONT && !CameraUtils.isSupportFrontCamera()) {
                            mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                            mSwitchCameraCheckBox.setChecked(!isChecked);
                            mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                        } else {
                            mCameraFragment.onCheckCamera(cameraId);
                            // setChecked(false) runs through the flash listener, so if flash was
                            // checked and permissions are held, hiding the box also calls
                            // toggleFlashMode.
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
        // Assigned after the switch-camera listener that uses it; that listener fires only on a
        // later check change, by which time this field is set.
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
                        // isChecked is not passed on; the fragment flips its own flash mode on
                        // each change.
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
                // returns true; when it returns false, closing is left to the fragment, and the
                // Runnable finishes the screen if the fragment runs it.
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
        // Same rule as the cancel button, but the immediate path goes through super.onBackPressed
        // instead of calling finish directly.
        if (mCameraFragment == null || mCameraFragment.canCloseVideoControllerMode(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        })) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a successful picker preview ends this screen, passing its data through
        // unchanged.
        if (requestCode == MediaPickerActivity.REQUEST_CODE_PICKER && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
