/*
 * Drives the Raise tab of MainActivity and the screens it opens under Robolectric, against the
 * server held by the rig. Each test first seeds server content or account data, launches the
 * screen, waits for a piece of list text, then clicks and checks which activity the recorded
 * Intent names. Opened screens are not followed by themselves: the test launches each detail again
 * with rig.launch from the captured Intent. raiseList holds the tab-switching steps that the later
 * tests share with the first one.
 */
package callara.client.android.petstar.ui.raise;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import callara.client.android.library.controller.PetController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleDetailActivity;
import callara.client.android.petstar.ui.raise.decoration.KnowledgeTitleDecoration;
import callara.client.android.petstar.ui.raise.grow.knowledge.KnowledgeTipsCard;
import callara.client.android.petstar.ui.raise.grow.knowledge.KnowledgeTipsCardSlideActivity;
import callara.client.android.petstar.ui.raise.tools.RaiseToolsActivity;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicDetailActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.petstar.ui.services.tools.AgeConvertActivity;
import replacement.server.Editorial;
import replacement.server.People;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Raise tab lists an article the server holds; its detail takes a comment and shows it; the
 * tools the user chose show on the tab and open.
 */
@RunWith(RobolectricTestRunner.class)
public class RaiseFragmentJobTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own rig and
     * its own server state.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Runs before every test, so each test starts with an account already registered on the rig's
     * server; the uid and addPet calls in later tests depend on it.
     */
    @Before
    public void setUp() throws Exception {
        rig.register("raise@pets.example", "Raiser");
    }

    /**
     * Seeds an article and a training lesson so the tab has both an article row and a training
     * card, then comments through the article's detail screen and checks the server copy.
     */
    @Test
    public void raiseTabShowsAnArticleAndItsDetailKeepsAComment() throws Exception {
        // The returned Article is kept because the last assertion reads its reviews list, which
        // must hold exactly one entry once the comment is sent.
        Editorial.Article article = Editorial.content(rig.server).addArticle(Editorial.CATEGORY_ARTICLE,
                "Brushing a dog's teeth", "<p>Twice a week</p>", 0);
        article.tagName = "Care";
        Editorial.content(rig.server).addArticle(Editorial.CATEGORY_TRAIN, "Sit and stay", "<p>Lesson one</p>", 0);

        MainActivity main = rig.launch(MainActivity.class, null);
        // The fragment is looked up by the tag raise after a 100 ms idle; if the click has not
        // added it by then, findFragmentByTag returns null and getView throws.
        main.findViewById(R.id.main_tab_raise).performClick();
        AppTestRig.idleFor(100);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("raise").getView()
                .findViewById(R.id.recycle_view);
        // the training card stands under its title
        AppTestRig.untilListText(list, "Sit and stay");
        assertNotNull(AppTestRig.find(list, "Training courses"));
        // the first visit's guide tip over the tab bar, and the strip's no-reminder mark, stand out from the light page
        AppTestRig.untilListText(list, "No reminders yet");
        // The guide tip is taken as the first child of the last view added to the content frame,
        // so another view attached there later would make this pick the wrong view.
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        View tip = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        // The no-reminder mark is the image view found through the parent of the text, not a
        // direct child of the list.
        View none = ((View) AppTestRig.find(list, "No reminders yet").getParent()).findViewById(R.id.image);
        // Both backgrounds must reach a contrast ratio of at least 3 against white; both checks
        // sit in one assertTrue, so a failure does not tell which one fell short.
        assertTrue(AppTestRig.contrast(AppTestRig.mainColour(tip.getBackground()), Color.WHITE) >= 3
                && AppTestRig.contrast(AppTestRig.mainColour(none.getBackground()), Color.WHITE) >= 3);
        AppTestRig.untilListText(list, "Brushing a dog's teeth");
        // Under Robolectric the click does not open the detail; the shadow only records the
        // Intent, whose target is checked here and which is then launched by hand.
        assertTrue(AppTestRig.clickText(list, "Brushing a dog's teeth"));
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RaiseArticleDetailActivity.class.getName(), opened.getComponent().getClassName());

        RaiseArticleDetailActivity detail = rig.launch(RaiseArticleDetailActivity.class, opened);
        AppTestRig.clickText(detail, "Write a comment…");
        // the input bar takes one tap each half second
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ((EditText) detail.findViewById(R.id.message_edit)).setText("Mine hates the brush");
        // Send is looked up only inside the input bar, so a Send text elsewhere on the detail
        // screen cannot take the click.
        assertTrue(AppTestRig.clickText(detail.findViewById(R.id.input_bar), "Send"));
        AppTestRig.untilListText((RecyclerView) detail.findViewById(R.id.recycle_view), "Mine hates the brush");
        // Exactly one review: a second send, for example from a repeated tap, would make the count
        // 2 and fail.
        assertEquals(1, article.reviews.size());
    }

    @Test
    public void aTopicOnTheRaiseTabOpensUnderItsCoverWithItsTitle() throws Exception {
        // The topic gets one article under the section name Start; that article's title is the
        // last thing the topic screen must list.
        Editorial.Content content = Editorial.content(rig.server);
        Editorial.RaiseTopic topic = content.addTopic("Puppy basics", "The first weeks at home");
        content.addToTopic(topic, "Start", content.addArticle(Editorial.CATEGORY_ARTICLE, "A bed for the puppy", "<p>Soft</p>", 0));

        MainActivity main = rig.launch(MainActivity.class, null);
        RecyclerView list = raiseList(main);
        AppTestRig.untilListText(list, "Puppy basics");
        // As with the article, the click only records the Intent, which is checked and then
        // relaunched as the topic screen.
        assertTrue(AppTestRig.clickText(list, "Puppy basics"));
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RaiseTopicDetailActivity.class.getName(), opened.getComponent().getClassName());

        // the title and summary stand over the cover (with no cover the screen shows neither)
        RaiseTopicDetailActivity detail = rig.launch(RaiseTopicDetailActivity.class, opened);
        // The topic screen's list has the id recycler_view, unlike the tab's recycle_view; using
        // the wrong id here returns null.
        RecyclerView topicList = (RecyclerView) detail.findViewById(R.id.recycler_view);
        AppTestRig.untilListText(topicList, "The first weeks at home");
        // The topic title is only looked for once the summary has appeared, since both stand in
        // the same cover row.
        assertNotNull(AppTestRig.find(topicList, "Puppy basics"));
        AppTestRig.untilListText(topicList, "A bed for the puppy");
    }

    @Test
    public void aPetsCardLeadsWithItsDaysAtHome() throws Exception {
        // The home date is set 100 days back from when the test runs and formatted without zero
        // padding, like the other date passed to addPet, so the card's count must come out as 100.
        Calendar home = Calendar.getInstance();
        home.add(Calendar.DAY_OF_MONTH, -100);
        String homeDay = new SimpleDateFormat("yyyy-M-d").format(home.getTime());
        // The pet is added through the app's own PetController with the test account, and the test
        // goes on only once the Result holds a non-null value.
        AppTestRig.Result<Boolean> added = new AppTestRig.Result<Boolean>();
        PetController.getInstance().addPet(rig.account(), "Mochi", "http://file.petstar.local/files/pet.jpg", 1, 5, "2020-3-7", homeDay, 0, added);
        assertNotNull(added.await().value);
        MainActivity main = rig.launch(MainActivity.class, null);
        RecyclerView list = raiseList(main);
        AppTestRig.untilListText(list, "100 days at home");
        // the number is the bold part
        Spanned days = (Spanned) AppTestRig.find(list, "100 days at home").getText();
        // Only the first StyleSpan is read; its range must cover exactly the digits 100, not the
        // words after them.
        StyleSpan bold = days.getSpans(0, days.length(), StyleSpan.class)[0];
        assertEquals("100", days.subSequence(days.getSpanStart(bold), days.getSpanEnd(bold)).toString());
    }

    @Test
    public void toolsChosenFromTheRaiseTabAreKeptForTheUser() throws Exception {
        // Declared final because the anonymous Check further down reads it.
        final long uid = rig.account().getUid();
        MainActivity main = rig.launch(MainActivity.class, null);
        final RecyclerView list = raiseList(main);
        // no tools chosen yet: the tab offers to choose them
        AppTestRig.until("the offer to choose tools", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // the tools come last on the tab
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                // findViewById on the list reaches only rows that are attached, so the check
                // scrolls to the last item first and also requires the offer to be shown.
                View offer = list.findViewById(R.id.showToolsCustomLayout);
                return offer != null && offer.isShown();
            }
        });
        list.findViewById(R.id.showToolsCustomLayout).performClick();
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RaiseToolsActivity.class.getName(), opened.getComponent().getClassName());
        // The offer must open the tools screen with isCustom set to true; the default passed here
        // is false, so a missing extra fails.
        assertTrue(opened.getBooleanExtra("isCustom", false));
        RaiseToolsActivity tools = rig.launch(RaiseToolsActivity.class, opened);
        RecyclerView grid = (RecyclerView) tools.findViewById(R.id.recycler_view);
        AppTestRig.untilListText(grid, "Age converter");
        // the tool's whole name fits in its cell
        TextView toolName = AppTestRig.find(grid, "Age converter");
        // Top padding plus the laid-out text height must fit inside the view's height, so no line
        // of the name is cut off at the bottom.
        assertTrue(toolName.getTotalPaddingTop() + toolName.getLayout().getHeight() <= toolName.getHeight());
        // The tool is tapped first and the title bar's right view clicked after; the server record
        // is checked next.
        assertTrue(AppTestRig.clickText(grid, "Age converter"));
        TitleBar titleBar = (TitleBar) tools.findViewById(R.id.titleBar);
        titleBar.getRightView().performClick();
        AppTestRig.until("the chosen tools on the server", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Compared with a one-element list, so the stored ids must be exactly 1 alone,
                // with no duplicate and no other tool.
                return People.of(rig.server).profile(uid).toolIds.equals(Arrays.asList(1L));
            }
        });
        // the tab shows the chosen tool, which opens, and its card's own More opens the tools again
        AppTestRig.untilListText(list, "Age converter");
        // The chosen tool on the tab must open AgeConvertActivity directly, not the tools screen.
        assertTrue(AppTestRig.clickText(list, "Age converter"));
        assertEquals(AgeConvertActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // More is looked up only inside the parent of the Tools title, so a More on another card
        // of the tab is not the one clicked.
        assertTrue(AppTestRig.clickText((View) AppTestRig.find(list, "Tools").getParent(), "More"));
        assertEquals(RaiseToolsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachKnowledgeCardStandsOnItsOwnSurfaceUnderItsPicture() throws Exception {
        Editorial.Content content = Editorial.content(rig.server);
        // Both cards share the tag Dogs, so one tagId opens them together; every summary ends in
        // ", they say", which the panel scan uses to tell cards from other children.
        for (String title : new String[] {"Dogs sleep a lot", "Dogs sweat through their paws"}) {
            Editorial.Article card = content.addArticle(Editorial.CATEGORY_KNOWLEDGE, title, "<p>Paws</p>", 0);
            card.tagName = "Dogs";
            card.summary = title + ", they say";
        }
        // The card screen is launched directly with the tag's id rather than reached through the
        // tab.
        KnowledgeTipsCardSlideActivity cards = rig.launch(KnowledgeTipsCardSlideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KnowledgeTipsCardSlideActivity.class)
                        .putExtra("tagId", content.tagId("Dogs")));
        AppTestRig.untilText(cards, "Dogs sleep a lot, they say");
        ViewGroup panel = (ViewGroup) cards.findViewById(R.id.image_slide_panel);
        int cardsSeen = 0;
        // The panel can hold children other than cards, so only KnowledgeTipsCard children showing
        // a seeded summary are checked and counted.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof KnowledgeTipsCard && AppTestRig.shows(panel.getChildAt(i), ", they say")) {
                ViewGroup card = (ViewGroup) panel.getChildAt(i);
                // an opaque face as large as the card hides the card behind; the picture's head is not collapsed
                View face = card.getChildAt(0);
                // The face must be exactly as tall as its card and fully opaque (alpha 255), so
                // the card behind cannot show through.
                assertEquals(card.getHeight(), face.getHeight());
                assertEquals(255, ((ColorDrawable) face.getBackground()).getAlpha());
                // The head must be TITLE_HEIGHT converted from dp to pixels for this activity, so
                // a collapsed head of height 0 fails.
                assertEquals(ScreenUtils.dp2px(cards, KnowledgeTitleDecoration.TITLE_HEIGHT), card.findViewById(R.id.head_layout).getHeight());
                cardsSeen++;
            }
        }
        // At least two: both seeded cards must have passed the checks.
        assertTrue(cardsSeen >= 2);
    }

    /**
     * Clicks the Raise tab, idles 100 ms, and returns the tab's list; a missing fragment or view
     * throws, just as in the first test.
     */
    private static RecyclerView raiseList(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.main_tab_raise).performClick();
        AppTestRig.idleFor(100);
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("raise").getView().findViewById(R.id.recycle_view);
    }
}
