/*
 * Registers users and drives the follow, fan, friend, special-follow, blacklist, account and
 * Weibo-friend endpoints, then checks the lists each user sees afterwards. Users are named by the
 * uids that ServerCalls reads from their sessions. The list requests share one paging suffix, and
 * the user helper accepts list entries that either wrap a user or are one.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** New accounts, following, follower and friend lists, special follows and blacklists. */
public class PeopleEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void followAndUnfollowChangeTheAttentionFansAndFriendLists() throws Exception {
        String a = calls.register("a@people.example", "Ann");
        String b = calls.register("b@people.example", "Bob");
        long uidA = calls.uid(a);
        long uidB = calls.uid(b);
        // This is the tail of every list request. It closes the JSON object opened with the uid
        // and asks for page 1 of up to 20 with time 0.
        String page = ",\"time\":0,\"pageNum\":1,\"pageSize\":20}";

        calls.ok("/friend/add", a, "{\"friendId\":" + uidB + "}");
        JsonArray attentions = calls.ok("/friend/attentionList", a, "{\"uid\":" + uidA + page).getAsJsonArray("attentions");
        assertEquals(1, attentions.size());
        assertEquals(uidB, user(attentions, 0).get("uid").getAsLong());
        JsonArray fans = calls.ok("/friend/fansList", b, "{\"uid\":" + uidB + page).getAsJsonArray("fans");
        assertEquals(1, fans.size());
        // as Bob sees Ann: a fan
        assertEquals(Social.RELATION_FAN, user(fans, 0).get("relation").getAsInt());

        // Once Bob follows back the follow is mutual, and Ann's friend list holds one entry.
        calls.ok("/friend/add", b, "{\"friendId\":" + uidA + "}");
        assertEquals(1, calls.ok("/friend/list", a, "{\"uid\":" + uidA + page).getAsJsonArray("friends").size());

        // A single unfollow by Ann clears all three lists: her follows, Bob's fans and the mutual
        // friend list.
        calls.ok("/friend/del", a, "{\"friendId\":" + uidB + "}");
        assertEquals(0, calls.ok("/friend/attentionList", a, "{\"uid\":" + uidA + page).getAsJsonArray("attentions").size());
        assertEquals(0, calls.ok("/friend/fansList", b, "{\"uid\":" + uidB + page).getAsJsonArray("fans").size());
        assertEquals(0, calls.ok("/friend/list", a, "{\"uid\":" + uidA + page).getAsJsonArray("friends").size());
    }

    @Test
    public void blockingEndsTheFollowsAndBarsASpecialFollow() throws Exception {
        String a = calls.register("c@people.example", "Cat");
        String b = calls.register("d@people.example", "Dan");
        long uidA = calls.uid(a);
        long uidB = calls.uid(b);
        calls.ok("/friend/specialAdd", a, "{\"friendId\":" + uidB + "}");
        // Only the first entry is read, because the special follow is the only follow Cat has.
        JsonObject followed = user(calls.ok("/friend/attentionList", a, "{\"uid\":" + uidA + "}").getAsJsonArray("attentions"), 0);
        assertEquals(PeopleEndpoints.SPECIAL, followed.get("isSpecial").getAsInt());

        // Dan's block of Cat alone drops Cat's follow of Dan, and a new special follow by Cat is
        // then refused with the blacklist code.
        calls.ok("/user/addBlack", b, "{\"uid\":" + uidA + "}");
        assertEquals(0, calls.ok("/friend/attentionList", a, "{\"uid\":" + uidA + "}").getAsJsonArray("attentions").size());
        assertEquals(PeopleEndpoints.BLACK_CANNOT_ATTENTION, calls.code("/friend/specialAdd", a, "{\"friendId\":" + uidB + "}"));
        assertEquals(uidA, user(calls.ok("/user/blackList", b, "{\"pageNum\":1,\"pageSize\":20}").getAsJsonArray("blackList"), 0)
                .get("uid").getAsLong());
    }

    @Test
    public void aNewAccountStartsWithNoticesOnAndTheServersDefaultAvatar() throws Exception {
        String session = calls.register("new@people.example", "Newcomer");
        // Account.isShowNotice reads the lowest byte: bit 5 all notices, bit 0 quiet hours
        int privacy = calls.registered.get("privacy").getAsInt();
        // 0x7E is 0111 1110: bit 5 is set, so all notices are on, and bit 0 is clear, so quiet
        // hours are off. Bit 8 must also be clear.
        assertEquals(0x7E, privacy & 0xFF);
        assertEquals(0, (privacy >> 8) & 1);

        String icon = calls.registered.getAsJsonObject("user").get("icon").getAsString();
        // The default avatar lives on the server's own file host and must also download at the
        // size the web pages request.
        assertTrue(icon, icon.startsWith(ReplacementServer.HOST_FILES));
        // the web pages ask for the picture at a fixed size
        assertNotNull(calls.picture(icon + "?imageView2/1/w/150/h/150"));
        // /user/info with no uid answers for the caller's own account, with the same icon.
        assertEquals(icon, calls.ok("/user/info", session, "{}").getAsJsonObject("user").get("icon").getAsString());
    }

    @Test
    public void weiboFriendsAreTheOtherWeiboAccountsPageByPage() throws Exception {
        String wes = calls.register("wes@people.example", "Wes");
        String val = calls.register("val@people.example", "Val");
        // Each account binds a Weibo id, token and name of its own, and the friends page reports
        // these back.
        calls.ok("/user/accountBind", wes, "{\"type\":2,\"account\":\"5001001\",\"token\":\"t\",\"thirdName\":\"wes_w\"}");
        calls.ok("/user/accountBind", val, "{\"type\":2,\"account\":\"5001002\",\"token\":\"t\",\"thirdName\":\"val_v\"}");
        // as HttpSinaStore.getBilateral asks it, for Val's Weibo account
        String url = "http://api.weibo.com/2/friendships/friends/bilateral.json?access_token=t&uid=5001002&count=20&page=";
        // Page 1 for Val's Weibo account lists only Wes's account, not Val's own.
        JsonArray users = Call.parseObject(new String(calls.download(url + 1), "UTF-8")).getAsJsonArray("users");
        assertEquals(1, users.size());
        assertEquals(5001001L, users.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals("wes_w", users.get(0).getAsJsonObject().get("name").getAsString());
        // an empty page ends the app's paging
        assertEquals(0, Call.parseObject(new String(calls.download(url + 2), "UTF-8")).getAsJsonArray("users").size());
    }

    /**
     * Returns the user object of the i-th entry, whether the entry wraps it under "user" or is the
     * user itself.
     */
    private static JsonObject user(JsonArray list, int i) {
        JsonObject item = list.get(i).getAsJsonObject();
        return item.has("user") ? item.getAsJsonObject("user") : item;
    }
}
