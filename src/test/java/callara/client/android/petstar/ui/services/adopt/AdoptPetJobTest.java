/*
 * Publishes adoption posts through AdoptMateController with a registered account, then builds
 * AdoptPetActivity and AdoptDetailActivity with Robolectric to check the list row, the detail
 * rows, commenting and the adopted badge. Each publish waits on its Result before any screen is
 * built, so the screens read a server that already holds the post. One test registers no account
 * and expects the publish entry to lead to StartActivity.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * adoption posts published through the app's controller show in the adoption list; a row
 * opens the post's detail, where a comment written on the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdoptPetJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void publishedAdoptionShowsInTheList() throws Exception {
        Account account = rig.register("13900004301", "Tester301");
        // The clip is a temporary .mp4 file holding eight bytes; deleteOnExit removes it only when
        // the JVM exits, not at the end of the test.
        File clip = File.createTempFile("adopt", ".mp4");
        clip.deleteOnExit();
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        AppTestRig.Result<ImageListBean> publish = new AppTestRig.Result<ImageListBean>();
        // as AdoptPublishActivity sends it: breed 1, male, six months, a video clip, no images
        AdoptMateController.getInstance().publishAdopt(account, 1, 1, 1, "", new LinkedList<Uri>(),
                "Gentle puppy looks for a home", 0, 0, 0, "", 1, 1, 6, 1, clip.getPath(), publish);
        // A non-null value in the Result is the sign that the post was accepted.
        assertNotNull(publish.await().value);

        // Built directly with Robolectric instead of rig.launch; setup() takes the activity
        // through create, start and resume before the list is read.
        AdoptPetActivity activity = Robolectric.buildActivity(AdoptPetActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        AppTestRig.until("the adoption list", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Exactly one item, so only this test's post may be on the server, and at least
                // one attached row so getChildAt(0) is not null.
                return ((CommonRcvAdapter) list.getAdapter()).getDataCount() == 1 && list.getChildCount() > 0;
            }
        });
        TextView content = (TextView) list.getChildAt(0).findViewById(R.id.content_tv);
        assertEquals("Gentle puppy looks for a home", content.getText().toString());

        // The row click only records the Intent, which is then used to build the detail screen.
        list.getChildAt(0).performClick();
        Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
        AdoptDetailActivity detail = Robolectric.buildActivity(AdoptDetailActivity.class, open).setup().get();
        RecyclerView reviews = (RecyclerView) detail.findViewById(R.id.list_view);
        // The detail list shows the post's own text first; the test waits for it before tapping
        // Comment.
        AppTestRig.untilListText(reviews, "Gentle puppy looks for a home");
        assertTrue(AppTestRig.clickText(reviews, "Comment"));
        ((EditText) detail.findViewById(R.id.message_edit)).setText("Is she house trained?");
        // typing takes a while: the bar ignores taps 0.5 s apart
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The send button is clicked directly, after the one-second idle has cleared the
        // half-second tap interval.
        detail.findViewById(R.id.done_input_text).performClick();
        AppTestRig.untilListText(reviews, "Is she house trained?");
    }

    /**
     * No account is registered in this test, so the screen sees a visitor.
     */
    @Test
    public void visitorPublishingIsSentToLogIn() throws Exception {
        AdoptPetActivity activity = Robolectric.buildActivity(AdoptPetActivity.class).setup().get();
        AppTestRig.clickText(activity, "Find a home for a pet");
        assertEquals(StartActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void anAdoptedPostsDetailShowsItsBadgeAndActions() throws Exception {
        Account account = rig.register("13900004303", "Tester303");
        File clip = File.createTempFile("adopt", ".mp4");
        clip.deleteOnExit();
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        AppTestRig.Result<ImageListBean> publish = new AppTestRig.Result<ImageListBean>();
        AdoptMateController.getInstance().publishAdopt(account, 1, 1, 1, "", new LinkedList<Uri>(),
                "Calm old cat", 0, 0, 0, "", 1, 2, 24, 1, clip.getPath(), publish);
        // The post's id from the publish answer keys both the status update and the Intent that
        // opens the detail.
        long id = publish.await().value.id;
        AppTestRig.Result<Boolean> adopted = new AppTestRig.Result<Boolean>();
        // the owner marks it adopted (operation 2)
        AdoptMateController.getInstance().adoptUpdateStatus(account, id, 2, adopted);
        // await's value is not checked; the badge assertions that follow show whether the update
        // took effect.
        adopted.await();

        // The detail is opened with adopt_id directly rather than through the list.
        AdoptDetailActivity detail = Robolectric.buildActivity(AdoptDetailActivity.class,
                new Intent().putExtra("adopt_id", id)).setup().get();
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.list_view);
        AppTestRig.untilListText(rows, "Calm old cat");
        assertTrue(detail.findViewById(R.id.status).isShown());
        // the adopted badge stands out from the white card, coloured apart from the in-review and failed marks
        int badge = AppTestRig.mainColour(detail.findViewById(R.id.status).getBackground());
        // The badge needs a contrast of at least 3 against white, and its main colour must differ
        // from both the in-review and failed drawables loaded from resources.
        assertTrue(AppTestRig.contrast(badge, Color.WHITE) >= 3);
        for (int other : new int[] {R.drawable.adopt_in_review_icon, R.drawable.adopt_in_review_fail}) {
            assertNotEquals(badge, AppTestRig.mainColour(detail.getDrawable(other)));
        }
        // The Comment action stays on an adopted post's detail.
        assertNotNull(AppTestRig.find(rows, "Comment"));
    }
}
