/*
 * Walks the pet tools. The server-fed tool grid opens the age converter and the expense tally. The
 * converter turns a small dog's picked weight class and age into a person's age on a result
 * screen, and refuses a dog with no weight. An expense saved in the tally's form shows in its
 * details and in the chart's total. Each screen is started with rig.launch from the intent the
 * previous click recorded, and each picker popup is confirmed through its done button after a
 * short idle.
 */
package callara.client.android.petstar.ui.services.tools;

import android.content.Intent;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.TallyAddActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Pet tools (ToolsTypeActivity): the tool list from the server, the age converter and the tally book (its title button adds an expense). */
@RunWith(RobolectricTestRunner.class)
public class ToolsTypeJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Before
    public void setUp() throws Exception {
        // Every test runs signed in as the same tools account.
        rig.register("tools@pets.example", "Toolman");
    }

    @Test
    public void ageConverterIsOpenedFromTheToolsAndConvertsASmallDogsAge() throws Exception {
        ToolsTypeActivity tools = rig.launch(ToolsTypeActivity.class, null);
        RecyclerView grid = (RecyclerView) tools.findViewById(R.id.gridview);
        // The grid is filled from the server, so the test waits for the tool's label before
        // clicking it.
        AppTestRig.untilListText(grid, "Age converter");
        assertTrue(AppTestRig.clickText(grid, "Age converter"));
        Intent next = Shadows.shadowOf(tools).getNextStartedActivity();
        assertEquals(AgeConvertActivity.class.getName(), next.getComponent().getClassName());

        final AgeConvertActivity convert = rig.launch(AgeConvertActivity.class, next);
        View screen = convert.getWindow().getDecorView();
        assertTrue(AppTestRig.clickText(screen, "Dog"));
        // the picker opens on the first class, "Under 10kg"; the row then shows it
        assertTrue(AppTestRig.clickText(screen, "Weight"));
        // Idling lets the picker popup appear before latestPopup() is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppTestRig.latestPopup().getContentView().findViewById(R.id.done).performClick();
        AppTestRig.untilText(convert, "Under 10kg");
        assertTrue(AppTestRig.clickText(screen, "Age"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The age picker is confirmed on its initial value, as the weight picker was.
        AppTestRig.latestPopup().getContentView().findViewById(R.id.done).performClick();
        assertTrue(AppTestRig.clickText(screen, "Convert"));

        final Intent[] result = new Intent[1];
        // Convert starts the result screen asynchronously; each poll pops the next started intent
        // into result[0].
        AppTestRig.until("the result screen", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                result[0] = Shadows.shadowOf(convert).getNextStartedActivity();
                return result[0] != null;
            }
        });
        assertEquals(AgeConvertResultActivity.class.getName(), result[0].getComponent().getClassName());
        AgeConvertResultActivity shown = rig.launch(AgeConvertResultActivity.class, result[0]);
        // The result repeats the chosen weight class and phrases the answer as a person's age.
        assertTrue(((TextView) shown.findViewById(R.id.pet_info)).getText().toString().contains("Under 10kg"));
        assertTrue(((TextView) shown.findViewById(R.id.content)).getText().toString().startsWith("Like a person of "));
    }

    @Test
    public void expenseTallyOffersAddingAnExpense() throws Exception {
        ToolsTypeActivity tools = rig.launch(ToolsTypeActivity.class, null);
        RecyclerView grid = (RecyclerView) tools.findViewById(R.id.gridview);
        AppTestRig.untilListText(grid, "Expense tally");
        assertTrue(AppTestRig.clickText(grid, "Expense tally"));
        Intent next = Shadows.shadowOf(tools).getNextStartedActivity();
        assertEquals(TallyMainActivity.class.getName(), next.getComponent().getClassName());

        TallyMainActivity tally = rig.launch(TallyMainActivity.class, next);
        // Add expense opens the new-entry form directly.
        AppTestRig.clickText(tally, "Add expense");
        next = Shadows.shadowOf(tally).getNextStartedActivity();
        assertEquals(TallyAddActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dogWithoutAWeightIsNotConverted() throws Exception {
        // The converter is launched without an intent, and no weight is picked.
        AgeConvertActivity convert = rig.launch(AgeConvertActivity.class, null);
        AppTestRig.clickText(convert, "Dog");
        AppTestRig.clickText(convert, "Convert");
        AppTestRig.idleFor(300);
        // The expected toast text is read through PetStringUtil from R.string.pet_text_976.
        assertEquals(PetStringUtil.getString(R.string.pet_text_976), ShadowToast.getTextOfLatestToast());
        // No result screen means the conversion stopped at the weight check.
        assertNull(Shadows.shadowOf(convert).getNextStartedActivity());
    }
    @Test
    public void anExpenseAddedInTheTallyBookShowsInItsDetailsAndChartTotal() throws Exception {
        final TallyMainActivity book = rig.launch(TallyMainActivity.class, null);
        View screen = book.getWindow().getDecorView();
        // the title bar's right word opens the new-entry form
        assertTrue(AppTestRig.clickText(screen, book.getString(R.string.pet_text_1343)));
        Intent form = Shadows.shadowOf(book).getNextStartedActivity();
        final TallyAddActivity add = rig.launch(TallyAddActivity.class, form);
        ((EditText) add.findViewById(R.id.money_edit)).setText("120");
        ((EditText) add.findViewById(R.id.name_edit)).setText("Dog food");
        // The R.string.pet_text_1303 button saves the entry, and the form finishes once the save
        // completes.
        AppTestRig.clickText(add, add.getString(R.string.pet_text_1303));
        AppTestRig.until("the form to close", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return add.isFinishing();
            }
        });
        // The form's result is handed to the book by hand, because Robolectric does not pass it
        // between separately built activities.
        Shadows.shadowOf(book).receiveResult(form, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
        AppTestRig.untilText(book, "Dog food");

        // the chart tab holds the month's total; the details tab hides behind it
        assertTrue(AppTestRig.clickText(screen, "Chart"));
        // 120 with its currency sign is the month's total, built from the single entry.
        AppTestRig.untilText(book, "\u00a5 120");
        // The entry on the hidden details tab is no longer found on screen.
        assertNull(AppTestRig.find(screen, "Dog food"));
    }
}
