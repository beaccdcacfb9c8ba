package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Events' comments at the envelope level. */
public class PartyEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void eventCommentsCountTheirFloorsAndPageOnToTheOldest() throws Exception {
        String session = calls.register("floor@party.example", "Commenter");
        Editorial.Content content = Editorial.content(calls.server);
        Editorial.Party party = content.addParty(4, "Cats or dogs?", "<p>Pick one</p>", "Cats", "Dogs");
        for (int i = 1; i <= 22; i++) {
            content.addReview(party, calls.uid(session), "Comment " + i);
        }
        assertEquals(23, calls.ok("/activity/review", session, "{\"activityId\":" + party.id
                + ",\"activityType\":4,\"content\":\"Comment 23\"}").get("cell").getAsInt());

        JsonObject first = calls.ok("/activity/reviewList", session, "{\"activityId\":" + party.id + ",\"time\":0,\"pageSize\":20}");
        assertEquals(23, first.get("count").getAsInt());
        JsonArray reviews = first.getAsJsonArray("reviewList");
        assertEquals(20, reviews.size());
        assertEquals(23, cell(reviews, 0));
        assertEquals(4, cell(reviews, 19));

        JsonArray older = calls.ok("/activity/reviewList", session, "{\"activityId\":" + party.id + ",\"time\":"
                + first.get("time").getAsLong() + ",\"pageSize\":20}").getAsJsonArray("reviewList");
        assertEquals(3, older.size());
        assertEquals(1, cell(older, 2));
        assertEquals("Comment 1", older.get(2).getAsJsonObject().get("content").getAsString());
    }

    private static int cell(JsonArray reviews, int i) {
        return reviews.get(i).getAsJsonObject().get("cell").getAsInt();
    }
}
