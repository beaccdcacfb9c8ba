/*
 * Exercises the Me tab inside MainActivity and the favourites screen against the rig's server.
 * Each test registers the user in setUp, seeds server state such as purse values or a collected
 * post, launches the screen and polls with AppTestRig.until before asserting. The favourites tests
 * step through edit mode by clicking resource strings. They check the edit bar's look by sampling
 * drawn pixels through pixel and hasColour, and confirm a deletion both on the server and on
 * screen.
 */
package callara.client.android.petstar.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.MyFavoritesActivity;
import callara.client.android.petstar.ui.sign.SignActivity;
import replacement.server.CircleEndpoints;
import replacement.server.Social;
import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Me tab of MainActivity (MeMainFragment) shows the user-center dashboard and opens my
 * favourites; MyFavoritesActivity lists a collected post and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeMainJobTest {

    /**
     * Collect type handed to Social.collect; both favourite tests use it, so the seeded post is
     * what MyFavoritesActivity lists.
     */
    private static final int COLLECT_MOMENT_POST = 7;

    @Rule
    public final AppTestRig rig = new AppTestRig();

    private long me;

    @Before
    public void setUp() throws Exception {
        me = rig.register("metab@pets.example", "Maximilian Fairweather").getUid();
    }

    @Test
    public void meTabShowsDashboardAndOpensFavorites() throws Exception {
        // The server's purse object is changed in place before launch, so the dashboard reads 37
        // coins and 12 diamonds. Distinct values catch the two fields being swapped.
        Wallet.Purse purse = Wallet.of(rig.server).purse(me);
        purse.coin = 37;
        purse.diamond = 12;
        final MainActivity main = rig.launch(MainActivity.class, null);
        main.findViewById(R.id.main_tab_me).performClick();
        AppTestRig.until("the dashboard", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Before the Me tab's views exist, gold is null and the check returns false rather
                // than throwing.
                TextView gold = (TextView) main.findViewById(R.id.gold);
                TextView diamond = (TextView) main.findViewById(R.id.diamond);
                return gold != null && "37".equals(gold.getText().toString())
                        && "12".equals(diamond.getText().toString())
                        && AppTestRig.texts(main).contains("Maximilian Fairweather");
            }
        });
        assertEquals(MainActivity.TAB_ME, main.getCurrentTab());
        // a long name leaves the level badge whole beside it
        View level = main.findViewById(R.id.level);
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect is true only when some of the badge is on screen, and equal widths
        // mean none of it is clipped. A 60 px badge cut to 40 px fails the second assertion.
        assertTrue(level.getWidth() > 0 && level.getGlobalVisibleRect(shown));
        assertEquals(level.getWidth(), shown.width());

        // the header's daily check-in says what it opens
        AppTestRig.clickText(main, "Daily check-in");
        // getNextStartedActivity also removes the intent it returns, so the favourites click below
        // is checked against its own intent.
        assertEquals(SignActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The label is read from resources, so the click follows whatever text controls_favorites
        // holds.
        AppTestRig.clickText(main, main.getString(R.string.controls_favorites));
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MyFavoritesActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void favoriteIsListedAndDeleted() throws Exception {
        // rig.user creates a second user who authors the post, so the collector and the author
        // differ.
        long other = rig.user("Post Author");
        long postId = CircleEndpoints.addPost(rig.server, other, 0, 0, "Morning walk by the river").id;
        Social.of(rig.server).collect(me, COLLECT_MOMENT_POST, postId);
        final MyFavoritesActivity favorites = rig.launch(MyFavoritesActivity.class, null);
        AppTestRig.until("the collected post", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(favorites).contains("Morning walk by the river");
            }
        });
        // the row names the post's author
        assertTrue(AppTestRig.texts(favorites).contains("Post Author"));
        assertFalse(AppTestRig.texts(favorites).contains("Tab Owner"));

        // select all and delete show only once Edit is tapped; then the server forgets the favourite
        View root = favorites.getWindow().getDecorView();
        assertFalse(AppTestRig.texts(favorites).contains(favorites.getString(R.string.pet_text_644)));
        // In both favourite tests pet_text_550 is tapped as Edit and pet_text_644 as select all.
        assertTrue(AppTestRig.clickText(root, favorites.getString(R.string.pet_text_550)));
        // nothing chosen: Delete is grey and the select-all box an empty ring; once all are
        // chosen, Delete is brand blue and the box shows its tick (white on blue)
        final View delete = favorites.findViewById(R.id.delete);
        View box = favorites.findViewById(R.id.all_check_view);
        // Waits until the delete view is shown and laid out, since the pixel reads below need a
        // non-zero width.
        AppTestRig.until("the edit bar", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return delete.isShown() && delete.getWidth() > 0;
            }
        });
        // Sampled at half the width and a fifth of the height; on a 300 by 100 view that is pixel
        // (150, 20).
        assertEquals(0xFFDDDDDD, pixel(delete, 0.5f, 0.2f));
        // hasColour scans the whole box, so a single blue pixel before select all would fail this.
        assertFalse(hasColour(box, 0xFF3F8EE8));
        assertTrue(AppTestRig.clickText(root, favorites.getString(R.string.pet_text_644)));
        assertEquals(0xFF3F8EE8, pixel(delete, 0.5f, 0.2f));
        assertTrue(hasColour(box, 0xFF3F8EE8) && hasColour(box, 0xFFFFFFFF));
        assertTrue(AppTestRig.clickText(root, favorites.getString(R.string.controls_delete)));
        // Both conditions are polled: the server's collect list for this user must be empty and
        // the post text gone from the screen.
        AppTestRig.until("the deletion", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return Social.of(rig.server).collectsOf(me).isEmpty()
                        && !AppTestRig.texts(favorites).contains("Morning walk by the river");
            }
        });
        // After the last favourite is removed, the pet_text_730 string is shown and the toolbar is
        // gone.
        assertTrue(AppTestRig.texts(favorites).contains(favorites.getString(R.string.pet_text_730)));
        assertEquals(View.GONE, favorites.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void listCanBeRefreshedAfterADelete() throws Exception {
        long postId = CircleEndpoints.addPost(rig.server, rig.user("Post Author"), 0, 0, "Morning walk by the river").id;
        Social.of(rig.server).collect(me, COLLECT_MOMENT_POST, postId);
        final MyFavoritesActivity favorites = rig.launch(MyFavoritesActivity.class, null);
        // untilText waits for the post text in place of the explicit Check used in the previous
        // test.
        AppTestRig.untilText(favorites, "Morning walk by the river");
        View root = favorites.getWindow().getDecorView();
        assertTrue(AppTestRig.clickText(root, favorites.getString(R.string.pet_text_550)));
        // Selects all and then deletes, with no colour checks in between.
        assertTrue(AppTestRig.clickText(root, favorites.getString(R.string.pet_text_644)));
        assertTrue(AppTestRig.clickText(root, favorites.getString(R.string.controls_delete)));
        AppTestRig.until("the deletion", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return !AppTestRig.texts(favorites).contains("Morning walk by the river");
            }
        });
        // leaving edit mode by deleting turns pull-to-refresh back on
        assertTrue(favorites.findViewById(R.id.pull_to_refresh).isEnabled());
    }

    private static int pixel(View view, float x, float y) {
        // Returns the ARGB pixel of the view's drawing at fractions of its size, truncated to int.
        // Fractions must stay below 1: x = 1 asks getPixel for the column just past the bitmap's
        // edge.
        return AppTestRig.drawn(view).getPixel((int) (view.getWidth() * x), (int) (view.getHeight() * y));
    }

    private static boolean hasColour(View view, int colour) {
        // Compares exact ARGB values over every pixel and stops at the first match; returns false
        // for a view that draws nothing in that colour.
        android.graphics.Bitmap seen = AppTestRig.drawn(view);
        for (int x = 0; x < seen.getWidth(); x++) {
            for (int y = 0; y < seen.getHeight(); y++) {
                if (seen.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}
