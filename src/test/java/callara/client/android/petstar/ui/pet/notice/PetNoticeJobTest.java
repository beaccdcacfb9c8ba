package callara.client.android.petstar.ui.pet.notice;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.utils.TimeUtils;
import replacement.server.Pets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pet-care reminders (PetNoticeListActivity, DisplayNoticeActivity, NoticeCommonActivity): the
 * month's reminders, closing one, putting one off, and a new one's date.
 */
@RunWith(RobolectricTestRunner.class)
public class PetNoticeJobTest {

    private static final int BATH = 4;

    private JobsERig rig;

    @Before
    public void setUp() throws Exception {
        rig = new JobsERig().start();
        rig.login("notice@pets.example", "Carer");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void openReminderShowsThisMonthAndClosingItStopsIt() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        Pets.Notice bath = Pets.of(rig.server).notice(pet.id, BATH);
        bath.open = true;
        bath.lastTime = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        bath.nextTime = System.currentTimeMillis() + 60 * 1000L;

        // the screen is opened from the pet's space, which has the pet's detail in the cache by then
        JobsERig.Result<GetPetDetailBean> detail = new JobsERig.Result<GetPetDetailBean>();
        PetController.getInstance().getPetDetail(rig.account(), true, pet.id, detail);
        detail.await();

        final PetNoticeListActivity list = rig.launch(PetNoticeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetNoticeListActivity.class).putExtra(PetNoticeListActivity.PET_ID, pet.id));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list_view);
        String due = TimeUtils.timeFormat("yyyy.MM.dd", bath.nextTime);
        JobsERig.untilListText(rows, due);

        assertTrue(JobsERig.clickText(rows, due));
        Intent display = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(DisplayNoticeActivity.class.getName(), display.getComponent().getClassName());
        assertEquals(BATH, display.getIntExtra(DisplayNoticeActivity.NOTICE_TYPE, 0));

        final DisplayNoticeActivity notice = rig.launch(DisplayNoticeActivity.class, display);
        JobsERig.settle(300);
        // the reminder's card shows its date and the words of its actions
        JobsERig.untilText(notice, "Turn off");
        assertTrue(JobsERig.texts(notice).contains("Delay"));
        assertTrue(JobsERig.texts(notice).contains("Skip"));
        assertTrue(JobsERig.clickText(notice.getWindow().getDecorView(), "Turn off"));
        JobsERig.confirmDialog();
        JobsERig.until("the reminder screen to close", new JobsERig.Check() {
            @Override
            public boolean ok() {
                return notice.isFinishing();
            }
        });
        assertFalse(Pets.of(rig.server).notice(pet.id, BATH).open);
    }

    @Test
    public void aReminderDueLaterCountsDownAndCanBePutOffByDays() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        Pets.Notice bath = Pets.of(rig.server).notice(pet.id, BATH);
        bath.open = true;
        bath.lastTime = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        bath.nextTime = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;

        final DisplayNoticeActivity notice = rig.launch(DisplayNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DisplayNoticeActivity.class).putExtra(DisplayNoticeActivity.PET_ID, pet.id)
                        .putExtra(DisplayNoticeActivity.NOTICE_TYPE, BATH).putExtra(DisplayNoticeActivity.NEXT_TIME, bath.nextTime));
        JobsERig.untilText(notice, "Days until Bath: 3");
        notice.findViewById(R.id.tv_delay_notice).performClick();
        assertTrue(JobsERig.texts(JobsERig.latestPopup().getContentView()).contains("1 day(s)"));
    }

    @Test
    public void aNewReminderAsksForItsNextDate() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        JobsERig.Result<GetPetDetailBean> detail = new JobsERig.Result<GetPetDetailBean>();
        PetController.getInstance().getPetDetail(rig.account(), true, pet.id, detail);
        detail.await();

        PetNoticeListActivity list = rig.launch(PetNoticeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetNoticeListActivity.class).putExtra(PetNoticeListActivity.PET_ID, pet.id));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list_view);
        JobsERig.untilListText(rows, "Health check");
        assertTrue(JobsERig.clickText(rows, "Health check"));
        Intent form = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeCommonActivity.class.getName(), form.getComponent().getClassName());

        NoticeCommonActivity common = rig.launch(NoticeCommonActivity.class, form);
        String ask = "Choose the next Health check date";
        assertEquals(ask, ((TextView) common.findViewById(R.id.time_name)).getText().toString());
        // saving before a date is picked only asks for one
        assertTrue(JobsERig.clickText(common.getWindow().getDecorView(), "Save"));
        JobsERig.settle(200);
        assertEquals(ask, ShadowToast.getTextOfLatestToast());
        assertFalse(Pets.of(rig.server).notice(pet.id, 5).open);
    }
}
