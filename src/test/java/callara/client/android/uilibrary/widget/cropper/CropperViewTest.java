/*
 * Checks CropperView.makeCroppedBitmap, which maps the view area back through the display matrix
 * and an optional pre-scale into source pixels. The asserted sizes show the area that is cut out,
 * and a view showing none of the image gives null.
 */
package callara.client.android.uilibrary.widget.cropper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CropperViewTest {

    @Test
    public void cropIsTheViewAreaInSourcePixels() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Shown at half size, moved down by 25 px in a 100 x 100 view: the image fills the width
        // and leaves a 25 px band above and below.
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        matrix.postTranslate(0, 25);

        // Only the 100 x 50 part of the view holding the image is kept; mapped back through the
        // 0.5 scale it is 200 x 100 source pixels, the whole source.
        Bitmap imageOnly = CropperView.makeCroppedBitmap(source, matrix, 0, false, 1f, false, Color.WHITE, 100, 100);
        assertEquals(200, imageOnly.getWidth());
        assertEquals(100, imageOnly.getHeight());

        // With the sixth argument true, the result spans the full 100 x 100 view, bands included,
        // which is 100 / 0.5 = 200 source pixels per side.
        Bitmap square = CropperView.makeCroppedBitmap(source, matrix, 0, false, 1f, true, Color.WHITE, 100, 100);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());

        // With pre-scaling the matrix refers to the source scaled by 0.5, so the same view area
        // covers twice the source pixels.
        Bitmap preScaled = CropperView.makeCroppedBitmap(source, new Matrix(), 0, true, 0.5f, false, Color.WHITE, 50, 50);
        // 50 / 0.5 = 100 on each side.
        assertEquals(100, preScaled.getWidth());
        assertEquals(100, preScaled.getHeight());
    }

    @Test
    public void viewBesideTheImageGivesNoCrop() {
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postTranslate(500, 0);
        // Moved 500 px right, the 100 px wide image starts beyond the 100 px view, so nothing
        // overlaps and the result is null.
        assertNull(CropperView.makeCroppedBitmap(source, matrix, 0, false, 1f, false, Color.WHITE, 100, 100));
    }
}
