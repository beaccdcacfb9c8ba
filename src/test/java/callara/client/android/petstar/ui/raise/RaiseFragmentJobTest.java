package callara.client.android.petstar.ui.raise;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import callara.client.android.petstar.R;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.events.MakeToolsSuccessEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleDetailActivity;
import callara.client.android.petstar.ui.raise.tools.RaiseToolsActivity;
import callara.client.android.petstar.ui.services.tools.AgeConvertActivity;
import replacement.server.JobsEEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J38: the Raise tab lists an article the server holds; its detail takes a comment and shows it; the
 * tools the user chose show on the tab and open.
 */
@RunWith(RobolectricTestRunner.class)
public class RaiseFragmentJobTest {

    private JobsERig rig;

    @Before
    public void setUp() throws Exception {
        rig = new JobsERig().start();
        rig.login("raise@pets.example", "Raiser");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void raiseTabShowsAnArticleAndItsDetailKeepsAComment() throws Exception {
        JobsEEndpoints.Article article = JobsEEndpoints.content(rig.server).addArticle(JobsEEndpoints.CATEGORY_ARTICLE,
                "Brushing a dog's teeth", "<p>Twice a week</p>", 0);
        article.tagName = "Care";

        MainActivity main = rig.launch(MainActivity.class, null);
        main.findViewById(R.id.main_tab_raise).performClick();
        JobsERig.settle(100);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("raise").getView()
                .findViewById(R.id.recycle_view);
        JobsERig.untilListText(list, "Brushing a dog's teeth");
        assertTrue(JobsERig.clickText(list, "Brushing a dog's teeth"));
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RaiseArticleDetailActivity.class.getName(), opened.getComponent().getClassName());

        RaiseArticleDetailActivity detail = rig.launch(RaiseArticleDetailActivity.class, opened);
        assertTrue(JobsERig.clickText(detail.getWindow().getDecorView(), "Write a comment…"));
        // the input bar takes one tap each half second
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ((EditText) detail.findViewById(R.id.message_edit)).setText("Mine hates the brush");
        assertTrue(JobsERig.clickText(detail.findViewById(R.id.input_bar), "Send"));
        JobsERig.untilListText((RecyclerView) detail.findViewById(R.id.recycle_view), "Mine hates the brush");
        assertEquals(1, article.reviews.size());
    }

    @Test
    public void chosenToolsShowOnTheRaiseTabAndOpen() throws Exception {
        MainActivity main = rig.launch(MainActivity.class, null);
        main.findViewById(R.id.main_tab_raise).performClick();
        JobsERig.settle(100);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("raise").getView()
                .findViewById(R.id.recycle_view);
        // the tools screen posts the user's choice once it is saved
        ArrayList<KnowledgeBean> chosen = new ArrayList<KnowledgeBean>();
        chosen.add(tool(1, "Age converter", "youchong://tool/ageConvert"));
        chosen.add(tool(4, "Expense tally", "youchong://tool/tallyBook"));
        EventBusUtil.getInstance().getCommonEventBus().post(new MakeToolsSuccessEvent(chosen));
        JobsERig.untilListText(list, "Expense tally");
        assertTrue(JobsERig.clickText(list, "Age converter"));
        assertEquals(AgeConvertActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the card's own More, in the row of its title
        assertTrue(JobsERig.clickText((View) JobsERig.find(list, "Tools").getParent(), "More"));
        assertEquals(RaiseToolsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static KnowledgeBean tool(long id, String name, String command) {
        KnowledgeBean bean = new KnowledgeBean();
        bean.id = id;
        bean.name = name;
        bean.redirectUrl = command;
        bean.type = 2;
        return bean;
    }
}
