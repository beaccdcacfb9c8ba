package callara.client.android.petstar.ui.dynamic.moments.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.JobsBRig;
import replacement.server.JobsBEndpoints;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J16: a topic opened on TopicDetailActivity shows its title and posts; joining it on the screen
 * shows it joined, also when it is opened again; voting in its poll as the screen does is
 * recorded; a second vote by the same user is refused.
 */
@RunWith(RobolectricTestRunner.class)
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
        final long topicId = JobsBEndpoints.topicId(rig.server, "Dry or wet food");
        JobsBEndpoints.addPost(rig.server, rig.user("Author"), 0, topicId, "Mine eats dry food only");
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
        JobsBRig.until("join button", activity, joinButtonShows(activity, R.string.like));
        // the header names the topic and shows its description whole
        assertTrue(JobsBRig.texts(activity).contains("#Dry or wet food#"));
        assertTrue(JobsBRig.shows(activity, "Which does your pet eat?"));
        activity.findViewById(R.id.like_btn).performClick();
        JobsBRig.until("joined", activity, joinButtonShows(activity, R.string.liked));
        assertEquals(1, Social.of(rig.server).communitiesOf(me).size());
        activity.finish();
        TopicDetailActivity again = rig.launch(TopicDetailActivity.class, open);
        JobsBRig.until("still joined on reopening", again, joinButtonShows(again, R.string.liked));

        TopicDetailBean detail = detail(topicId);
        JobsBRig.Result<TopicToolResultBean> vote = new JobsBRig.Result<TopicToolResultBean>();
        MomentsController.getInstance().supportTopicVoteTool(rig.account(), detail.tool.id,
                Arrays.asList(detail.tool.items.get(1).id), vote);
        assertNull(vote.await().error);
        assertEquals(1, vote.value.totalVoteCounts);
        assertEquals(1, JobsBEndpoints.votes(rig.server, topicId, "Wet food"));
    }

    @Test
    public void aSecondVoteIsRefused() throws Exception {
        long topicId = JobsBEndpoints.topicId(rig.server, "Dry or wet food");
        rig.login("twice@jobs.example", "Viewer");
        TopicDetailBean detail = detail(topicId);
        JobsBRig.Result<TopicToolResultBean> first = new JobsBRig.Result<TopicToolResultBean>();
        MomentsController.getInstance().supportTopicVoteTool(rig.account(), detail.tool.id, Arrays.asList(detail.tool.items.get(0).id), first);
        assertNull(first.await().error);
        JobsBRig.Result<TopicToolResultBean> second = new JobsBRig.Result<TopicToolResultBean>();
        MomentsController.getInstance().supportTopicVoteTool(rig.account(), detail.tool.id, Arrays.asList(detail.tool.items.get(1).id), second);
        assertNotNull(second.await().error);
        assertEquals(1, JobsBEndpoints.votes(rig.server, topicId, "Dry food"));
        assertEquals(0, JobsBEndpoints.votes(rig.server, topicId, "Wet food"));
    }

    private static JobsBRig.Check joinButtonShows(final Activity screen, final int text) {
        return new JobsBRig.Check() {
            @Override
            public boolean ok() {
                TextView button = (TextView) screen.findViewById(R.id.like_btn);
                return button != null && screen.getString(text).equals(button.getText().toString());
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
