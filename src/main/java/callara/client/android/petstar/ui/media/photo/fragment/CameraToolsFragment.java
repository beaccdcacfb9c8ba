/*
 * Hosts the camera screen's toggle row: a light-grating switch, a flash switch and a front/back
 * camera switch, each forwarded to a listener set by the host. The starting camera id comes from
 * the arguments and is kept in mCurrentCameraId, which the camera switch compares against so only
 * real changes reach the listener. The listener may refuse a camera change, in which case the
 * checkbox is put back. Flash is shown only when the device reports an LED flash and the active
 * camera is not the front one.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.utils.DeviceUtils;

public class CameraToolsFragment extends PetstarFragment {

    public static CameraToolsFragment newInstance(int defaultCameraId) {
        CameraToolsFragment fragment = new CameraToolsFragment();

        Bundle args = new Bundle();
        args.putInt("defaultCameraId", defaultCameraId);
        fragment.setArguments(args);

        return fragment;
    }

    private int mCurrentCameraId;

    private CheckBox mFlashCheckBox;
    private CheckBox mSwitchCameraCheckBox;

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        // Ratio is height over width in pixels: a 1080 by 1920 screen gives about 1.78 and gets
        // the high layout, while 800 by 1280 gives 1.6 and gets the low one.
        float aspectRatio = height / width;
        if(aspectRatio < 1.77f) {
            return inflater.inflate(R.layout.fragment_camera_tools_low, container, false);
        }
        return inflater.inflate(R.layout.fragment_camera_tools_high, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // Must be set before the initial setChecked further down, which is compared against it.
        mCurrentCameraId = getArguments().getInt("defaultCameraId");

        CheckBox lightGratingCheckBox = (CheckBox)view.findViewById(R.id.lightGratingCheckBox);
        mFlashCheckBox = (CheckBox)view.findViewById(R.id.flashCheckBox);
        mSwitchCameraCheckBox = (CheckBox)view.findViewById(R.id.switchCameraCheckBox);

        lightGratingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraToolsFragmentListener != null) {
                    mCameraToolsFragmentListener.onCheckLightGrating(isChecked);
                }
            }
        });
        mFlashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraToolsFragmentListener != null) {
                    mCameraToolsFragmentListener.onCheckFlash(isChecked);
                }
            }
        });
        mSwitchCameraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the back camera, unchecked the front one.
                int cameraId;
                if(isChecked) {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                if(mCurrentCameraId != cameraId) {
                    // A missing listener counts as a refusal, so without a host the switch always
                    // springs back to its previous state.
                    if (mCameraToolsFragmentListener == null ||
                            !mCameraToolsFragmentListener.onCheckCamera(cameraId)) {
                        // The listener is detached while reverting so setChecked does not re-enter
                        // this method and request the opposite camera; this refers to the
                        // anonymous listener itself, which is reattached afterwards.
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                        mSwitchCameraCheckBox.setChecked(!isChecked);
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                    } else {
                        mCurrentCameraId = cameraId;
                        // Switching to the front camera, or to any camera on a device without an
                        // LED flash, unchecks flash before hiding it, which sends
                        // onCheckFlash(false) to the listener if flash was on.
                        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ||
                                !DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
                            mFlashCheckBox.setChecked(false);
                            mFlashCheckBox.setVisibility(View.GONE);
                        } else {
                            mFlashCheckBox.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // If the checkbox already matches, nothing fires; if setChecked does change it, the
        // listener runs but finds mCurrentCameraId equal to the chosen id and does nothing, so no
        // camera request is made at startup.
        if(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mSwitchCameraCheckBox.setChecked(false);
        } else {
            mSwitchCameraCheckBox.setChecked(true);
        }

        // Initial flash visibility depends only on device support.
        if(!DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
            mFlashCheckBox.setVisibility(View.GONE);
        } else {
            mFlashCheckBox.setVisibility(View.VISIBLE);
        }
    }

    private CameraToolsFragmentListener mCameraToolsFragmentListener;

    public void setCameraToolsFragmentListener(CameraToolsFragmentListener cameraToolsFragmentListener) {
        mCameraToolsFragmentListener = cameraToolsFragmentListener;
    }

    public interface CameraToolsFragmentListener {
        boolean onCheckCamera(int cameraId);
        void onCheckFlash(boolean check);
        void onCheckLightGrating(boolean check);
    }
}
