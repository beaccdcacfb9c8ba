package callara.client.android.petstar.ui.media.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import callara.client.android.library.AppStateRule;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsC;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;

/**
 * J22: a picture viewed full-screen is saved to the phone's gallery through the long-press menu.
 * A server picture with a watermark goes through Fresco's decoded-image pipeline, whose result
 * never arrives under Robolectric; the test takes a local picture (as chat images are), which
 * PictureController.savePicToSystem stores in the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowImagesJobTest {

    @Rule
    public final AppStateRule appState = new AppStateRule();

    @Before
    public void setUp() throws Exception {
        // the phone's storage is there (Robolectric starts with it removed)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aPictureIsSavedToTheGalleryFromTheLongPressMenu() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picture.jpg");
        picture.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                image.setRGB(x, y, (x * 255 / 640) << 16 | (y * 255 / 480) << 8);
            }
        }
        ImageIO.write(image, "jpg", picture);
        final String url = Uri.fromFile(picture).toString();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImagesActivity.class)
                .putExtra(ShowImagesActivity.URIS, new String[]{url});
        final ShowImagesActivity activity = Robolectric.buildActivity(ShowImagesActivity.class, intent).setup().get();
        // a long press on the picture offers "save to local"
        activity.onUserPhotoLongClick(Uri.parse(url));
        JobsC.idleFor(200);
        final String save = RuntimeEnvironment.getApplication().getString(R.string.save_to_local);
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), save);
        assertTrue("no save button", button != null);
        button.performClick();
        assertTrue("not saved", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        String toast = ShadowToast.getTextOfLatestToast();
        String path = toast.substring(toast.indexOf('/'));
        assertTrue(toast, new File(path).length() > 0);
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
