package callara.client.android.petstar.ui.pet;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsERig;
import replacement.server.Pets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J35: a pet's space (PetSpaceActivity): its timeline from the server, and adding a growth event. */
@RunWith(RobolectricTestRunner.class)
public class PetSpaceJobTest {

    private JobsERig rig;
    private long uid;

    @Before
    public void setUp() throws Exception {
        rig = new JobsERig().start();
        uid = rig.login("space@pets.example", "Keeper");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void timelineShowsRecordsAndANewEventIsAdded() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        Pets.of(rig.server).addRecord(pet.id, 4, System.currentTimeMillis() - 3600 * 1000L);

        final PetSpaceActivity space = rig.launch(PetSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetSpaceActivity.class)
                        .putExtra("petId", pet.id).putExtra("userId", uid));
        JobsERig.settle(3000);
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) space.findViewById(R.id.recycle_view);
        System.out.println("DEBUG items=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount() + " h=" + rv.getHeight() + " texts=" + JobsERig.texts(space) + " decor=" + space.getWindow().getDecorView().getHeight() + " finishing=" + space.isFinishing()+ " title=" + space.findViewById(R.id.titleBar).getHeight() + " vis=" + space.findViewById(R.id.titleBar).isShown() + " info=" + space.findViewById(R.id.info_view).getHeight() + " panel=" + space.findViewById(R.id.record_add_panel).getHeight() + " root=" + ((View) rv.getParent()).getHeight() + " rvlp=" + rv.getLayoutParams().height + " rvvis=" + rv.getVisibility());
        JobsERig.untilText(space, "Check-up");

        // the owner adds an event: "Bath", today
        final View[] window = new View[1];
        JobsERig.until("the event list in the event window", new JobsERig.Check() {
            @Override
            public boolean ok() {
                space.onAddRecord(2);
                PopupWindow popup = JobsERig.latestPopup();
                window[0] = popup.getContentView();
                if (JobsERig.find(window[0], "Bath") != null) {
                    return true;
                }
                popup.dismiss();
                return false;
            }
        });
        assertTrue(JobsERig.clickText(window[0], "Bath"));
        window[0].findViewById(R.id.ok).performClick();

        JobsERig.untilText(space, "Bath");
        List<Pets.Record> records = Pets.of(rig.server).recordsOf(pet.id);
        assertEquals(2, records.size());
        assertEquals(5, records.get(0).eventId);
    }
}
