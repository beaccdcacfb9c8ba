/*
 * Drives the reminder screens against the rig's server. Tests seed a notice by changing the
 * server's Pets.Notice object directly. They open PetNoticeListActivity or DisplayNoticeActivity
 * with the pet id and notice type in the intent, then follow started intents from the list into
 * the display or form screen. Actions go through AppTestRig clicks and dialog confirmation, and
 * results are read back from the server's notice state or the reloaded list. answerLate swaps a
 * server route for a delayed wrapper, so a test can make the pet detail arrive after the calendar.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.utils.TimeUtils;
import replacement.server.Answer;
import replacement.server.Call;
import replacement.server.Endpoint;
import replacement.server.Pets;
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pet-care reminders (PetNoticeListActivity, DisplayNoticeActivity, NoticeCommonActivity): the
 * month's reminders, closing one, putting one off, and a new one's date.
 */
@RunWith(RobolectricTestRunner.class)
public class PetNoticeJobTest {

    /**
     * Notice type of the bath reminder, used both for server lookups and for the
     * DisplayNoticeActivity extra.
     */
    private static final int BATH = 4;
    /**
     * Notice type of internal deworming, compared with the type the list passes on.
     */
    private static final int INTERNAL_DEWORMING = 2;

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Before
    public void setUp() throws Exception {
        // Only the signed-in account is needed here; each test adds its own pet.
        rig.register("notice@pets.example", "Carer");
    }

    @Test
    public void openReminderShowsThisMonthAndClosingItStopsIt() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        Pets.Notice bath = bathDueToday(pet);

        final PetNoticeListActivity list = rig.launch(PetNoticeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetNoticeListActivity.class).putExtra(PetNoticeListActivity.PET_ID, pet.id));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list_view);
        // The list labels a reminder by its due date as yyyy.MM.dd, so the same format finds its
        // row.
        String due = TimeUtils.timeFormat("yyyy.MM.dd", bath.nextTime);
        AppTestRig.untilListText(rows, due);

        assertTrue(AppTestRig.clickText(rows, due));
        Intent display = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(DisplayNoticeActivity.class.getName(), display.getComponent().getClassName());
        // The row passes the notice type on; 0 is returned only if the extra is missing.
        assertEquals(BATH, display.getIntExtra(DisplayNoticeActivity.NOTICE_TYPE, 0));

        final DisplayNoticeActivity notice = rig.launch(DisplayNoticeActivity.class, display);
        AppTestRig.untilLoaded(notice);
        // the reminder's card shows its date and the words of its actions
        AppTestRig.untilText(notice, "Turn off");
        assertTrue(AppTestRig.texts(notice).contains("Delay"));
        assertTrue(AppTestRig.texts(notice).contains("Skip"));
        // Turn off asks for confirmation, and only after it does the screen close.
        AppTestRig.clickText(notice, "Turn off");
        AppTestRig.confirmDialog();
        AppTestRig.until("the reminder screen to close", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return notice.isFinishing();
            }
        });
        // The server's notice is no longer on.
        assertFalse(Pets.of(rig.server).notice(pet.id, BATH).open);
    }

    @Test
    public void aReminderDueLaterCountsDownAndCanBePutOffByDays() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        // Changes the server's notice in place: on, last done a week ago, next due three days from
        // now.
        Pets.Notice bath = Pets.of(rig.server).notice(pet.id, BATH);
        bath.open = true;
        bath.lastTime = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        bath.nextTime = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;

        final DisplayNoticeActivity notice = rig.launch(DisplayNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DisplayNoticeActivity.class).putExtra(DisplayNoticeActivity.PET_ID, pet.id)
                        .putExtra(DisplayNoticeActivity.NOTICE_TYPE, BATH).putExtra(DisplayNoticeActivity.NEXT_TIME, bath.nextTime));
        // Three days ahead shows as a countdown of 3.
        AppTestRig.untilText(notice, "Days until Bath: 3");
        // The delay control opens a popup that offers "1 day(s)" among its choices.
        notice.findViewById(R.id.tv_delay_notice).performClick();
        assertTrue(AppTestRig.texts(AppTestRig.latestPopup().getContentView()).contains("1 day(s)"));
    }

    @Test
    public void aSkippedReminderLeavesTodayInTheList() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        Pets.Notice bath = bathDueToday(pet);

        PetNoticeListActivity list = rig.launch(PetNoticeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetNoticeListActivity.class).putExtra(PetNoticeListActivity.PET_ID, pet.id));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list_view);
        String due = TimeUtils.timeFormat("yyyy.MM.dd", bath.nextTime);
        AppTestRig.untilListText(rows, due);
        assertTrue(AppTestRig.clickText(rows, due));
        // The display screen is launched from the intent the list row started.
        DisplayNoticeActivity notice = rig.launch(DisplayNoticeActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        // the reminder's answer closes the shown dialog, so a tap waits until it has come
        AppTestRig.untilLoaded(notice);
        AppTestRig.clickText(notice, "Skip");
        AppTestRig.confirmDialog();

        // the list behind reloads: today has no reminder left
        AppTestRig.untilListText(rows, "No reminders on this day");
    }

    @Test
    public void aNewReminderAsksForItsNextDate() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        AppTestRig.Result<GetPetDetailBean> detail = new AppTestRig.Result<GetPetDetailBean>();
        // Fetches the pet's detail into the controller before the list opens; await() holds the
        // test until it arrives.
        PetController.getInstance().getPetDetail(rig.account(), true, pet.id, detail);
        detail.await();

        PetNoticeListActivity list = rig.launch(PetNoticeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetNoticeListActivity.class).putExtra(PetNoticeListActivity.PET_ID, pet.id));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list_view);
        // A reminder that is not on still has a row, and tapping it opens NoticeCommonActivity
        // rather than the display screen.
        AppTestRig.untilListText(rows, "Health check");
        assertTrue(AppTestRig.clickText(rows, "Health check"));
        Intent form = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeCommonActivity.class.getName(), form.getComponent().getClassName());

        NoticeCommonActivity common = rig.launch(NoticeCommonActivity.class, form);
        String ask = "Choose the next Health check date";
        // The form's prompt is built from the reminder's name.
        assertEquals(ask, ((TextView) common.findViewById(R.id.time_name)).getText().toString());
        // saving before a date is picked only asks for one
        AppTestRig.clickText(common, "Save");
        // Saving without a date repeats the prompt as a toast.
        assertEquals(ask, AppTestRig.toast());
        AppTestRig.idleFor(200);
        // After 200 ms idle, notice type 5 on the server is still off, so nothing was saved.
        assertFalse(Pets.of(rig.server).notice(pet.id, 5).open);
    }

    @Test
    public void dogDewormingReminderKeepsItsNameAndOpensWhenJustSet() throws Exception {
        PetBean pet = rig.addPet("Biscuit", 5, "2021-1-9");
        // the pet's detail answers after the calendar, every time
        final AtomicInteger details = answerLate("/pet/info", 1500);
        final PetNoticeListActivity list = rig.launch(PetNoticeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetNoticeListActivity.class).putExtra(PetNoticeListActivity.PET_ID, pet.id));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list_view);
        AppTestRig.untilListText(rows, "Internal deworming");

        assertTrue(AppTestRig.clickText(rows, "Internal deworming"));
        Intent form = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeCommonActivity.class.getName(), form.getComponent().getClassName());
        final NoticeCommonActivity common = rig.launch(NoticeCommonActivity.class, form);
        // The form shows this reminder's own description and name, not another type's.
        assertEquals("Keeps your pet free of worms", ((TextView) common.findViewById(R.id.solution)).getText().toString());
        assertEquals("Choose the next Internal deworming date", ((TextView) common.findViewById(R.id.time_name)).getText().toString());

        // today is picked and saved
        common.findViewById(R.id.time_layout).performClick();
        // Idles the main looper so the date popup is ready; its done button takes the preset date,
        // today.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        View done = AppTestRig.latestPopup().getContentView().findViewById(R.id.done);
        done.performClick();
        // Snapshot of the detail answers so far, so the wait below looks for a later one.
        final int answered = details.get();
        AppTestRig.clickText(common, "Save");
        AppTestRig.until("the form to close", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return common.isFinishing();
            }
        });
        // The server now has the reminder on.
        assertTrue(Pets.of(rig.server).notice(pet.id, INTERNAL_DEWORMING).open);

        // the list reloads; once the late detail is in, the reminder just set opens
        AppTestRig.until("the pet's detail", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return details.get() > answered;
            }
        });
        // the list shows the reminder on once the app has the detail
        AppTestRig.untilListText(rows, "On");
        // A further idle lets the list settle after the late detail before the tap.
        AppTestRig.idleFor(300);
        // With the reminder on, the same row opens DisplayNoticeActivity with INTERNAL_DEWORMING
        // instead of the form.
        assertTrue(AppTestRig.clickText(rows, "Internal deworming"));
        Intent display = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(DisplayNoticeActivity.class.getName(), display.getComponent().getClassName());
        assertEquals(INTERNAL_DEWORMING, display.getIntExtra(DisplayNoticeActivity.NOTICE_TYPE, 0));
        DisplayNoticeActivity notice = rig.launch(DisplayNoticeActivity.class, display);
        AppTestRig.untilText(notice, "Internal deworming");
    }

    /** Makes the server answer a path only after a delay; counts its answers. */
    @SuppressWarnings("unchecked")
    private AtomicInteger answerLate(String path, final long millis) throws Exception {
        // routes is private on ReplacementServer, so reflection reads it to get the current
        // endpoint for the path.
        Field routes = ReplacementServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        // The original endpoint is kept; the wrapper reuses its access setting and delegates each
        // call to it.
        final Endpoint real = ((Map<String, Endpoint>) routes.get(rig.server)).get(path);
        final AtomicInteger answers = new AtomicInteger();
        rig.server.route(path, new Endpoint(real.access) {
            @Override
            public Answer handle(Call call) throws Exception {
                // Sleeps on the thread handling the call before delegating, so every answer on
                // this path is late by millis.
                Thread.sleep(millis);
                Answer answer = real.handle(call);
                // The counter rises only after the real endpoint has returned; a thrown exception
                // leaves it unchanged.
                answers.incrementAndGet();
                return answer;
            }
        });
        return answers;
    }

    /** The pet's bath reminder, on and due now, with the pet's detail cached as its space leaves it. */
    private Pets.Notice bathDueToday(PetBean pet) throws Exception {
        // The server's notice object is changed in place, with no request made for it.
        Pets.Notice bath = Pets.of(rig.server).notice(pet.id, BATH);
        bath.open = true;
        bath.lastTime = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        // due now, not a minute on, which the last minute of a day would put on the next day
        bath.nextTime = System.currentTimeMillis();
        // the screen is opened from the pet's space, which has the pet's detail in the cache by then
        AppTestRig.Result<GetPetDetailBean> detail = new AppTestRig.Result<GetPetDetailBean>();
        PetController.getInstance().getPetDetail(rig.account(), true, pet.id, detail);
        detail.await();
        return bath;
    }
}
