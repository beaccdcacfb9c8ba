/*
 * Follows a share's picture from ShareDetailActivity into ShowImagesActivity and through its save
 * menu, then reads the saved file back through the content resolver. The test puts a single-colour
 * JPEG on the rig's file server, posts a share naming it with imageShare, and launches the detail.
 * The full-screen activity is then built by hand from the intent the detail recorded. find locates
 * the dialog entry by its text. differs compares regions of the saved image with the original
 * colour to show the watermark is drawn only at the left.
 */
package callara.client.android.petstar.ui.media.photo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import replacement.server.Feed;
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A share's picture, tapped in the share's detail, opens full-screen and is saved to the
 * phone's gallery with the author's watermark through the long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowImagesJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void aSharesPictureOpensFullScreenAndIsSavedWithTheWatermark() throws Exception {
        // Every pixel is 0x204080, so differs can measure any pixel's distance from that one
        // colour.
        BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                picture.setRGB(x, y, 0x204080);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        // The bytes are stored under shares/dog.jpg, which the share's image URL below names under
        // HOST_FILES.
        rig.server.files().put("shares/dog.jpg", jpeg.toByteArray());
        Feed.Entry share = imageShare(rig.user("Author"), ReplacementServer.HOST_FILES + "/files/shares/dog.jpg");
        // The share belongs to a separately created user, so the name that shows in the watermark
        // is the author's, not the viewer's.
        rig.register("viewer@pictures.example", "Viewer");

        final ShareDetailActivity detail = rig.launch(ShareDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShareDetailActivity.class).putExtra("shareId", share.id));
        AppTestRig.until("share picture", detail, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                View image = detail.findViewById(R.id.simple_grid_child_1);
                return image != null && image.isShown();
            }
        });
        // performClick only records the start intent; the full-screen activity is built from it by
        // hand below.
        detail.findViewById(R.id.simple_grid_child_1).performClick();
        Intent next = AppTestRig.nextIntent(detail);
        assertEquals(ShowImagesActivity.class.getName(), next.getComponent().getClassName());

        // setup takes the activity through create, start and resume with the very intent the
        // detail produced, including its URIS extra.
        final ShowImagesActivity show = Robolectric.buildActivity(ShowImagesActivity.class, next).setup().get();
        AppTestRig.until("picture full-screen", show, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                ImageView image = (ImageView) show.findViewById(R.id.subsamplingScaleImageView);
                // The picture counts as shown only once a drawable is set and the progress bar has
                // gone.
                return image != null && image.getDrawable() != null && !show.findViewById(R.id.progressbar).isShown();
            }
        });
        // the picture fills the screen's width
        assertEquals(show.findViewById(R.id.viewPager).getWidth(), show.findViewById(R.id.subsamplingScaleImageView).getWidth());
        // a long press on the picture offers "save to local"
        show.onUserPhotoLongClick(Uri.parse(next.getStringArrayExtra(ShowImagesActivity.URIS)[0]));
        // The menu entry is matched by its resource text, so the search follows whatever
        // save_to_local holds.
        final String save = RuntimeEnvironment.getApplication().getString(R.string.save_to_local);
        AppTestRig.until("the save menu", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                Dialog menu = ShadowDialog.getLatestDialog();
                return menu != null && menu.isShowing() && find(menu.getWindow().getDecorView(), save) != null;
            }
        });
        // The toast count is taken before the click, so the wait below passes only on a toast
        // shown after it.
        final int toasts = ShadowToast.shownToastCount();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), save).performClick();
        AppTestRig.until("saved toast", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        // the toast names the picture's place in the gallery
        String toast = ShadowToast.getTextOfLatestToast();
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(Uri.parse("content://media" + toast.substring(toast.indexOf('/'))));
        BufferedImage saved = ImageIO.read(in);
        in.close();
        // "@Author" is drawn on the left; the picture elsewhere is as it was
        assertEquals(640, saved.getWidth());
        // The left quarter, x 0 to 159, must hold at least one pixel off the original colour; the
        // toast text serves as the failure message.
        assertTrue(toast, differs(saved, 0, 0, 160, 480));
        // The right half, x 320 to 639, must stay within the tolerance everywhere.
        assertTrue(!differs(saved, 320, 0, 640, 480));
    }

    /**
     * Builds the JSON body that Feed.add stores for a share with one image; size and imageSize
     * match the 640 by 480 picture.
     */
    private Feed.Entry imageShare(long uid, String url) {
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("image", url);
        image.addProperty("size", "640,480");
        images.add(image);
        JsonObject body = new JsonObject();
        body.addProperty("type", 1);
        body.add("imageUrls", images);
        body.addProperty("content", "A dog");
        body.addProperty("url", "");
        body.addProperty("attachment", "");
        body.addProperty("imageSize", "640,480");
        body.addProperty("openType", 0);
        body.addProperty("redirectUrl", "");
        return Feed.of(rig.server).add(Feed.TYPE_SHARE, uid, 0, 0, 0, body);
    }

    /** Whether some pixel in the area is far from the picture's one colour. */
    private static boolean differs(BufferedImage image, int x0, int y0, int x1, int y1) {
        // Sums the absolute differences of the red, green and blue channels from 0x20, 0x40 and
        // 0x80 over the half-open ranges. The original colour scores 0 and white scores 223 + 191
        // + 127 = 541.
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                int rgb = image.getRGB(x, y);
                int d = Math.abs((rgb >> 16 & 0xFF) - 0x20) + Math.abs((rgb >> 8 & 0xFF) - 0x40) + Math.abs((rgb & 0xFF) - 0x80);
                // A sum over 60 counts as changed, which leaves room for the small shifts JPEG
                // compression brings to a flat colour.
                if (d > 60) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given string exactly, and
     * returns null when none matches.
     */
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
