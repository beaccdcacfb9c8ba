/*
 * Exercises the sticker-pack screens against a replacement server wallet that setUp fills with 25
 * coins. setUp opens the centre and waits until its rows are laid out. Each test then either opens
 * a pack's detail page and downloads it, taps a priced pack that costs more than 25 coins, or buys
 * two packs through FaceController and reorders them by dragging. Rows are found by the shown name
 * text among the children currently attached to each list, so only laid-out rows can be found.
 */
package callara.client.android.petstar.ui.face;

import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import replacement.server.Wallet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A sticker pack opened from the centre is downloaded to the phone (through FileDownloader's
 * service, bound as on a phone) and listed in the manage screen; a pack beyond the user's coins
 * is not bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FaceCenterJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    private Account account;
    private FaceCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        // Registering signs this account in, and its uid selects the purse to fund.
        account = rig.register("13900005401", "Tester401");
        Wallet wallet = Wallet.of(rig.server);
        // The coin write holds the wallet's monitor, so it does not interleave with other code
        // that synchronizes on the same wallet.
        synchronized (wallet) {
            wallet.purse(account.getUid()).coin = 25;
        }
        activity = Robolectric.buildActivity(FaceCenterActivity.class).setup().get();
        // "Hamster party" is the priced pack the tests compare against, so the centre counts as
        // loaded once its button exists.
        AppTestRig.until("the Hamster party pack", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return packButton("Hamster party") != null;
            }
        });
    }

    @Test
    public void aPackOpenedFromTheCentreDownloadsAndShowsInTheManageList() throws Exception {
        ((View) packButton("Puppy moods").getParent()).performClick();
        final FaceDetailActivity detail = Robolectric.buildActivity(FaceDetailActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        AppTestRig.until("the pack page with Download", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(detail.findViewById(R.id.face_name), "Puppy moods")
                        && shown(detail, R.id.download_button, "Download");
            }
        });
        // the pack's stickers fill their cells
        final View sticker = detail.findViewById(R.id.face_grid_preview);
        AppTestRig.until("a sticker drawn", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return sticker != null && sticker.getWidth() > 0;
            }
        });
        // Integer arithmetic: with a 400 px parent the sticker must be at least 300 px wide.
        assertTrue(sticker.getWidth() >= ((View) sticker.getParent()).getWidth() * 3 / 4);
        AppTestRig.clickText(detail, "Download");
        // the downloader hands its progress to the screen in timed batches: the clock runs on;
        // at 100% the button offers to use the pack
        AppTestRig.until("the pack downloaded", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return shown(detail, R.id.download_button, "Use");
            }
        });
        // back in the centre, the pack's button reads Downloaded, greyed but readable, unlike a price to tap
        AppTestRig.until("Downloaded in the centre", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The detail screen and the centre both stay alive, so the centre is polled until
                // it shows the new state, not reopened.
                return "Downloaded".equals(((TextView) packButton("Puppy moods")).getText().toString());
            }
        });
        TextView downloaded = (TextView) packButton("Puppy moods");
        TextView price = (TextView) packButton("Hamster party");
        // The downloaded pack is disabled and the priced pack stays enabled, yet both texts need
        // at least 4.5:1 contrast against the page background and must differ in colour.
        assertTrue(!downloaded.isEnabled() && price.isEnabled());
        int page = activity.getResources().getColor(R.color.bg_color);
        assertTrue(ColorUtils.calculateContrast(downloaded.getCurrentTextColor(), page) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(price.getCurrentTextColor(), page) >= 4.5);
        assertTrue(downloaded.getCurrentTextColor() != price.getCurrentTextColor());

        activity.findViewById(R.id.rightTextView).performClick();
        final FaceManageActivity manage = Robolectric.buildActivity(FaceManageActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        AppTestRig.until("the pack in my stickers", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(manage.findViewById(R.id.face_sort_list), "Puppy moods");
            }
        });
        // under the list, the way to the packs bought
        AppTestRig.clickText(manage, "My purchases");
        // Only the started intent is checked; the purchases screen is not launched.
        assertEquals(FaceBuyListActivity.class.getName(), Shadows.shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void packBeyondTheCoinsIsNotBought() throws Exception {
        // A click on the priced button itself goes straight to the purchase confirmation.
        packButton("Hamster party").performClick();
        confirm();
        AppTestRig.until("a toast", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        // The purse still holding 25 shows that the refused purchase took no coins.
        assertEquals(25, Wallet.of(rig.server).purse(account.getUid()).coin);
    }

    @Test
    public void aPackDraggedUpGoesAboveTheOneOverIt() throws Exception {
        // Packs 1 and 2 are bought through the controller directly, waiting on each result before
        // the next, so the manage list starts with exactly these two.
        for (long id = 1; id <= 2; id++) {
            FaceBean face = new FaceBean();
            face.id = id;
            AppTestRig.Result<Boolean> bought = new AppTestRig.Result<Boolean>();
            FaceController.getInstance().buyFace(account, face, bought);
            bought.await();
        }
        FaceManageActivity manage = Robolectric.buildActivity(FaceManageActivity.class).setup().get();
        final ListView list = (ListView) manage.findViewById(R.id.face_sort_list);
        AppTestRig.until("the two packs", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return names(list).equals(Arrays.asList("Kitten days", "Puppy moods"));
            }
        });
        // The title's right-hand text enters sort mode, and the loop waits for the drag handles to
        // be shown.
        manage.findViewById(R.id.rightTextView).performClick();
        AppTestRig.until("the sort handles", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return row(list, "Puppy moods").findViewById(R.id.sort_button).isShown();
            }
        });
        // the lower pack is dragged by its handle up onto the upper one and let go
        View handle = row(list, "Puppy moods").findViewById(R.id.sort_button);
        int[] at = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // The handle's window position minus the list's gives its position inside the list; adding
        // half its size aims at its centre. For example, a handle at window y 900 in a list at y
        // 200, with height 60, gives from = 730.
        float x = at[0] - listAt[0] + handle.getWidth() / 2;
        float from = at[1] - listAt[1] + handle.getHeight() / 2;
        View upper = row(list, "Kitten days");
        // getTop is already relative to the list, so the centre of the upper row is the drop
        // target in the same coordinates as from.
        float to = upper.getTop() + upper.getHeight() / 2;
        // Down, move and up are sent to the list with rising event times (0, 10, 20 ms), all at
        // the same x, so the gesture is a vertical drag from the handle onto the upper row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, to, 0));
        AppTestRig.until("the new order", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return names(list).equals(Arrays.asList("Puppy moods", "Kitten days"));
            }
        });
    }

    /**
     * Names are collected in child order, which is the on-screen order, skipping rows whose name
     * view is hidden.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.face_name);
            if (name instanceof TextView && name.isShown()) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the whole row whose name matches, so callers can reach the handle or the row bounds;
     * returns null when no attached row matches.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.face_name);
            if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void confirm() throws Exception {
        AppTestRig.confirmDialog();
    }

    private static boolean shown(FaceDetailActivity detail, int id, String text) {
        View view = detail.findViewById(id);
        return view != null && view.isShown() && text.equals(((TextView) view).getText().toString());
    }

    /**
     * Returns the pack's action button, not the row, so its text and enabled state can be checked.
     */
    private View packButton(String name) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.face_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.face_name);
            if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.face_button);
            }
        }
        return null;
    }
}
