/*
 * Seeds events directly through Editorial and reads their comments and statements back through the
 * activity endpoints. The comment test gives each comment a floor number, cell, and pages the list
 * newest first with a time cursor. The debate test checks which side each statement carries.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Events' statements and comments at the envelope level. */
public class PartyEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void eventCommentsCountTheirFloorsAndPageOnToTheOldest() throws Exception {
        String session = calls.register("floor@party.example", "Commenter");
        Editorial.Content content = Editorial.content(calls.server);
        Editorial.Party party = content.addParty(4, "Cats or dogs?", "<p>Pick one</p>", "Cats", "Dogs");
        for (int i = 1; i <= 22; i++) {
            // Twenty-two comments are seeded directly, so the one posted over HTTP is the 23rd and
            // its reply carries cell 23.
            content.addReview(party, calls.uid(session), "Comment " + i);
        }
        assertEquals(23, calls.ok("/activity/review", session, "{\"activityId\":" + party.id
                + ",\"activityType\":4,\"content\":\"Comment 23\"}").get("cell").getAsInt());

        JsonObject first = calls.ok("/activity/reviewList", session, "{\"activityId\":" + party.id + ",\"time\":0,\"pageSize\":20}");
        assertEquals(23, first.get("count").getAsInt());
        JsonArray reviews = first.getAsJsonArray("reviewList");
        assertEquals(20, reviews.size());
        // The list is newest first, twenty to a page: cells run from 23 down to 4, since 23 − 19 =
        // 4.
        assertEquals(23, cell(reviews, 0));
        assertEquals(4, cell(reviews, 19));

        JsonArray older = calls.ok("/activity/reviewList", session, "{\"activityId\":" + party.id + ",\"time\":"
                + first.get("time").getAsLong() + ",\"pageSize\":20}").getAsJsonArray("reviewList");
        // The first page's cursor leaves cells 3, 2 and 1, and the last of these is the first
        // comment ever added.
        assertEquals(3, older.size());
        assertEquals(1, cell(older, 2));
        assertEquals("Comment 1", older.get(2).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aDebatesTwoStatementsCarryTheirSides() throws Exception {
        String session = calls.register("side@party.example", "Reader");
        Editorial.Party debate = Editorial.content(calls.server).addParty(5, "Cats or dogs?", "<p>Pick a side</p>", "Cats", "Dogs");
        JsonArray items = calls.ok("/activity/detail_3_0", session, "{\"activityId\":" + debate.id + "}").getAsJsonArray("items");
        // the debate page puts side 1 on the left, side 2 on the right
        assertEquals(1, items.get(0).getAsJsonObject().get("itemType").getAsInt());
        assertEquals(2, items.get(1).getAsJsonObject().get("itemType").getAsInt());
    }

    /**
     * Reads the floor number of the i-th entry of a review list.
     */
    private static int cell(JsonArray reviews, int i) {
        return reviews.get(i).getAsJsonObject().get("cell").getAsInt();
    }
}
