/*
 * Registers a user and drives the daily sign-in through the envelope endpoints. The first sign-in
 * of the day pays 5 coins and a second one is refused. The wallet then holds exactly those 5
 * coins, and the reward list shows one day signed with only its first reward marked.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The daily sign-in at the envelope level. */
public class CoinEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void signingInPaysOnceADayAndTakesTheDaysReward() throws Exception {
        String session = calls.register("s@sign.example", "Signer");
        JsonObject before = calls.ok("/sign/rewardList", session, "{}");
        assertEquals(0, before.get("signDays").getAsInt());

        assertEquals(5, calls.ok("/sign/signIn", session, "{}").get("rewardCount").getAsInt());
        // A repeat on the same day is refused and not paid again, which is why the wallet below
        // still holds 5.
        assertEquals(Answer.PARAMS_EXCEPTION, calls.code("/sign/signIn", session, "{}"));
        assertEquals(5, Wallet.of(calls.server).purse(calls.uid(session)).coin);

        JsonObject after = calls.ok("/sign/rewardList", session, "{}");
        assertEquals(1, after.get("signDays").getAsInt());
        JsonArray rewards = after.getAsJsonArray("rewards");
        assertEquals(1, rewards.get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(0, rewards.get(1).getAsJsonObject().get("status").getAsInt());
    }
}
