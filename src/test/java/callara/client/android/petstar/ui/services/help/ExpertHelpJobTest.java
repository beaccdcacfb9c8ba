package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsC;
import callara.client.android.petstar.ui.JobsERig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * a user asks a question from the expert help screen: picks its type, writes it, publishes,
 * and lands on the question's detail, which shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertHelpJobTest {

    private final JobsFSupport support = new JobsFSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void askedQuestionShowsOnItsDetail() throws Exception {
        support.loginUser("13900004501");
        final ExpertHelpActivity help = Robolectric.buildActivity(ExpertHelpActivity.class).setup().get();
        // the head shows its entries and list tabs by their words
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsC.showsText(help.getWindow().getDecorView(), "My questions");
            }
        });
        assertTrue(JobsC.showsText(help.getWindow().getDecorView(), "Featured"));
        assertTrue(JobsERig.clickText(help.getWindow().getDecorView(), help.getString(R.string.publish_help)));
        final ExpertHelpPublishActivity ask = (ExpertHelpPublishActivity) next(help);

        ask.findViewById(R.id.type_click_view).performClick();
        Intent typeRequest = shadowOf(ask).getNextStartedActivity();
        final ExpertHelpTypeActivity types = Robolectric.buildActivity(ExpertHelpTypeActivity.class, typeRequest).setup().get();
        final ListView typeList = (ListView) types.findViewById(R.id.list_view);
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return typeList.getChildCount() > 0;
            }
        });
        typeList.performItemClick(typeList.getChildAt(0), 0, 0);
        shadowOf(ask).receiveResult(typeRequest, Activity.RESULT_OK, shadowOf(types).getResultIntent());

        ((EditText) ask.findViewById(R.id.title)).setText("Cat sneezes a lot");
        ((EditText) ask.findViewById(R.id.content)).setText("Since yesterday.");
        ask.findViewById(dravidor.client.android.R.id.rightTextView).performClick();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(ask).peekNextStartedActivity() != null;
            }
        });
        final Activity detail = next(ask);
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsC.showsText(detail.getWindow().getDecorView(), "Since yesterday.");
            }
        });
        assertTrue(JobsC.showsText(detail.getWindow().getDecorView(), "Cat sneezes a lot"));
    }

    @Test
    public void anOrdinaryUserAnswersAndSeesTheAnswerWithItsActions() throws Exception {
        Account asker = support.loginUser("13900004502");
        JobsFSupport.Result<IdBean> ask = new JobsFSupport.Result<IdBean>();
        ExpertHelpController.getInstance().publicHelp(asker, 1, "Dog drinks a lot", "Since the heat came.",
                new LinkedList<Uri>(), null, 0, 0, ask);
        long helpId = ask.await().value.id;
        Account vet = support.loginUser("13900004503");
        final Activity open = Robolectric.buildActivity(ExpertHelpDetailActivity.class,
                new Intent().putExtra("helpId", helpId)).setup().get();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsC.showsText(open.getWindow().getDecorView(), "Since the heat came.");
            }
        });
        // the professional detail is asked for with the question; a user who is no professional gets the bar
        JobsFSupport.idleFor(300);
        assertTrue(open.findViewById(R.id.input_bar).isShown());
        JobsFSupport.Result<ReviewHelpBean> answer = new JobsFSupport.Result<ReviewHelpBean>();
        ExpertHelpController.getInstance().reviewHelp(vet, helpId, "Give fresh water often.", answer);
        answer.await();

        final Activity detail = Robolectric.buildActivity(ExpertHelpDetailActivity.class,
                new Intent().putExtra("helpId", helpId)).setup().get();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsC.showsText(detail.getWindow().getDecorView(), "Give fresh water often.");
            }
        });
        // the answerer sees Delete on their own answer, and everyone sees Reply
        assertTrue(JobsC.showsText(detail.getWindow().getDecorView(), detail.getString(R.string.controls_help_reply)));
        assertTrue(JobsC.showsText(detail.getWindow().getDecorView(), detail.getString(R.string.pet_text_48)));
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
