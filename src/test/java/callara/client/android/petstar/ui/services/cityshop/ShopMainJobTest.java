/*
 * Robolectric job tests for the local shop screens, reading shops and reviews from the rig's
 * server. The shownNames helper builds ShopMainActivity from a given intent and stores it in the
 * shown field. It waits until the list holds the expected number of shops and has laid out a row,
 * checks the first row against the first item, and returns all shop names. Tests that read shown
 * must call it first. Other tests move between screens by taking the next started intent and
 * building or launching the target activity from it.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.publicview.SearchEditView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** the local shops list is filled from the server's directory; a category card narrows it. */
@RunWith(RobolectricTestRunner.class)
public class ShopMainJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Null until shownNames runs; after that it holds the latest screen that helper built.
     */
    private ShopMainActivity shown;

    @Test
    public void shopListIsFilledFromTheServer() throws Exception {
        // With an empty intent no category applies, so all six directory shops are expected.
        List<String> names = shownNames(new Intent(), 6);
        assertTrue(names.contains("Happy Paws Shop"));
        assertTrue(names.contains("Cosy Kennel Hotel"));
        // the filter bar names the whole directory
        assertEquals(shown.getString(R.string.controls_shop_all_types),
                ((TextView) shown.findViewById(R.id.classify_filter)).getText().toString());
        // the title bar's switch shows the view it opens: the map's pin, then the word List
        TextView mode = (TextView) shown.findViewById(R.id.rightTextView);
        mode.performClick();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.near_map).getVisibility());
        // Index 2 of getCompoundDrawables is the right-hand drawable, and the shadow tells which
        // resource it was made from.
        assertEquals(R.drawable.selector_ic_list, Shadows.shadowOf(mode.getCompoundDrawables()[2]).getCreatedFromResId());
        AppTestRig.idleFor(700);
        mode.performClick();
        assertEquals(View.GONE, shown.findViewById(R.id.near_map).getVisibility());
        assertEquals(R.drawable.selector_ic_location, Shadows.shadowOf(mode.getCompoundDrawables()[2]).getCreatedFromResId());

        // a row opens the shop's page, which shows its name, address and phone rows
        RecyclerView list = (RecyclerView) shown.findViewById(R.id.recycler_view);
        assertTrue(AppTestRig.clickText(list, "Happy Paws Shop"));
        // The row's click only records an intent; the next line builds it into a live page.
        Intent open = Shadows.shadowOf(shown).getNextStartedActivity();
        final ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, open).setup().get();
        AppTestRig.until("the shop's page", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(detail, "Happy Paws Shop");
            }
        });
        assertTrue(AppTestRig.shows(detail, detail.getString(R.string.controls_shop_address)));
        assertTrue(AppTestRig.shows(detail, detail.getString(R.string.mobile)));
    }

    @Test
    public void categoryCardShowsOnlyThatCategory() throws Exception {
        // as RaiseAdapter's hospital card opens it
        Intent intent = new Intent().putExtra("categoryId", 1L).putExtra("categoryName", "Pet hospitals");
        List<String> names = shownNames(intent, 2);
        assertTrue(names.contains("Riverside Animal Hospital"));
        assertTrue(names.contains("Green Park Vet Clinic"));
        assertEquals("Pet hospitals", ((TextView) shown.findViewById(R.id.classify_filter)).getText().toString());
    }

    @Test
    public void mapCategoryCanBePickedBeforeTheMapMoves() throws Exception {
        shownNames(new Intent(), 6);
        // The filter button checked below belongs to the map view, so the map is opened first and
        // given time to appear.
        shown.findViewById(R.id.rightTextView).performClick();
        AppTestRig.idleFor(700);
        TextView filter = (TextView) shown.findViewById(R.id.filter_btn);
        filter.performClick();
        // The chip list is looked up inside filter_layout because the shop list itself also
        // carries the recycler_view id.
        RecyclerView chips = (RecyclerView) shown.findViewById(R.id.filter_layout).findViewById(R.id.recycler_view);
        AppTestRig.untilListText(chips, "Pet shops");
        assertTrue(AppTestRig.clickText(chips, "Pet shops"));
        AppTestRig.idleFor(300);
        assertEquals("Pet shops", filter.getText().toString());
    }

    @Test
    public void aSearchWithNoMatchClearsTheLastResults() throws Exception {
        final SearchShopActivity search = rig.launch(SearchShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchShopActivity.class));
        SearchEditView box = (SearchEditView) search.findViewById(R.id.search_layout);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_listview);
        box.search("Happy");
        AppTestRig.untilListText(results, "Happy Paws Shop");
        // A second search that matches nothing must empty the list, not leave the first search's
        // rows.
        box.search("Nothing like this");
        AppTestRig.untilText(search, "No shops found");
        assertFalse(AppTestRig.shows(results, "Happy Paws Shop"));
    }

    @Test
    public void deletingTheTopReviewKeepsTheOneBelowIt() throws Exception {
        Account account = rig.register("13900006501", "Tester651");
        for (String text : new String[]{"First shop review", "Second shop review"}) {
            AppTestRig.Result<IdBean> publish = new AppTestRig.Result<IdBean>();
            // Both reviews go to business 3, the same id the shop page is opened with below, so
            // the second one published is the newest.
            CityServiceController.getInstance().publishReview(account, 3, text, new LinkedList<Uri>(), publish);
            assertNotNull(publish.await().value);
        }
        ShopDetailActivity detail = rig.launch(ShopDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("businessId", 3L));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.listview);
        // Waiting for the first review ensures the list has loaded before the second one is
        // clicked.
        AppTestRig.untilListText(list, "First shop review");
        // the user opens the newest review, their own, and deletes it
        assertTrue(AppTestRig.clickText(list, "Second shop review"));
        final ShopReviewDetailActivity review = rig.launch(ShopReviewDetailActivity.class, AppTestRig.nextIntent(detail));
        // The review page's right title-bar view opens the dialog whose Delete entry is clicked
        // next.
        AppTestRig.click(review, R.id.rightTextView);
        assertTrue(AppTestRig.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        AppTestRig.until("the review deleted", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return review.isFinishing();
            }
        });
        AppTestRig.idleFor(200);
        // The shop page stays open throughout, so its list must drop the deleted review by itself,
        // leaving exactly one item.
        assertEquals(1, ((CommonRcvAdapter) list.getAdapter()).getDataCount());
        assertTrue(AppTestRig.shows(list, "First shop review"));
        assertFalse(AppTestRig.shows(list, "Second shop review"));
    }

    @SuppressWarnings("unchecked")
    private List<String> shownNames(Intent intent, final int count) throws Exception {
        // setup runs create, start and resume on a fresh activity for each call.
        final ShopMainActivity activity = Robolectric.buildActivity(ShopMainActivity.class, intent).setup().get();
        shown = activity;
        AppTestRig.until("the shop list", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
                // The adapter can hold its data before any row is laid out, so both the count and
                // a child view are required.
                return list != null && ((CommonRcvAdapter) list.getAdapter()).getDataCount() == count
                        && list.getChildCount() > 0;
            }
        });
        AppTestRig.idleFor(200);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(count, ((CommonRcvAdapter) list.getAdapter()).getDataCount());
        // the first row on screen shows the first place of the answer
        List<BusinessInfoBean> data = ((CommonRcvAdapter<BusinessInfoBean>) list.getAdapter()).getData();
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.name);
        // The first child must show the first item's name, so rows are bound in the order the
        // server returned.
        assertEquals(data.get(0).name, first.getText().toString());
        List<String> names = new ArrayList<String>();
        for (BusinessInfoBean shop : data) {
            names.add(shop.name);
        }
        return names;
    }
}
