/*
 * Tests the Raise tab endpoints against a fresh server for each test through the ServerCalls rule.
 * Each test registers its own user and then calls the biz endpoints with that session. One test
 * checks that topic pictures can be downloaded and that a cover is landscape. The other stores a
 * choice of tool ids and reads it back from the tab's index.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Raise tab: its topics' pictures and the tools a user chooses for it. */
public class RaiseEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void topicsCarryCoverPicturesTheServerServes() throws Exception {
        String session = calls.register("cover@raise.example", "Reader");
        // The topic is added to the server's content directly, so it is the only one and the
        // list's first entry.
        Editorial.RaiseTopic topic = Editorial.content(calls.server).addTopic("Puppy basics", "The first weeks");

        JsonObject listed = calls.ok("/raise/topic/list", session, "{\"pageNum\":1,\"pageSize\":20}")
                .getAsJsonArray("topics").get(0).getAsJsonObject();
        // Only asserts that the list picture answers HTTP 200, because download checks that;
        // whether it decodes is not asserted here.
        calls.picture(listed.get("image").getAsString());
        String cover = calls.ok("/raise/topic/detail", session, "{\"topicId\":" + topic.id + "}").get("coverImage").getAsString();
        // a cover is wider than high: the detail scrolls it away under its title
        BufferedImage picture = calls.picture(cover);
        // ImageIO gives null for bytes that are no picture, so a cover that does not decode fails
        // here as well.
        assertTrue(picture.getWidth() > picture.getHeight());
    }

    @Test
    public void theToolsAUserChoosesAreTheRaiseTabsToolsInTheirOrder() throws Exception {
        String session = calls.register("tools@raise.example", "Chooser");
        // none chosen yet: an empty list, so the tab asks to choose
        assertEquals(0, calls.ok("/raise/index", session, "{}").getAsJsonArray("knowledges").size());

        // unknown ids and repeats are dropped
        calls.ok("/user/tools/makeTools", session, "{\"ids\":\"3,99,1,3\"}");
        // From "3,99,1,3", 99 is unknown and the second 3 repeats, which leaves ids 3 and 1 in the
        // order they were given.
        JsonArray tools = calls.ok("/raise/index", session, "{}").getAsJsonArray("knowledges");
        assertEquals(2, tools.size());
        assertEquals("Weight check", tools.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Age converter", tools.get(1).getAsJsonObject().get("name").getAsString());

        // A call without ids clears the stored choice, so the index is empty again.
        calls.ok("/user/tools/makeTools", session, "{}");
        assertEquals(0, calls.ok("/raise/index", session, "{}").getAsJsonArray("knowledges").size());
    }
}
