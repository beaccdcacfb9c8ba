package callara.client.android.petstar.ui.dynamic.moments.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.JobsBRig;
import replacement.server.CircleEndpoints;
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

    private JobsBRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new JobsBRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void openFollowAndVote() throws Exception {
        final long topicId = CircleEndpoints.topicId(rig.server, "Dry or wet food");
        CircleEndpoints.addPost(rig.server, rig.user("Author"), 0, topicId, "Mine eats dry food only");
        long me = rig.login("topic@jobs.example", "Viewer");

        final Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicId", topicId);
        final TopicDetailActivity activity = rig.launch(TopicDetailActivity.class, open);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.post_list_view);
        JobsBRig.until("topic post", activity, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                // the posts come after the topic's header and poll
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                // a post's text starts with its topic chip, the topic's title between '#' signs
                return JobsBRig.shows(activity, "#Dry or wet food#Mine eats dry food only");
            }
        });

        list.scrollToPosition(0);
        JobsBRig.until("join button", activity, joinButtonShows(activity, "Join"));
        // the header names the topic and shows its description whole
        assertTrue(JobsBRig.texts(activity).contains("#Dry or wet food#"));
        assertTrue(JobsBRig.shows(activity, "Which does your pet eat?"));
        JobsBRig.clickText(activity, "Join");
        JobsBRig.until("joined", activity, joinButtonShows(activity, "Joined"));
        assertEquals(1, Social.of(rig.server).communitiesOf(me).size());
        activity.finish();
        final TopicDetailActivity again = rig.launch(TopicDetailActivity.class, open);
        JobsBRig.until("still joined on reopening", again, joinButtonShows(again, "Joined"));

        // the poll: an option is ticked beside its text, Vote sends it, and the results show each
        // option with its votes
        JobsBRig.until("the poll", again, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.find(again.getWindow().getDecorView(), "Wet food") != null;
            }
        });
        TextView wet = JobsBRig.find(again.getWindow().getDecorView(), "Wet food");
        CheckBox tick = (CheckBox) ((ViewGroup) wet.getParent()).findViewById(R.id.check);
        tick.performClick();
        assertTrue(tick.isChecked());
        JobsBRig.clickText(again, "Vote");
        JobsBRig.until("the results", again, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.texts(again).contains("Votes: 1") && JobsBRig.texts(again).contains("Voted");
            }
        });
        assertEquals(1, CircleEndpoints.votes(rig.server, topicId, "Wet food"));
    }

    @Test
    public void aSecondVoteIsRefused() throws Exception {
        long topicId = CircleEndpoints.topicId(rig.server, "Dry or wet food");
        rig.login("twice@jobs.example", "Viewer");
        TopicDetailBean detail = detail(topicId);
        JobsBRig.Result<TopicToolResultBean> first = new JobsBRig.Result<TopicToolResultBean>();
        MomentsController.getInstance().supportTopicVoteTool(rig.account(), detail.tool.id, Arrays.asList(detail.tool.items.get(0).id), first);
        assertNull(first.await().error);
        JobsBRig.Result<TopicToolResultBean> second = new JobsBRig.Result<TopicToolResultBean>();
        MomentsController.getInstance().supportTopicVoteTool(rig.account(), detail.tool.id, Arrays.asList(detail.tool.items.get(1).id), second);
        assertNotNull(second.await().error);
        assertEquals(1, CircleEndpoints.votes(rig.server, topicId, "Dry food"));
        assertEquals(0, CircleEndpoints.votes(rig.server, topicId, "Wet food"));
    }

    private static JobsBRig.Check joinButtonShows(final Activity screen, final String text) {
        return new JobsBRig.Check() {
            @Override
            public boolean ok() {
                TextView button = (TextView) screen.findViewById(R.id.like_btn);
                return button != null && text.equals(button.getText().toString());
            }
        };
    }

    private TopicDetailBean detail(long topicId) throws Exception {
        JobsBRig.Result<TopicDetailBean> detail = new JobsBRig.Result<TopicDetailBean>();
        MomentsController.getInstance().getTopicDetail(rig.account(), false, topicId, detail);
        assertNull(detail.await().error);
        return detail.value;
    }
}
