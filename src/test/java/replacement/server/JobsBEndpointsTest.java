package replacement.server;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Circles at the envelope level (jobs J13, J32). */
public class JobsBEndpointsTest {

    private ServerCalls calls;

    @Before
    public void setUp() throws Exception {
        calls = new ServerCalls(ReplacementServer.start(0));
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void aMemberReadsAsJoinedAndMyCirclesCountThePostsHeldNow() throws Exception {
        String session = calls.register("c@circle.example", "Member");
        // isJoin as the client's beans read it: 2 joined, 1 not
        assertEquals(1, calls.ok("/circle/detail", session, "{\"circleId\":1}").get("isJoin").getAsInt());
        calls.ok("/circle/join", session, "{\"circleId\":1}");
        assertEquals(2, calls.ok("/circle/detail", session, "{\"circleId\":1}").get("isJoin").getAsInt());

        JobsBEndpoints.addPost(calls.server, calls.uid(session), 1, 0, "After joining");
        JsonObject mine = calls.ok("/user/community", session, "{\"pageNum\":1,\"pageSize\":20}")
                .getAsJsonArray("communityList").get(0).getAsJsonObject();
        assertEquals(1, mine.get("postCount").getAsInt());

        calls.ok("/circle/quit", session, "{\"circleId\":1}");
        assertEquals(1, calls.ok("/circle/detail", session, "{\"circleId\":1}").get("isJoin").getAsInt());
    }
}
