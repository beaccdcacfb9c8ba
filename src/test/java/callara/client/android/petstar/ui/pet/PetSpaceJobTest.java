package callara.client.android.petstar.ui.pet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

/** A pet's space (PetSpaceActivity): its timeline from the server, and adding a growth event. */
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
        RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        JobsERig.untilListText(list, "Check-up");

        // the owner adds an event through the add-record panel: "Bath", today
        JobsERig.untilListText(list, "Add a record");
        assertTrue(JobsERig.clickText(list, "Add a record"));
        assertTrue(space.findViewById(R.id.record_add_panel).isShown());
        assertTrue(JobsERig.clickText(space.getWindow().getDecorView(), "Event"));
        final View window = JobsERig.latestPopup().getContentView();
        JobsERig.until("the events in the event window", new JobsERig.Check() {
            @Override
            public boolean ok() {
                return JobsERig.find(window, "Bath") != null;
            }
        });
        assertTrue(JobsERig.clickText(window, "Bath"));
        assertTrue(JobsERig.clickText(window, "Done"));

        JobsERig.untilListText(list, "Bath");
        List<Pets.Record> records = Pets.of(rig.server).recordsOf(pet.id);
        assertEquals(2, records.size());
        assertEquals(5, records.get(0).eventId);
    }
}
