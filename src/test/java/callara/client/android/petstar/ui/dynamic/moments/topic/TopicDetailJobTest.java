package callara.client.android.petstar.ui.dynamic.moments.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import replacement.server.Answer;
import replacement.server.Call;
import replacement.server.CircleEndpoints;
import replacement.server.Endpoint;
import replacement.server.ReplacementServer;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A topic opened on TopicDetailActivity shows its title and posts; its Like joins it and then
 * says Liked, also when it is opened again; an option ticked in its poll and sent with Vote is
 * recorded and the poll shows its results; a second vote by the same user is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TopicDetailJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void openFollowAndVote() throws Exception {
        final long topicId = CircleEndpoints.topicId(rig.server, "Dry or wet food");
        CircleEndpoints.addPost(rig.server, rig.user("Author"), 0, topicId, "Mine eats dry food only");
        long me = rig.register("topic@jobs.example", "Viewer").getUid();

        final Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicId", topicId);
        final TopicDetailActivity activity = rig.launch(TopicDetailActivity.class, open);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.post_list_view);
        AppTestRig.until("topic post", activity, postShows(activity, list));

        // scrolled to its end, the last row ("No more", under the last post's Like row) stands
        // above the floating Publish button
        AppTestRig.until("the end of the list", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return AppTestRig.find(list, "No more") != null;
            }
        });
        Rect lastRow = new Rect();
        Rect publish = new Rect();
        assertTrue(list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1).getGlobalVisibleRect(lastRow));
        assertTrue(activity.findViewById(R.id.publish_layout).getGlobalVisibleRect(publish));
        assertTrue("the last row " + lastRow + " lies under Publish " + publish, lastRow.bottom <= publish.top);

        list.scrollToPosition(0);
        AppTestRig.until("join button", activity, joinButtonShows(activity, "Join"));
        // the header names the topic and shows its description whole
        assertTrue(AppTestRig.texts(activity).contains("#Dry or wet food#"));
        assertTrue(AppTestRig.shows(activity, "Which does your pet eat?"));
        // the header's heat counts the topic's members and posts: one post, no member yet
        assertTrue(AppTestRig.texts(activity).contains("Heat 1"));
        AppTestRig.clickText(activity, "Join");
        AppTestRig.until("joined", activity, joinButtonShows(activity, "Joined"));
        // joining adds one
        AppTestRig.untilText(activity, "Heat 2");
        // the button says Joined as the request starts; the server records it when it answers
        AppTestRig.until("the join recorded", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return Social.of(rig.server).communitiesOf(me).size() == 1;
            }
        });
        activity.finish();
        final TopicDetailActivity again = rig.launch(TopicDetailActivity.class, open);
        AppTestRig.until("still joined on reopening", again, joinButtonShows(again, "Joined"));
        // the server counts the new member
        AppTestRig.untilText(again, "Heat 2");
        // the reopened page shows the cached topic first and binds the poll again (with nothing
        // ticked) when the server's answer comes; the posts load only after that answer, so once
        // they show the poll has settled and a tick stays
        final RecyclerView againList = (RecyclerView) again.findViewById(R.id.post_list_view);
        AppTestRig.until("topic post on reopening", again, postShows(again, againList));
        againList.scrollToPosition(0);

        // the poll: an option is ticked beside its text, Vote sends it, and the results show each
        // option with its votes
        AppTestRig.until("the poll", again, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.find(again.getWindow().getDecorView(), "Wet food") != null;
            }
        });
        TextView wet = AppTestRig.find(again.getWindow().getDecorView(), "Wet food");
        CheckBox tick = (CheckBox) ((ViewGroup) wet.getParent()).findViewById(R.id.check);
        tick.performClick();
        assertTrue(tick.isChecked());
        AppTestRig.clickText(again, "Vote");
        AppTestRig.until("the results", again, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(again).contains("Votes: 1") && AppTestRig.texts(again).contains("Voted");
            }
        });
        // my choice is marked: a tick image after its text
        AppTestRig.until("my choice marked", again, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.find(again.getWindow().getDecorView(), "Wet food \uFFFC") != null;
            }
        });
        assertNotNull(AppTestRig.find(again.getWindow().getDecorView(), "Dry food"));
        assertEquals(1, CircleEndpoints.votes(rig.server, topicId, "Wet food"));
    }

    @Test
    public void aSecondVoteIsRefused() throws Exception {
        long topicId = CircleEndpoints.topicId(rig.server, "Dry or wet food");
        rig.register("twice@jobs.example", "Viewer");
        TopicDetailBean detail = detail(topicId);
        AppTestRig.Result<TopicToolResultBean> first = new AppTestRig.Result<TopicToolResultBean>();
        MomentsController.getInstance().supportTopicVoteTool(rig.account(), detail.tool.id, Arrays.asList(detail.tool.items.get(0).id), first);
        assertNull(first.await().error);
        AppTestRig.Result<TopicToolResultBean> second = new AppTestRig.Result<TopicToolResultBean>();
        MomentsController.getInstance().supportTopicVoteTool(rig.account(), detail.tool.id, Arrays.asList(detail.tool.items.get(1).id), second);
        assertNotNull(second.await().error);
        assertEquals(1, CircleEndpoints.votes(rig.server, topicId, "Dry food"));
        assertEquals(0, CircleEndpoints.votes(rig.server, topicId, "Wet food"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aVideoTopicWithoutACoverOpens() throws Exception {
        long topicId = CircleEndpoints.topicId(rig.server, "Dry or wet food");
        // the server answers the topic as a video with no cover picture
        Field routes = ReplacementServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        final Endpoint real = ((Map<String, Endpoint>) routes.get(rig.server)).get("/topic/detail");
        rig.server.route("/topic/detail", new Endpoint(real.access) {
            @Override
            public Answer handle(Call call) throws Exception {
                JsonObject detail = JsonParser.parseString(real.handle(call).result).getAsJsonObject();
                detail.getAsJsonObject("topic").addProperty("attType", 3);
                detail.getAsJsonObject("topic").addProperty("attachment", "http://file.petstar.local/files/topic.mp4");
                return Answer.ok(detail);
            }
        });
        rig.register("video-topic@jobs.example", "Viewer");

        final TopicDetailActivity activity = rig.launch(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicId", topicId));
        AppTestRig.until("the topic with its video's play button", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                View media = activity.findViewById(R.id.media_view);
                return AppTestRig.texts(activity).contains("#Dry or wet food#")
                        && media != null && media.findViewById(R.id.play).isShown();
            }
        });
    }

    /** The posts come after the topic's header and poll; the list is scrolled to its end to show them. */
    private static AppTestRig.Check postShows(final Activity screen, final RecyclerView list) {
        return new AppTestRig.Check() {
            @Override
            public boolean ok() {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                // a post's text starts with its topic chip, the topic's title between '#' signs
                return AppTestRig.shows(screen, "#Dry or wet food#Mine eats dry food only");
            }
        };
    }

    private static AppTestRig.Check joinButtonShows(final Activity screen, final String text) {
        return new AppTestRig.Check() {
            @Override
            public boolean ok() {
                TextView button = (TextView) screen.findViewById(R.id.like_btn);
                return button != null && text.equals(button.getText().toString());
            }
        };
    }

    private TopicDetailBean detail(long topicId) throws Exception {
        AppTestRig.Result<TopicDetailBean> detail = new AppTestRig.Result<TopicDetailBean>();
        MomentsController.getInstance().getTopicDetail(rig.account(), false, topicId, detail);
        assertNull(detail.await().error);
        return detail.value;
    }
}
