/*
 * Checks the replacement server's circle, topic, post and favourite endpoints through ServerCalls,
 * as plain JUnit tests without Robolectric. ServerCalls registers users, sends JSON requests with
 * a session and returns the reply's JSON object. The CircleEndpoints helpers seed posts and look
 * up circle and topic ids directly on calls.server, and each test then reads them back through the
 * endpoints. The assertions pin the field names and value forms the client reads.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Circles, circle posts and topics at the envelope level, and the circles a member joined. */
public class CircleEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void aMemberReadsAsJoinedAndMyCirclesCountThePostsHeldNow() throws Exception {
        String session = calls.register("c@circle.example", "Member");
        // isJoin as the client's beans read it: 2 joined, 1 not
        assertEquals(1, calls.ok("/circle/detail", session, "{\"circleId\":1}").get("isJoin").getAsInt());
        calls.ok("/circle/join", session, "{\"circleId\":1}");
        assertEquals(2, calls.ok("/circle/detail", session, "{\"circleId\":1}").get("isJoin").getAsInt());

        // The post is added to circle 1 with no topic, after the join.
        CircleEndpoints.addPost(calls.server, calls.uid(session), 1, 0, "After joining");
        JsonObject mine = calls.ok("/user/community", session, "{\"pageNum\":1,\"pageSize\":20}")
                .getAsJsonArray("communityList").get(0).getAsJsonObject();
        // The joined circle is the first row and counts the one post now in it.
        assertEquals(1, mine.get("postCount").getAsInt());

        calls.ok("/circle/quit", session, "{\"circleId\":1}");
        // Quitting sets the flag back to 1.
        assertEquals(1, calls.ok("/circle/detail", session, "{\"circleId\":1}").get("isJoin").getAsInt());
    }

    @Test
    public void topicsComeWithTheirTitleBetweenHashSignsAndAnHtmlDescription() throws Exception {
        String session = calls.register("t@circle.example", "Reader");
        // The topic id is looked up by the topic's name, which is given here without hash signs.
        long topicId = CircleEndpoints.topicId(calls.server, "Dry or wet food");
        JsonObject topic = calls.ok("/topic/detail", session, "{\"topicId\":" + topicId + "}").getAsJsonObject("topic");
        // the publish screen and a post's text take the title as "#name#"
        assertEquals("#Dry or wet food#", topic.get("title").getAsString());
        assertEquals("<p>Which does your pet eat?</p>", topic.get("htmlContent").getAsString());

        // A post in no circle (0) that carries the topic.
        long post = CircleEndpoints.addPost(calls.server, calls.uid(session), 0, topicId, "Dry").id;
        JsonObject bean = calls.ok("/circle/post/detail", session, "{\"postId\":" + post + "}");
        // The post's topic list repeats the same #name# title.
        assertEquals("#Dry or wet food#", bean.getAsJsonArray("topics").get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void circlePostsCarryTheirCircleWhereverTheyAreListed() throws Exception {
        String author = calls.register("p@circle.example", "Poster");
        String reader = calls.register("r@circle.example", "Reader");
        // The post is placed in the Cats circle, looked up by name.
        long post = CircleEndpoints.addPost(calls.server, calls.uid(author), CircleEndpoints.circleId(calls.server, "Cats"), 0, "Naps").id;

        // The reader asks for the author's posts by the author's uid; each row wraps the post in a
        // post field.
        JsonObject spaced = calls.ok("/user/getMyPosts", reader, "{\"uid\":" + calls.uid(author) + ",\"time\":0,\"pageSize\":20}")
                .getAsJsonArray("postList").get(0).getAsJsonObject().getAsJsonObject("post");
        assertEquals(post, spaced.get("id").getAsLong());
        assertEquals("Cats", spaced.getAsJsonObject("circle").get("circleName").getAsString());
        // In the latest feed, each row wraps the post in an object field, and the circle comes
        // along there too.
        JsonObject latest = calls.ok("/dynamic/latest", reader, "{\"time\":0,\"pageSize\":20}")
                .getAsJsonArray("dynamics").get(0).getAsJsonObject().getAsJsonObject("object");
        assertEquals("Cats", latest.getAsJsonObject("circle").get("circleName").getAsString());
    }

    @Test
    public void favouritesNameTheAuthorOfWhatWasCollected() throws Exception {
        String author = calls.register("a@fav.example", "Author");
        String reader = calls.register("c@fav.example", "Collector");
        long post = CircleEndpoints.addPost(calls.server, calls.uid(author), CircleEndpoints.circleId(calls.server, "Cats"), 0, "Naps").id;
        // A help question by the same author; the reply gives its id.
        long question = calls.ok("/help/publish", author, "{\"type\":1,\"title\":\"Limping\",\"content\":\"Since Monday\"}")
                .get("id").getAsLong();
        // The post is collected with type 7 and the question with type 1, as the two requests
        // send.
        calls.ok("/user/collect", reader, "{\"type\":7,\"targetId\":" + post + "}");
        calls.ok("/user/collect", reader, "{\"type\":1,\"targetId\":" + question + "}");

        JsonArray rows = calls.ok("/user/getMyCollectList", reader, "{\"time\":0,\"pageSize\":20}").getAsJsonArray("collectList");
        // Both collected items are listed for the collector.
        assertEquals(2, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // Each row's user is the author of the collected item, not the collector.
            assertEquals(calls.uid(author), rows.get(i).getAsJsonObject().getAsJsonObject("user").get("uid").getAsLong());
        }
        // The question, collected second, is listed first and shows its title; the post follows
        // with its circle.
        assertEquals("Limping", rows.get(0).getAsJsonObject().getAsJsonObject("targetObject").get("title").getAsString());
        assertEquals("Cats", rows.get(1).getAsJsonObject().getAsJsonObject("targetObject").getAsJsonObject("circle")
                .get("circleName").getAsString());
    }
}
