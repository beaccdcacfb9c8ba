/*
 * Exercises the expert help screens against the rig's server. It covers asking a question through
 * the screens and seeing it on its detail, and an answer showing with its actions. It also covers
 * a fresh unanswered question showing its post time in search, a professional's specialty with
 * inline styled text, and a failed next page that leaves the first page shown. Setup questions go
 * straight through ExpertHelpController with an AppTestRig.Result whose await blocks until the
 * server answers. next() turns a recorded intent into a running activity, and activity results are
 * handed back with receiveResult.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.publicview.SearchEditView;
import replacement.server.ProfessionalEndpoints;
import replacement.server.Answer;
import replacement.server.Call;
import replacement.server.Endpoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * a user asks a question from the expert help screen: picks its type, writes it, publishes,
 * and lands on the question's detail, which shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertHelpJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void askedQuestionShowsOnItsDetail() throws Exception {
        // The question flow needs a signed-in user, and the pet added here is the one the detail
        // later shows under the question.
        rig.register("13900004501", "Tester501");
        rig.addPet("Mochi", 5, "2020-3-7");
        final ExpertHelpActivity help = Robolectric.buildActivity(ExpertHelpActivity.class).setup().get();
        // the head shows its entries and list tabs by their words
        AppTestRig.until("My questions", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(help, "My questions");
            }
        });
        assertTrue(AppTestRig.shows(help, "Featured"));
        AppTestRig.clickText(help, help.getString(R.string.publish_help));
        // The publish entry starts the ask screen through an intent, which next() builds into an
        // activity.
        final ExpertHelpPublishActivity ask = (ExpertHelpPublishActivity) next(help);

        ask.findViewById(R.id.type_click_view).performClick();
        Intent typeRequest = shadowOf(ask).getNextStartedActivity();
        // The type screen is built from the exact request intent, so its result can be matched to
        // that request below.
        final ExpertHelpTypeActivity types = Robolectric.buildActivity(ExpertHelpTypeActivity.class, typeRequest).setup().get();
        final ListView typeList = (ListView) types.findViewById(R.id.list_view);
        AppTestRig.until("the question types", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return typeList.getChildCount() > 0;
            }
        });
        typeList.performItemClick(typeList.getChildAt(0), 0, 0);
        // Robolectric does not pass results between separately built activities, so the type
        // screen's result intent is delivered to the ask screen by hand.
        shadowOf(ask).receiveResult(typeRequest, Activity.RESULT_OK, shadowOf(types).getResultIntent());

        ((EditText) ask.findViewById(R.id.title)).setText("Cat sneezes a lot");
        ((EditText) ask.findViewById(R.id.content)).setText("Since yesterday.");
        // The title bar's right text publishes; the detail opens only after the server answers,
        // hence the poll before next().
        ask.findViewById(dravidor.client.android.R.id.rightTextView).performClick();
        AppTestRig.until("the question detail opened", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return shadowOf(ask).peekNextStartedActivity() != null;
            }
        });
        final Activity detail = next(ask);
        AppTestRig.until("the asked question", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(detail, "Since yesterday.");
            }
        });
        assertTrue(AppTestRig.shows(detail, "Cat sneezes a lot"));
        // the asker's pet stands under the question
        assertTrue(AppTestRig.shows(detail, "Mochi"));
        // its breed tag leaves room for its age beside it
        String age = ((TextView) detail.findViewById(R.id.pet_age)).getText().toString();
        assertTrue(age.length() > 0);
        // Checks that the age text is among the texts AppTestRig collects from the window's whole
        // view tree, not merely set on its view.
        assertTrue(AppTestRig.texts(detail.getWindow().getDecorView(), true).contains(age));
    }

    @Test
    public void anOrdinaryUserAnswersAndSeesTheAnswerWithItsActions() throws Exception {
        Account asker = rig.register("13900004502", "Tester502");
        AppTestRig.Result<IdBean> ask = new AppTestRig.Result<IdBean>();
        // An empty Uri list sends no images; ask receives the new question's id, which is read on
        // the next line.
        ExpertHelpController.getInstance().publicHelp(asker, 1, "Dog drinks a lot", "Since the heat came.",
                new LinkedList<Uri>(), null, 0, 0, ask);
        long helpId = ask.await().value.id;
        // A second account, separate from the asker, later posts the answer.
        Account vet = rig.register("13900004503", "Tester503");
        final Activity open = Robolectric.buildActivity(ExpertHelpDetailActivity.class,
                new Intent().putExtra("helpId", helpId)).setup().get();
        AppTestRig.until("the question", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(open, "Since the heat came.");
            }
        });
        // the professional detail is asked for with the question; a user who is no professional gets the bar
        AppTestRig.idleFor(300);
        assertTrue(open.findViewById(R.id.input_bar).isShown());
        AppTestRig.Result<ReviewHelpBean> answer = new AppTestRig.Result<ReviewHelpBean>();
        // Posting through the controller bypasses the screen, so a freshly built detail activity
        // loads the question together with its answer.
        ExpertHelpController.getInstance().reviewHelp(vet, helpId, "Give fresh water often.", answer);
        answer.await();

        final Activity detail = Robolectric.buildActivity(ExpertHelpDetailActivity.class,
                new Intent().putExtra("helpId", helpId)).setup().get();
        AppTestRig.until("the vet's answer", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(detail, "Give fresh water often.");
            }
        });
        // the answerer sees Delete on their own answer, and everyone sees Reply
        assertTrue(AppTestRig.shows(detail, detail.getString(R.string.controls_help_reply)));
        assertTrue(AppTestRig.shows(detail, detail.getString(R.string.pet_text_48)));
    }

    @Test
    public void aSearchedQuestionWithoutAnswersShowsItsOwnTime() throws Exception {
        Account asker = rig.register("13900004504", "Tester504");
        AppTestRig.Result<IdBean> ask = new AppTestRig.Result<IdBean>();
        ExpertHelpController.getInstance().publicHelp(asker, 1, "Cat sneezes a lot", "Since yesterday.",
                new LinkedList<Uri>(), null, 0, 0, ask);
        ask.await();
        SearchExpertHelpActivity search = Robolectric.buildActivity(SearchExpertHelpActivity.class).setup().get();
        ((SearchEditView) search.findViewById(R.id.search_layout)).search("sneez");
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_listview);
        // R.string.right_now is the time label for something just posted; seeing it on the
        // unanswered result shows the row uses the question's own time.
        AppTestRig.untilListText(results, search.getString(R.string.right_now));
        assertTrue(AppTestRig.texts(results).contains("Tester504"));
    }

    @Test
    public void aProfessionalsSpaceShowsASpecialtyEndingInStyledText() throws Exception {
        rig.register("13900004506", "Tester506");
        // The vet is a user other than the registered viewer, and its uid is what the space screen
        // is opened with.
        long vet = rig.user("Tester507");
        // The specialty's text ends inside an inline-styled HTML span, so the screen must handle
        // markup at the end of the text.
        ProfessionalEndpoints.of(rig.server).appoint(vet, 2, "Vet", "Cats and <span style=\"color: rgb(255, 0, 0);\">dogs</span>");
        final Activity space = rig.launch(ProfessionalSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfessionalSpaceActivity.class).putExtra(ProfessionalSpaceActivity.UID, vet));
        AppTestRig.until("the specialty", space, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Matching only the plain leading words keeps the check independent of how the
                // styled part is rendered.
                return AppTestRig.shows(space, "Cats and");
            }
        });
        // the controller keeps the last detail it loaded for the process: the viewer's own goes back in
        AppTestRig.Result<ProfessionalBean> mine = new AppTestRig.Result<ProfessionalBean>();
        // Only completion is awaited; the loaded value is not checked.
        ProfessionalController.getInstance().getProfessionalDetail(rig.account(), false, rig.account().getUid(), mine);
        mine.await();
    }

    @Test
    public void aFailedNextPageKeepsTheQuestionsShown() throws Exception {
        Account asker = rig.register("13900004505", "Tester505");
        // 21 questions is one more than the 20 the first page holds, as the final assertion shows,
        // so a next page exists to be asked for.
        for (int i = 1; i <= 21; i++) {
            AppTestRig.Result<IdBean> ask = new AppTestRig.Result<IdBean>();
            ExpertHelpController.getInstance().publicHelp(asker, 1, "Question " + i, "Asked " + i,
                    new LinkedList<Uri>(), null, 0, 0, ask);
            ask.await();
        }
        final ExpertHelpActivity help = rig.launch(ExpertHelpActivity.class, null);
        // Waits for the Latest tab's label before clicking it.
        AppTestRig.untilText(help, "Latest");
        AppTestRig.clickText(help, "Latest");
        final RecyclerView list = (RecyclerView) help.findViewById(R.id.post_list_view);
        AppTestRig.until("the latest questions", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Question 21 is the newest, so its presence means the first page of the latest
                // list has loaded.
                return AppTestRig.texts(list).contains("Question 21");
            }
        });
        // the next page meets a server that is down for a moment
        final AtomicInteger asked = new AtomicInteger();
        // Rerouting only after the first page arrived makes just the follow-up request fail; the
        // counter proves it was sent.
        rig.server.route("/help/allList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                asked.incrementAndGet();
                return Answer.error(Answer.SERVER_EXCEPTION, "Server busy");
            }
        });
        // Scrolling to the last item asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestRig.until("the next page asked for", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return asked.get() > 0;
            }
        });
        // Gives the error time to reach the list before the count is read.
        AppTestRig.idleFor(1000);
        // Still 20 items: the failure neither cleared the first page nor added rows.
        assertEquals(20, ((CommonRcvAdapter<?>) list.getAdapter()).getDataCount());
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
