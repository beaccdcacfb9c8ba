/*
 * Robolectric job tests for the mate screens against the rig's server. Posts are published through
 * AdoptMateController, usually for a pet added first, then MatePetActivity is launched and its
 * list or dialogs are checked. Screens opened from a list row are built from the intent the row
 * started. One test reads private fields by name through AppTestRig.fieldOf to wait for the area
 * picker's data. Another deletes a post through the controller while the list stays open.
 */
package callara.client.android.petstar.ui.services.mate;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.PetController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * a mating post for the user's pet shows in the mate list and opens its detail, where a
 * comment written on the screen shows; publishing needs a pet.
 */
@RunWith(RobolectricTestRunner.class)
public class MatePetJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void publishedMateShowsInTheList() throws Exception {
        Account account = rig.register("13900004401", "Tester401");
        AppTestRig.Result<Boolean> added = new AppTestRig.Result<Boolean>();
        PetController.getInstance().addPet(account, "Lucky", "", 1, 1, "2020-01-01", "2020-03-01", 0, added);
        // The pet must exist before its id is read from the logged-in account on the next line.
        added.await();
        // The account is new, so the only pet, at index 0, is the one just added.
        long petId = AccountManager.getInstance().getLoginAccount().getPets().get(0).id;
        AppTestRig.Result<ImageListBean> publish = new AppTestRig.Result<ImageListBean>();
        AdoptMateController.getInstance().publishMate(account, petId, new LinkedList<Uri>(),
                "Looking for a friendly partner", 0, 0, 0, "", publish);
        assertNotNull(publish.await().value);

        MatePetActivity activity = Robolectric.buildActivity(MatePetActivity.class).setup().get();
        // the breed and gender filters each say what they filter
        assertTrue(AppTestRig.shows(activity, "All breeds"));
        assertTrue(AppTestRig.shows(activity, "Any gender"));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        AppTestRig.until("the mate list", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // One post in the adapter and a laid-out row, so the row's views can be read.
                return ((CommonRcvAdapter) list.getAdapter()).getDataCount() == 1 && list.getChildCount() > 0;
            }
        });
        TextView content = (TextView) list.getChildAt(0).findViewById(R.id.content);
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.name);
        assertEquals("Looking for a friendly partner", content.getText().toString());
        // Only the start of the name text is checked against the pet's name.
        assertTrue(name.getText().toString().startsWith("Lucky"));

        list.getChildAt(0).performClick();
        Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
        MateDetailActivity detail = Robolectric.buildActivity(MateDetailActivity.class, open).setup().get();
        RecyclerView reviews = (RecyclerView) detail.findViewById(R.id.list_view);
        // Waiting for the post's text in the detail list ensures the detail has loaded before the
        // comment control is tapped.
        AppTestRig.untilListText(reviews, "Looking for a friendly partner");
        assertTrue(AppTestRig.clickText(reviews, detail.getString(R.string.pet_text_67)));
        ((EditText) detail.findViewById(R.id.message_edit)).setText("Is he vaccinated?");
        // typing takes a while: the bar ignores taps 0.5 s apart
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The done view sends the typed comment, which must then show in the same list.
        detail.findViewById(R.id.done_input_text).performClick();
        AppTestRig.untilListText(reviews, "Is he vaccinated?");
    }

    @Test
    public void anAreaPickedForMatesIsKeptForMatesOnlyNotForAdoptions() throws Exception {
        rig.register("13900004403", "Tester403");
        MatePetActivity mate = rig.launch(MatePetActivity.class, null);
        AppTestRig.click(mate, R.id.area_check);
        // The picker window is read from the activity's private field; its data list stays empty
        // until the provinces have loaded.
        final Object window = AppTestRig.fieldOf(mate, "mChoiceLocationWindow");
        AppTestRig.until("the provinces", new AppTestRig.Check() {
            @Override
            public boolean ok() throws Exception {
                return !((List<?>) AppTestRig.fieldOf(window, "mData")).isEmpty();
            }
        });
        // Clicking done without changing anything accepts the picker's current choice, which must
        // differ from the whole-country label.
        AppTestRig.latestPopup().getContentView().findViewById(R.id.done).performClick();
        String city = ((TextView) mate.findViewById(R.id.area_check)).getText().toString();
        assertNotEquals(mate.getString(R.string.all_over_the_country), city);

        // A fresh mate screen shows the same area, so the choice was stored; the adoption screen
        // shows something else, so the choice is stored apart from it.
        MatePetActivity again = rig.launch(MatePetActivity.class, null);
        assertEquals(city, ((TextView) again.findViewById(R.id.area_check)).getText().toString());
        AdoptPetActivity adopt = rig.launch(AdoptPetActivity.class, null);
        assertNotEquals(city, ((TextView) adopt.findViewById(R.id.area_check)).getText().toString());
    }

    @Test
    public void deletingTheTopMateKeepsTheOneBelowIt() throws Exception {
        Account account = rig.register("13900004404", "Tester404");
        long petId = rig.addPet("Lucky", 1, "2020-01-01").id;
        for (String text : new String[]{"First mate post", "Second mate post"}) {
            AppTestRig.Result<ImageListBean> publish = new AppTestRig.Result<ImageListBean>();
            AdoptMateController.getInstance().publishMate(account, petId, new LinkedList<Uri>(), text, 0, 0, 0, "", publish);
            assertNotNull(publish.await().value);
        }
        MatePetActivity activity = rig.launch(MatePetActivity.class, null);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        final CommonRcvAdapter adapter = (CommonRcvAdapter) list.getAdapter();
        AppTestRig.until("the mate list", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return adapter.getDataCount() == 2;
            }
        });
        // The top item and the text of the one below are captured before the delete, since the
        // adapter changes afterwards.
        MateInfoBean top = (MateInfoBean) adapter.getItem(0);
        String below = ((MateInfoBean) adapter.getItem(1)).mateInfo.content;

        AppTestRig.Result<Boolean> deleted = new AppTestRig.Result<Boolean>();
        // The delete goes through the controller, not the screen, so the open list must react to
        // it by itself within the 200 ms idle.
        AdoptMateController.getInstance().deleteMate(account, top.mateInfo.id, deleted);
        deleted.await();
        AppTestRig.idleFor(200);
        assertEquals(1, adapter.getDataCount());
        assertTrue(AppTestRig.shows(list, below));
        assertFalse(AppTestRig.shows(list, top.mateInfo.content));
    }

    @Test
    public void userWithoutPetIsOfferedToAddOneFirst() throws Exception {
        rig.register("13900004402", "Tester402");
        MatePetActivity activity = Robolectric.buildActivity(MatePetActivity.class).setup().get();
        // The user has no pet, so tapping the publish entry opens a dialog instead of a new
        // screen.
        AppTestRig.clickText(activity, "Find a mate");
        AppTestRig.idleFor(100);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text must be the pet_text_1122 string.
        assertEquals(activity.getString(R.string.pet_text_1122), dialog.getContentView().getText().toString());
    }
}
