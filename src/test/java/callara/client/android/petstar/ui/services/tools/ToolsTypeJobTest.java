package callara.client.android.petstar.ui.services.tools;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.petstar.ui.services.tools.tally.TallyAddActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J40: pet tools (ToolsTypeActivity): the tool list from the server, then the age converter; the
 * expense tally's title button adds an expense.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTypeJobTest {

    private JobsERig rig;

    @Before
    public void setUp() throws Exception {
        rig = new JobsERig().start();
        rig.login("tools@pets.example", "Toolman");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void ageConverterIsOpenedFromTheToolsAndConvertsASmallDogsAge() throws Exception {
        ToolsTypeActivity tools = rig.launch(ToolsTypeActivity.class, null);
        RecyclerView grid = (RecyclerView) tools.findViewById(R.id.gridview);
        JobsERig.untilListText(grid, "Age converter");
        assertTrue(JobsERig.clickText(grid, "Age converter"));
        Intent next = Shadows.shadowOf(tools).getNextStartedActivity();
        assertEquals(AgeConvertActivity.class.getName(), next.getComponent().getClassName());

        final AgeConvertActivity convert = rig.launch(AgeConvertActivity.class, next);
        convert.findViewById(R.id.dog).performClick();
        // the picker opens on the first class, "Under 10kg"
        convert.findViewById(R.id.dog_weight_layout).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        JobsERig.latestPopup().getContentView().findViewById(R.id.done).performClick();
        convert.findViewById(R.id.dog_age_layout).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        JobsERig.latestPopup().getContentView().findViewById(R.id.done).performClick();
        convert.findViewById(R.id.done).performClick();

        final Intent[] result = new Intent[1];
        JobsERig.until("the result screen", new JobsERig.Check() {
            @Override
            public boolean ok() {
                result[0] = Shadows.shadowOf(convert).getNextStartedActivity();
                return result[0] != null;
            }
        });
        assertEquals(AgeConvertResultActivity.class.getName(), result[0].getComponent().getClassName());
        AgeConvertResultActivity shown = rig.launch(AgeConvertResultActivity.class, result[0]);
        assertTrue(((TextView) shown.findViewById(R.id.pet_info)).getText().toString().contains("Under 10kg"));
        assertTrue(((TextView) shown.findViewById(R.id.content)).getText().toString().startsWith("Like a person of "));
    }

    @Test
    public void expenseTallyOffersAddingAnExpense() throws Exception {
        ToolsTypeActivity tools = rig.launch(ToolsTypeActivity.class, null);
        RecyclerView grid = (RecyclerView) tools.findViewById(R.id.gridview);
        JobsERig.untilListText(grid, "Expense tally");
        assertTrue(JobsERig.clickText(grid, "Expense tally"));
        Intent next = Shadows.shadowOf(tools).getNextStartedActivity();
        assertEquals(TallyMainActivity.class.getName(), next.getComponent().getClassName());

        TallyMainActivity tally = rig.launch(TallyMainActivity.class, next);
        assertTrue(JobsERig.clickText(tally.getWindow().getDecorView(), "Add expense"));
        next = Shadows.shadowOf(tally).getNextStartedActivity();
        assertEquals(TallyAddActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dogWithoutAWeightIsNotConverted() throws Exception {
        AgeConvertActivity convert = rig.launch(AgeConvertActivity.class, null);
        convert.findViewById(R.id.dog).performClick();
        convert.findViewById(R.id.done).performClick();
        JobsERig.settle(300);
        assertEquals(PetStringUtil.getString(R.string.pet_text_976), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(convert).getNextStartedActivity());
    }
}
