package callara.client.android.petstar.ui.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import callara.client.android.library.AppStateRule;
import callara.client.android.petstar.ui.JobsC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J18: the in-app camera screen. The camera device and its preview cannot run here, so the test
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
        JobsC.idleFor(200);
        CameraFragment camera = (CameraFragment) field(activity, "mCameraFragment");
        CameraFragment.CameraFragmentListener listener = (CameraFragment.CameraFragmentListener) field(camera, "mCameraFragmentListener");

        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        listener.onCreateImageStart();
        listener.onCreateImageComplete(picture);
        assertTrue("not returned", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Uri uri = Shadows.shadowOf(activity).getResultIntent().getData();
        assertEquals("file", uri.getScheme());
        assertTrue(new File(uri.getPath()).length() > 0);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
