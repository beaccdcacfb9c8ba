/*
 * Checks a pet's space screen end to end against the rig's server. The test seeds a pet and a
 * record, then launches PetSpaceActivity with only the pet and user ids. It waits on the timeline
 * RecyclerView for server data to be bound. It then walks the add-record flow from the panel
 * through the event popup and checks both the timeline and the server's record list. Timeline
 * dates are painted rather than held in TextViews, so drawnTexts records what the list draws on a
 * canvas. A second test opens the share panel from the title bar without a user bean in the
 * intent.
 */
package callara.client.android.petstar.ui.pet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.widget.FrescoImageView;
import replacement.server.Pets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A pet's space (PetSpaceActivity): its timeline from the server, and adding a growth event. */
@RunWith(RobolectricTestRunner.class)
public class PetSpaceJobTest {

    /**
     * A fresh rig for each test method, holding the app environment and the server.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Uid of the registered owner, passed as the userId extra.
     */
    private long uid;

    @Before
    public void setUp() throws Exception {
        uid = rig.register("space@pets.example", "Keeper").getUid();
    }

    @Test
    public void timelineShowsRecordsAndANewEventIsAdded() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        // Seeds one record an hour in the past so the timeline has an entry before the new one is
        // added; the server is expected to hold two records at the end.
        Pets.of(rig.server).addRecord(pet.id, 4, System.currentTimeMillis() - 3600 * 1000L);
        // the main screen fetches my info at every start; my pet stays mine
        AppTestRig.Result<UserInfoBean> info = new AppTestRig.Result<UserInfoBean>();
        // Refreshes the account's info before launch; await() holds the test until the callback
        // has run, so the account state is settled.
        UserController.getInstance().getMyUserInfo(rig.account(), false, info);
        info.await();

        final PetSpaceActivity space = rig.launch(PetSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetSpaceActivity.class)
                        .putExtra("petId", pet.id).putExtra("userId", uid));
        final RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        // The seeded record appearing as "Check-up" shows that the server's timeline has loaded.
        AppTestRig.untilListText(list, "Check-up");

        // the owner adds an event through the add-record panel: "Bath", today
        AppTestRig.untilListText(list, "Add a record");
        // clickText reports whether it found and clicked the text, so a missing entry fails here
        // rather than at a later step.
        assertTrue(AppTestRig.clickText(list, "Add a record"));
        assertTrue(space.findViewById(R.id.record_add_panel).isShown());
        AppTestRig.clickText(space, "Event");
        // The event chooser is a PopupWindow, and the event names are searched in its content
        // view.
        final View window = AppTestRig.latestPopup().getContentView();
        AppTestRig.until("the events in the event window", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.find(window, "Bath") != null;
            }
        });
        // each event shows its picture and its whole name in the five-column grid
        for (final String name : new String[] {"Vaccination", "Teeth brushing", "External deworming"}) {
            final TextView label = AppTestRig.find(window, name);
            AppTestRig.until(name + " with its picture", new AppTestRig.Check() {
                @Override
                public boolean ok() {
                    // The icon is a sibling of the label under the same parent; hasImage turns
                    // true once Fresco has set its picture.
                    return ((FrescoImageView) ((View) label.getParent()).findViewById(R.id.icon)).getHierarchy().hasImage();
                }
            });
            Layout layout = label.getLayout();
            // An ellipsis count of 0 on the last line means no characters were cut, so the whole
            // name fits.
            assertEquals(name, 0, layout.getEllipsisCount(layout.getLineCount() - 1));
        }
        // Bath is chosen, then Done closes the popup and sends the new record.
        assertTrue(AppTestRig.clickText(window, "Bath"));
        assertTrue(AppTestRig.clickText(window, "Done"));

        AppTestRig.untilListText(list, "Bath");
        // today's first record carries the "Today" date in the timeline's date column
        AppTestRig.until("the Today date", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return drawnTexts(list).contains("Today");
            }
        });
        List<Pets.Record> records = Pets.of(rig.server).recordsOf(pet.id);
        // The seeded record plus the new one; the record at index 0 is expected to carry event id
        // 5.
        assertEquals(2, records.size());
        assertEquals(5, records.get(0).eventId);
    }

    @Test
    public void shareOpensWithoutAPassedUser() throws Exception {
        // a pet card in a chat opens the space with the ids only, no user bean
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        final PetSpaceActivity space = rig.launch(PetSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetSpaceActivity.class)
                        .putExtra("petId", pet.id).putExtra("userId", uid));
        // The pet's name appearing shows that the space loaded from ids alone.
        AppTestRig.untilListText((RecyclerView) space.findViewById(R.id.recycle_view), "Mochi");
        ((TitleBar) space.findViewById(R.id.titleBar)).getRightView().performClick();
        // The right title-bar view opens the share panel, whose fragment is looked up by the
        // "actionShare" tag.
        AppTestRig.until("the share panel", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return space.getSupportFragmentManager().findFragmentByTag("actionShare") != null;
            }
        });
    }

    /** The texts a view draws straight on its canvas (the timeline draws its dates so). */
    private static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<String>();
        // Math.max(1, …) keeps the bitmap at least 1×1, because createBitmap rejects zero sizes
        // before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // A Canvas subclass records each string passed to this drawText overload, then still draws
        // it so the rest of the view's drawing runs normally.
        view.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }
}
