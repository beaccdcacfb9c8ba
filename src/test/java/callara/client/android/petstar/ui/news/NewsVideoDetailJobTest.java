/*
 * Robolectric tests drive the news video detail and news search screens against the server held by
 * the AppTestRig rule. Each test seeds that server with Editorial content before launching the
 * activity. setUp registers and signs in one viewer. The screens load asynchronously, so checks
 * poll the view tree through the rig's until helpers rather than asserting at once. The video test
 * also posts a comment through NewsController directly and then reads the server's Editorial.News,
 * so the screen path and the controller path write to the same stored object.
 */
package callara.client.android.petstar.ui.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import replacement.server.Accounts;
import replacement.server.Editorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A news video (NewsVideoDetailActivity) shows its title and its comments from the server; a
 * comment's like shows whether the user liked it and its count; commenting keeps the comment.
 * A news search (NewsSearchActivity) shows how many news match.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NewsVideoDetailJobTest {

    /**
     * A fresh rule per test supplies the server, the signed-in account and the activity launcher
     * that rig.launch, rig.account and rig.server all read from.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Server id of the registered viewer, compared later with the uid the server stores on a
     * posted review.
     */
    private long uid;

    @Before
    public void setUp() throws Exception {
        uid = rig.register("news@pets.example", "Viewer").getUid();
    }

    @Test
    public void videoShowsItsCommentsAndANewCommentIsKept() throws Exception {
        Editorial.Content content = Editorial.content(rig.server);
        Editorial.News news = content.addNews("Puppy bath time", "How to bathe a puppy",
                "http://file.petstar.local/files/bath.mp4");
        Accounts.User other = rig.server.accounts().newUser();
        other.nickName = "Neighbour";
        content.addReview(news, other.uid, "So cute");

        NewsVideoDetailActivity detail = rig.launch(NewsVideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsVideoDetailActivity.class).putExtra("newsId", news.id));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.fixed_recycle_view);
        // the first page of comments under its heading: a load-more answered before it can list the
        // comment, and the first page, made before a like, then binds the rows again
        AppTestRig.untilListText(list, "Latest comments");
        AppTestRig.untilListText(list, "So cute");

        // the like beside the comment is not taken yet; a tap takes it and counts it
        View row = AppTestRig.find(list, "So cute");
        // Climb from the comment's text to its row container so the like found next belongs to
        // this comment, not to another row or the header.
        while (row.getId() != R.id.rl_layout) {
            row = (View) row.getParent();
        }
        final TextView like = (TextView) row.findViewById(R.id.like);
        // The seeded review was written by another user, so the viewer's like starts unselected at
        // "0"; one click should turn it to selected at "1".
        assertFalse(like.isSelected());
        assertEquals("0", like.getText().toString());
        like.performClick();
        AppTestRig.until("the like taken", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return like.isSelected() && "1".equals(like.getText().toString());
            }
        });
        // Scroll back to the top so the title and heading rows are bound again and can be found in
        // the view tree.
        list.scrollToPosition(0);
        AppTestRig.untilText(detail, "Puppy bath time");
        AppTestRig.untilText(detail, "Comments");

        // a comment is sent as the screen's input bar does
        AppTestRig.Result<ReviewNewsBean> sent = new AppTestRig.Result<ReviewNewsBean>();
        // The three zeros post a plain top-level comment as the input bar does; the Result
        // collects the controller's callback so await can block on it.
        NewsController.getInstance().reviewNews(rig.account(), news.id, 0, 0, 0, "Mine too", sent);
        assertNotNull(sent.await().value);
        // The new review sits at index 0, ahead of the seeded one, so the server keeps reviews
        // newest first; two in all.
        assertEquals(2, news.reviews.size());
        assertEquals("Mine too", news.reviews.get(0).content);
        assertEquals(uid, news.reviews.get(0).uid);
    }

    @Test
    public void searchShowsHowManyNewsMatch() throws Exception {
        Editorial.Content content = Editorial.content(rig.server);
        content.addNews("Puppy bath time", "How to bathe a puppy", "http://file.petstar.local/files/bath.mp4");
        content.addNews("Cat naps", "Where cats sleep", "http://file.petstar.local/files/nap.mp4");
        NewsSearchActivity search = rig.launch(NewsSearchActivity.class, null);
        // typeInto finds the field by its "Search" hint, and IME_ACTION_SEARCH starts the query as
        // the keyboard's search key would.
        AppTestRig.typeInto(search, "Search", "bath").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        AppTestRig.untilListText(list, "Puppy bath time");
        // Only the bath news holds "bath", so the count line must be the resource format filled
        // with 1.
        AppTestRig.untilListText(list, String.format(search.getString(R.string.pet_text_1064), 1));
    }

    @Test
    public void aSearchThatMatchesNothingDropsTheEarlierResults() throws Exception {
        Editorial.content(rig.server).addNews("Puppy bath time", "How to bathe a puppy", "http://file.petstar.local/files/bath.mp4");
        NewsSearchActivity search = rig.launch(NewsSearchActivity.class, null);
        EditText field = AppTestRig.typeInto(search, "Search", "bath");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        AppTestRig.untilListText(list, "Puppy bath time");
        // A second search on the same field must replace the list: the no-data text appears and
        // find returns null for the earlier row.
        field.setText("zebra");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestRig.untilText(search, search.getString(R.string.searched_no_data));
        assertNull(AppTestRig.find(list, "Puppy bath time"));
    }
}
