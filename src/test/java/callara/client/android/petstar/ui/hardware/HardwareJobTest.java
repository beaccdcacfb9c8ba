/*
 * Drives the hardware screen under Robolectric against the rig's server and checks what it shows.
 * The first test builds the activity directly and polls until the adapter holds its rows. It then
 * idles the main looper in 100 ms steps until the first product's icon has loaded and draws the
 * expected disc colour at its centre. The second test registers a user, launches through the rig,
 * waits for a row's text and clicks it, expecting the web page screen to be the next one started.
 */
package callara.client.android.petstar.ui.hardware;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The smart hardware screen lists the server's products. */
@RunWith(RobolectricTestRunner.class)
public class HardwareJobTest {

    /** The server draws the first product's icon as a disc of this colour. */
    private static final int FIRST_ICON_COLOUR = 0x4A90D9;

    /**
     * A fresh rig for each test; the tests reach the server and the account through it.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void productListIsFilledFromTheServer() throws Exception {
        // setup() runs create, start and resume, so the view tree exists before it is searched.
        HardwareActivity activity = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // The list is filled only after the server answers, which does not happen on the test
        // thread, so the count is polled rather than read once.
        AppTestRig.until("the products", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // the head item plus one row a product
                return list.getAdapter().getItemCount() == 4;
            }
        });
        // With one head item, a count of 4 means three products came from the server.
        assertEquals(4, list.getAdapter().getItemCount());

        // the first product's icon comes down and shows: its disc fills the middle
        final View icon = list.getChildAt(1).findViewById(R.id.icon);
        // Child 1 is the first product row because child 0 is the head item; the icon view is
        // taken once, before the wait, so every poll reads that same view.
        AppTestRig.until("the first product's icon", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Each poll moves the main looper's clock on by 100 ms, so the posted work of
                // loading and laying out the image can run before the pixel is read.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return middle(icon) == FIRST_ICON_COLOUR;
            }
        });
    }

    @Test
    public void aSmartDeviceRowOpensItsProduct() throws Exception {
        rig.register("feeder@pets.example", "Feeder");
        HardwareActivity activity = rig.launch(HardwareActivity.class, null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        AppTestRig.untilListText(list, "Smart feeder");
        // the feeder's app is not on the phone, so its page opens
        AppTestRig.clickText(activity, "Smart feeder");
        assertEquals(PublicWebViewActivity.class.getName(), AppTestRig.nextScreen(activity));
    }

    /** The colour at the middle of a view as drawn now (without alpha). */
    private static int middle(View view) {
        // A view that has not been measured has no pixel to read; returning 0 keeps the poll going
        // instead of drawing a zero-size bitmap.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return 0;
        }
        // Masking drops the alpha byte so the result compares with the 24-bit constant; for
        // example, a pixel of 0xFF123456 becomes 0x123456.
        return AppTestRig.drawn(view).getPixel(view.getWidth() / 2, view.getHeight() / 2) & 0xFFFFFF;
    }
}
