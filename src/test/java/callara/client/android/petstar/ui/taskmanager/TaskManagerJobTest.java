/*
 * Covers the professional's task manager. setUp publishes one help question as an ordinary user,
 * then registers a second account and appoints it as a professional directly on the server. The
 * first test follows the UI from the Me tab to going on duty, then confirms through
 * ProfessionalController that the question comes back as a task. The second test uses the
 * controller alone to give the question up. Both tests rely on helpId and pro being set in setUp.
 */
package callara.client.android.petstar.ui.taskmanager;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.LinkedList;

import replacement.server.ProfessionalEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * a professional reaches the task manager from the Me tab, goes on duty in a category and
 * gets that category's open questions as tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Id of the question published in setUp, compared later with the task list.
     */
    private long helpId;
    /**
     * The professional account that both tests act as.
     */
    private Account pro;

    @Before
    public void setUp() throws Exception {
        Account asker = rig.register("13900004601", "Tester601");
        AppTestRig.Result<IdBean> ask = new AppTestRig.Result<IdBean>();
        // Publishes through the controller with an empty image list; the callback fills ask, and
        // await blocks until it has.
        ExpertHelpController.getInstance().publicHelp(asker, 1, "Limping dog", "My dog limps after a walk.",
                new LinkedList<android.net.Uri>(), null, 0, 0, ask);
        helpId = ask.await().value.id;
        pro = rig.register("13900004602", "Tester602");
        // The appointment is written straight into the server's data with 2, "Vet" and "Dogs", not
        // through the app.
        ProfessionalEndpoints.of(rig.server).appoint(pro.getUid(), 2, "Vet", "Dogs");
    }

    @Test
    public void fromTheMeTabGoingOnDutyBringsTheCategorysQuestionsAsTasks() throws Exception {
        // the appointment shows from the next login on
        AppTestRig.Result<Boolean> login = new AppTestRig.Result<Boolean>();
        // Logs in from a visitor account with the professional's number; the call must report true
        // before MainActivity is built.
        UserController.getInstance().login(Account.newAccount(Account.VISTOR_UID), 1, "", "13900004602", "Secret1", "", 0, "86", "", login);
        assertTrue(login.await().value);
        // setup takes the activity through create, start, resume and making it visible in one go.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        AppTestRig.idleFor(100);
        // The Me tab's fragment is looked up by its tag "me" once the looper has run for 100 ms
        // after the tab click.
        final RecyclerView me = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("me").getView()
                .findViewById(R.id.recycle_view);
        // A one-element array lets the anonymous Check pass the found row back out to the test.
        final View[] row = new View[1];
        AppTestRig.until("the task manager row", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // the task manager row is on professionals' dashboards only, near its end
                me.scrollToPosition(me.getAdapter().getItemCount() - 1);
                // Scrolling to the last item on every poll makes the RecyclerView lay out the late
                // rows, since findViewById only sees attached children; isShown also needs every
                // parent to be visible.
                row[0] = me.findViewById(R.id.task_manager_layout);
                return row[0] != null && row[0].isShown();
            }
        });
        row[0].performClick();
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TaskManagerActivity.class.getName(), opened.getComponent().getClassName());

        // The task manager is built with the exact intent MainActivity started.
        TaskManagerActivity activity = Robolectric.buildActivity(TaskManagerActivity.class, opened).setup().get();
        final ViewGroup chips = (ViewGroup) activity.findViewById(R.id.simple_list_view);
        AppTestRig.until("the filter chips", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return chips.getChildCount() > 0;
            }
        });
        final View screen = activity.getWindow().getDecorView();
        // Before going on duty, the status reads as stopped.
        assertTrue(AppTestRig.shows(screen, activity.getString(R.string.order_status_stop)));
        // the daily task's name shows whole, broken only between words
        AppTestRig.until("the daily task", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(screen, "Accepted answers today");
            }
        });
        TextView taskName = (TextView) activity.findViewById(R.id.taskName);
        Layout lines = taskName.getLayout();
        // The last line has no ellipsis, so none of the name was cut off.
        assertEquals(0, lines.getEllipsisCount(lines.getLineCount() - 1));
        // Each later line must begin right after a space, so every wrap falls between words; a
        // break inside a word would put a letter there instead.
        for (int i = 1; i < lines.getLineCount(); i++) {
            assertEquals(' ', taskName.getText().charAt(lines.getLineStart(i) - 1));
        }

        // the chips show the categories by name; category 1 is chosen, then the order button is tapped
        assertTrue(AppTestRig.clickText(chips, "Dog health"));
        assertTrue(AppTestRig.clickText(screen, activity.getString(R.string.start_order)));
        final String open = activity.getString(R.string.order_status_open);
        AppTestRig.until("the open task", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(screen, open);
            }
        });
        // on duty, the button offers to stop and the chips are locked under the mask
        assertTrue(AppTestRig.shows(screen, activity.getString(R.string.stop_order)));
        View mask = activity.findViewById(R.id.maskview);
        assertTrue(mask.isShown());
        // the mask greys the chips as locked, and their words read through it as well as without it
        int veil = ((ColorDrawable) mask.getBackground()).getColor();
        assertTrue(Color.alpha(veil) > 0);
        for (String type : new String[]{"Dog health", "Cat health"}) {
            int words = AppTestRig.find(chips, type).getCurrentTextColor();
            double locked = ColorUtils.calculateContrast(ColorUtils.compositeColors(veil, words),
                    ColorUtils.compositeColors(veil, Color.WHITE));
            assertTrue(type + " under the mask: " + locked,
                    locked >= Math.min(4.5, ColorUtils.calculateContrast(words, Color.WHITE) * 0.9));
        }
        // "Go" at the foot opens the questions waiting for an answer (the screen ignores taps 0.5 s apart)
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The screen's go button must open ProssfessionalInvitedActivity.
        assertTrue(AppTestRig.clickText(screen, activity.getString(R.string.go_task)));
        assertEquals(ProssfessionalInvitedActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppTestRig.Result<GetTaskListBean> tasks = new AppTestRig.Result<GetTaskListBean>();
        // After the UI steps, the task list is read through the controller as the professional;
        // exactly one task must come back, the question from setUp.
        ProfessionalController.getInstance().getTaskList(pro, false, 1, 20, tasks);
        assertEquals(1, tasks.await().value.tasks.size());
        assertEquals(helpId, tasks.value.tasks.get(0).help.id);
    }

    @Test
    public void aGivenUpQuestionLeavesTheTaskList() throws Exception {
        AppTestRig.Result<Boolean> work = new AppTestRig.Result<Boolean>();
        // Goes on duty with "1" through the controller, skipping the screen; the call has to
        // report true before the give-up.
        ProfessionalController.getInstance().setWork(pro, "1", work);
        assertTrue(work.await().value);
        AppTestRig.Result<Boolean> giveUp = new AppTestRig.Result<Boolean>();
        // Giving up the only question must leave the list empty on the next fetch.
        ProfessionalController.getInstance().giveUp(pro, helpId, giveUp);
        assertTrue(giveUp.await().value);

        AppTestRig.Result<GetTaskListBean> tasks = new AppTestRig.Result<GetTaskListBean>();
        ProfessionalController.getInstance().getTaskList(pro, false, 1, 20, tasks);
        assertTrue(tasks.await().value.tasks.isEmpty());
    }
}
