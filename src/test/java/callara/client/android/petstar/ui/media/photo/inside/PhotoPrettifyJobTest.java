/*
 * Runs PhotoPrettifyActivity on one picked photo written to the cache dir. It checks the bubble
 * list, the photo's placement in its crop frame, the size of a placed bubble's text, and the file
 * returned by Next. The photo has distinct left and right edge colours, so sampling the drawn
 * image view shows whether its whole width sits inside the frame. State is read through the
 * activity's views, two private StickerView fields fetched with AppTestRig.fieldOf, and the result
 * Robolectric records. sticker finds the placed sticker in the view tree.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.AppStateRule;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.entity.Media;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.petstar.ui.media.publicview.PhotoCropFrame;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The prettify screen opened with a picked photo lists the bundled bubbles, places one with its
 * text readable, renders the photo
 * (without GL filters) and returns the rendered file when "next" is pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPrettifyJobTest {

    @Rule
    public final AppStateRule appState = new AppStateRule();

    @Test
    public void bubblesListedAndNextReturnsTheRenderedPhoto() throws Exception {
        // unpacked at the first start of this version, as the launcher does
        ResourceController.getInstance().unZipAssetsRes();
        // This one file serves as both Media paths and the cropped URI handed to the screen.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // a wide photo, red with a blue left edge and a green right edge
        BufferedImage wide = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 500; y++) {
                // x below 80 is blue, x from 720 on is green and the rest is red; for example x =
                // 79 is blue, x = 80 red and x = 720 green.
                wide.setRGB(x, y, x < 80 ? 0x0000FF : x >= 720 ? 0x00FF00 : 0xFF0000);
            }
        }
        ImageIO.write(wide, "jpg", photo);
        GalleryFragment.ChoiceMedia picked = new GalleryFragment.ChoiceMedia(new Media(photo.getPath(), photo.getPath(), "camera", 1L));
        // Setting croppedUri to the written file means the screen edits the photo exactly as
        // painted above.
        picked.croppedUri = Uri.fromFile(photo).toString();
        LinkedList<GalleryFragment.ChoiceMedia> datas = new LinkedList<GalleryFragment.ChoiceMedia>();
        datas.add(picked);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPrettifyActivity.class)
                .putExtra("datas", datas).putExtra("isSingleMode", false).putExtra("maxPickerCount", 9).putExtra("launchType", 2);
        final PhotoPrettifyActivity activity = Robolectric.buildActivity(PhotoPrettifyActivity.class, intent).setup().get();
        // Half a second of idle time lets the screen settle before the input bar is checked.
        AppTestRig.idleFor(500);

        // the sticker text input stays away until a sticker's text is edited
        assertFalse(activity.findViewById(R.id.inputbar).isShown());
        AppTestRig.clickText(activity, "Bubbles");
        final RecyclerView bubbles = (RecyclerView) activity.findViewById(R.id.bubbles_recycler_view);
        AppTestRig.until("the bubbles", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Three items match the bubbles bundled in the assets unpacked at the top.
                return bubbles.getAdapter().getItemCount() == 3;
            }
        });

        // with the crop frame up, the editor shows the whole photo in it, as it is saved: its
        // left and right edges at the frame's sides
        final View shown = activity.findViewById(R.id.imageView);
        final PhotoCropFrame frame = (PhotoCropFrame) activity.findViewById(R.id.crop_frame);
        AppTestRig.until("the photo in its frame", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Until the frame reports a content size and the image view has been laid out, the
                // check returns false instead of sampling.
                if (frame.getContentSize() == null || shown.getWidth() == 0) {
                    return false;
                }
                Bitmap seen = AppTestRig.drawn(shown);
                // The frame's content is centred, so its left column is half the spare width. A
                // 1080 px frame holding 1000 px puts left at 40 and right at 1039.
                int left = (frame.getWidth() - frame.getContentSize()[0]) / 2;
                int right = left + frame.getContentSize()[0] - 1;
                // Samples two pixels inside each side at mid-height, so the edge stripes are
                // tested rather than a blended border pixel.
                int leftEdge = seen.getPixel(left + 2, frame.getHeight() / 2);
                int rightEdge = seen.getPixel(right - 2, frame.getHeight() / 2);
                // opaque (faded in), blue at the left and green at the right
                return Color.alpha(leftEdge) == 255 && Color.blue(leftEdge) > 180 && Color.red(leftEdge) < 80
                        && Color.alpha(rightEdge) == 255 && Color.green(rightEdge) > 180 && Color.red(rightEdge) < 80;
            }
        });

        // a bubble placed on the photo: its "Tap to add text" is drawn at a readable size
        AppTestRig.idleFor(100);
        // The holder at adapter position 1 must already be bound; otherwise
        // findViewHolderForAdapterPosition returns null and this line throws.
        bubbles.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTestRig.until("the bubble on the photo", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return sticker(activity.getWindow().getDecorView()) != null;
            }
        });
        AppTestRig.idleFor(500);
        // The sticker is looked up again after the idle, so its state is read once placement has
        // had time to settle.
        StickerView bubble = sticker(activity.getWindow().getDecorView());
        AppTestRig.drawn(bubble);
        float[] matrix = new float[9];
        ((Matrix) AppTestRig.fieldOf(bubble, "mMatrix")).getValues(matrix);
        // Multiplies the text size by the matrix's x-axis scale, the hypot of MSCALE_X and
        // MSKEW_Y, which holds at any rotation. For example, 30 px text scaled by 0.8 is drawn at
        // 24 px.
        float shownPx = ((Paint) AppTestRig.fieldOf(bubble, "mTextPaint")).getTextSize() * (float) Math.hypot(matrix[0], matrix[3]);
        assertEquals("Tap to add text", bubble.getText());
        // Dividing by scaledDensity turns pixels into sp; 24 px at a scaledDensity of 2 is 12 sp,
        // just enough to pass.
        assertTrue(shownPx / activity.getResources().getDisplayMetrics().scaledDensity >= 12);

        AppTestRig.clickText(activity, "Next");
        AppTestRig.until("the result", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return activity.isFinishing();
            }
        });
        // The wait ends once the activity is finishing; the result code and intent are read only
        // after that.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // The list comes back under the same datas key it was sent in.
        List<GalleryFragment.ChoiceMedia> result = (List<GalleryFragment.ChoiceMedia>) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("datas");
        assertEquals(1, result.size());
        assertTrue(new File(Uri.parse(result.get(0).croppedUri).getPath()).length() > 0);
        // the saved photo is the frame's picture
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(result.get(0).croppedUri).getPath());
        // Width and height are compared with the frame's content size, not with the 800 by 500
        // photo.
        assertEquals(frame.getContentSize()[0], saved.getWidth());
        assertEquals(frame.getContentSize()[1], saved.getHeight());
    }

    /**
     * Searches depth-first for the first StickerView, or returns null while none has been added.
     */
    private static StickerView sticker(View view) {
        if (view instanceof StickerView) {
            return (StickerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StickerView found = sticker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
