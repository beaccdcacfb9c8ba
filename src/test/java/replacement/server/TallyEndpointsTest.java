/*
 * Tests the tally book endpoints on a fresh server. The test adds four entries and checks the
 * order of the list. It then checks the monthly summary by category for the current month, and
 * finally the refusal of a zero amount.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The tally book at the envelope level. */
public class TallyEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void anAddedEntryIsInTheListAndInItsMonthsSummaryByCategory() throws Exception {
        String session = calls.register("t@tally.example", "Tally");
        long now = System.currentTimeMillis();
        // 400 days back always falls in an earlier month, so this entry must stay out of the
        // current month's summary.
        long lastYear = now - 400L * 24 * 60 * 60 * 1000;
        calls.ok("/tallybook/add", session, "{\"money\":30,\"name\":\"Food\",\"content\":\"\",\"createTime\":" + (now - 2) + "}");
        calls.ok("/tallybook/add", session, "{\"money\":100,\"name\":\"Vet\",\"content\":\"shots\",\"createTime\":" + (now - 1) + "}");
        calls.ok("/tallybook/add", session, "{\"money\":7,\"name\":\"Food\",\"content\":\"\",\"createTime\":" + lastYear + "}");
        JsonObject added = calls.ok("/tallybook/add", session, "{\"money\":20,\"name\":\"Food\",\"content\":\"treats\",\"createTime\":" + now + "}");
        // The server is new for each test, so the four entries get ids 1 to 4 and the last one
        // gets 4.
        assertEquals(4, added.get("tallybookId").getAsLong());

        JsonArray list = calls.ok("/tallybook/list", session, "{}").getAsJsonArray("tallys");
        assertEquals(4, list.size());
        // The list is newest first, so the entry created at now comes first and last year's comes
        // at index 3.
        JsonObject newest = list.get(0).getAsJsonObject();
        assertEquals("treats", newest.get("content").getAsString());
        assertEquals(20, newest.get("money").getAsLong());
        assertEquals(now, newest.get("createTime").getAsLong());
        assertEquals(lastYear, list.get(3).getAsJsonObject().get("createTime").getAsLong());

        // this month: Food 30 + 20, Vet 100; last year's entry is not counted
        String month = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date(now));
        JsonArray reports = calls.ok("/tallybook/summaryReport", session, "{\"date\":\"" + month + "\"}").getAsJsonArray("reports");
        assertEquals(2, reports.size());
        // The current month holds Food 30 + 20 = 50 and Vet 100. The 7 from last year is left out.
        assertEquals(50, reports.get(0).getAsJsonObject().get("money").getAsLong());
        assertEquals(100, reports.get(1).getAsJsonObject().get("money").getAsLong());

        // A money value of 0 is refused as a parameter error.
        assertEquals(Answer.PARAMS_EXCEPTION, calls.code("/tallybook/add", session, "{\"money\":0,\"name\":\"Food\"}"));
    }
}
