/*
 * Robolectric tests of the in-app camera screen (TakePictureActivity). The first test builds the
 * screen and checks that the Cancel label stands out from its title bar. It then reaches the
 * camera fragment's listener by reflection, feeds it a red bitmap, and waits for the screen to
 * finish with RESULT_OK and a non-empty file: URI. The second test grants permissions, reports
 * flash support, registers a back and a front camera, clicks the switch, and expects the front
 * camera with the flash control gone. ShadowCamera's camera list is static and outlives a test, so
 * it is cleared in a finally block.
 */
package callara.client.android.petstar.ui.media.picker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.AppStateRule;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The in-app camera screen. The camera device and its preview cannot run here, so the test
 * hands the screen's camera listener the picture the capture would produce (as CameraFragment's
 * capture runnable does) and checks the screen saves it and returns its file.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePictureJobTest {

    @Rule
    public final AppStateRule appState = new AppStateRule();

    @Test
    public void aCapturedPictureIsSavedAndReturnedAsAFile() throws Exception {
        final TakePictureActivity activity = Robolectric.buildActivity(TakePictureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TakePictureActivity.class)).setup().get();
        // Lets work queued during setup run before any view or field is read.
        AppTestRig.idleFor(200);
        // Cancel reads clearly on its title bar
        TextView cancel = AppTestRig.find(activity.findViewById(R.id.titleBar), "Cancel");
        // The cast requires the title layout's background to be a ColorDrawable; any other
        // drawable fails the test with a ClassCastException.
        int bar = ((ColorDrawable) activity.findViewById(R.id.skin_title_layout).getBackground()).getColor();
        // Color.luminance gives 0 to 1, so white text (1.0) on a bar of luminance 0.5 passes,
        // since 0.5 > 0.4.
        assertTrue(Math.abs(Color.luminance(bar) - Color.luminance(cancel.getCurrentTextColor())) > 0.4f);
        // Both fields are read by name through reflection, so renaming mCameraFragment or
        // mCameraFragmentListener breaks this test rather than the build.
        CameraFragment camera = (CameraFragment) AppTestRig.fieldOf(activity, "mCameraFragment");
        CameraFragment.CameraFragmentListener listener = (CameraFragment.CameraFragmentListener) AppTestRig.fieldOf(camera, "mCameraFragmentListener");

        // A filled 300x300 ARGB bitmap gives the save real pixels to write, so the file length
        // checked below is above zero.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Start is reported before complete, the same order a real capture follows.
        listener.onCreateImageStart();
        listener.onCreateImageComplete(picture);
        // The result is only read once the activity is finishing, which it is after it has set
        // that result.
        AppTestRig.until("the picture returned", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Uri uri = Shadows.shadowOf(activity).getResultIntent().getData();
        assertEquals("file", uri.getScheme());
        // File.length() is 0 for a missing file, so this checks both that the file exists and that
        // it has content.
        assertTrue(new File(uri.getPath()).length() > 0);
    }

    @Test
    public void theFirstSwitchTurnsToTheFrontCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the screen can open its camera without a permission prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the flash feature reported, the back camera shows its flash control, which the
        // first assertion relies on.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The facing constants are 0 (back) and 1 (front), so the cameras are registered under ids
        // 0 and 1, and a current id of 1 later means the front camera.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        try {
            TakePictureActivity activity = Robolectric.buildActivity(TakePictureActivity.class,
                    new Intent(app, TakePictureActivity.class)).setup().get();
            AppTestRig.idleFor(200);
            View flash = activity.findViewById(R.id.flashCheckBox);
            assertEquals(View.VISIBLE, flash.getVisibility());

            activity.findViewById(R.id.switchCameraCheckBox).performClick();
            AppTestRig.idleFor(100);
            CameraFragment camera = (CameraFragment) AppTestRig.fieldOf(activity, "mCameraFragment");
            assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, camera.getCurrentCameraId());
            // the front camera has no flash to offer
            assertEquals(View.GONE, flash.getVisibility());
        } finally {
            // Runs even when an assertion fails, so the two cameras do not leak into later tests.
            ShadowCamera.clearCameraInfo();
        }
    }
}
