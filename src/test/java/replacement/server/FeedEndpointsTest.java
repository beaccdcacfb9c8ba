/*
 * Exercises the feed, like, follow, delete, collect and likes-list endpoints through ServerCalls,
 * with each test registering fresh users and reading the JSON bodies the calls return. Shares are
 * published with /dynamic/post/publish and read back through /dynamic/latest. Its entries wrap the
 * share under "object" with dynamicType 1, and firstShare unwraps the first entry and checks that
 * type. Pages are walked with a time cursor: the "time" field of a reply is sent back as the next
 * request's "time", and 0 asks for the newest page.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The feed, follow and Me-tab paths of the replacement server at the envelope level, with
 * requests built as HttpStoreManager builds them.
 */
public class FeedEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void aPostedShareIsInTheLatestFeedAndLikesCountIt() throws Exception {
        String author = calls.register("a@feed.example", "n");
        String fan = calls.register("b@feed.example", "n");
        // The publish reply carries the new share's id, which the later like bodies and assertions
        // use to pick this share out.
        long id = calls.ok("/dynamic/post/publish", author,
                "{\"content\":\"hello\",\"lat\":0,\"lng\":0,\"address\":\"\",\"type\":4}").get("id").getAsLong();

        JsonObject share = firstShare(calls.ok("/dynamic/latest", fan, "{\"pageSize\":20,\"time\":0}"));
        assertEquals(id, share.get("id").getAsLong());
        assertEquals("hello", share.get("content").getAsString());
        assertEquals(0, share.get("likeNum").getAsInt());

        String like = "{\"targetId\":" + id + ",\"dynamicType\":1}";
        // The same user likes twice, yet likeNum must still read 1, so a repeated like is not
        // counted again.
        calls.ok("/common/post/doLike", fan, like);
        calls.ok("/common/post/doLike", fan, like);
        share = firstShare(calls.ok("/dynamic/latest", fan, "{\"pageSize\":20,\"time\":0}"));
        assertEquals(1, share.get("likeNum").getAsInt());
        assertEquals(1, share.get("isLike").getAsInt());
        // the first like chose the share for the choice feed
        assertEquals(1, calls.ok("/choice/index_4_0", fan, "{\"minTime\":0,\"maxTime\":0}")
                .getAsJsonArray("dynamics").size());

        // After the unlike, the feed is read from the author's session, so the count is checked
        // from a second user's side too.
        calls.ok("/common/post/unLike", fan, like);
        share = firstShare(calls.ok("/dynamic/latest", author, "{\"pageSize\":20,\"time\":0}"));
        assertEquals(0, share.get("likeNum").getAsInt());
    }

    @Test
    public void theTimeCursorPagesOlderSharesWithoutRepeats() throws Exception {
        String author = calls.register("p@feed.example", "n");
        for (int i = 1; i <= 3; i++) {
            calls.ok("/dynamic/post/publish", author, "{\"content\":\"s" + i + "\",\"type\":4}");
        }
        // Three shares are read with pageSize 2. The first page holds the two newest, s3 and s2,
        // so the page after its cursor must hold only s1.
        JsonObject first = calls.ok("/dynamic/latest", author, "{\"pageSize\":2,\"time\":0}");
        assertEquals(2, first.getAsJsonArray("dynamics").size());
        JsonObject second = calls.ok("/dynamic/latest", author,
                "{\"pageSize\":2,\"time\":" + first.get("time").getAsLong() + "}");
        JsonArray rest = second.getAsJsonArray("dynamics");
        assertEquals(1, rest.size());
        assertEquals("s1", rest.get(0).getAsJsonObject().getAsJsonObject("object").get("content").getAsString());
    }

    @Test
    public void followingChangesCountsRelationAndTheFollowedFeed() throws Exception {
        String a = calls.register("f1@feed.example", "n");
        String b = calls.register("f2@feed.example", "n");
        // The uids are read from /user/userCenter so the follow and info requests can name users
        // by id.
        long uidA = calls.ok("/user/userCenter", a, "{}").getAsJsonObject("user").get("uid").getAsLong();
        long uidB = calls.ok("/user/userCenter", b, "{}").getAsJsonObject("user").get("uid").getAsLong();
        calls.ok("/dynamic/post/publish", b, "{\"content\":\"mine\",\"type\":4}");
        // Before any follow, A's followed feed is empty even though B has already posted.
        assertEquals(0, calls.ok("/dynamic/myDynamics_4_0", a, "{\"time\":0,\"pullType\":1,\"pageSize\":20}")
                .getAsJsonArray("dynamics").size());

        calls.ok("/friend/add", a, "{\"friendId\":" + uidB + "}");
        // Both profiles are read from A's session, and each count belongs to the profile's owner:
        // A follows one user and B has one fan.
        JsonObject infoA = calls.ok("/user/info", a, "{\"uid\":" + uidA + "}");
        JsonObject infoB = calls.ok("/user/info", a, "{\"uid\":" + uidB + "}");
        assertEquals(1, infoA.get("attNum").getAsInt());
        assertEquals(1, infoB.get("fansNum").getAsInt());
        assertEquals(2, infoB.getAsJsonObject("user").get("relation").getAsInt());
        JsonObject mine = calls.ok("/dynamic/myDynamics_4_0", a, "{\"time\":0,\"pullType\":1,\"pageSize\":20}");
        assertEquals(1, mine.getAsJsonArray("dynamics").size());
        assertEquals(1, mine.get("isAttention").getAsInt());

        calls.ok("/friend/del", a, "{\"friendId\":" + uidB + "}");
        // After the unfollow, B's fan count, read in B's own session, is back to 0.
        assertEquals(0, calls.ok("/user/info", b, "{\"uid\":" + uidB + "}").get("fansNum").getAsInt());
    }

    @Test
    public void onlyTheAuthorDeletesAndVisitorsCannotLike() throws Exception {
        String author = calls.register("d1@feed.example", "n");
        String other = calls.register("d2@feed.example", "n");
        // A guest login goes straight to the login service with an empty session and takes the new
        // session id from the reply's common result. This gives a session that is not a registered
        // account.
        String visitor = calls.call(ServerCalls.LOGIN + "/login/guestLogin", "", "{}").getCommonResp().getCommonResult().getNewSessionId();
        long id = calls.ok("/dynamic/post/publish", author, "{\"content\":\"x\",\"type\":4}").get("id").getAsLong();
        String target = "{\"dynamicType\":1,\"targetId\":" + id + "}";

        // Each refusal comes back with its own code. The guest may not like, the other user may
        // not delete, and once the author's delete answers 200 a like on the removed share is
        // refused as well.
        assertEquals(101, calls.code("/common/post/doLike", visitor, target));
        assertEquals(6102, calls.code("/common/post/deletePost", other, target));
        assertEquals(200, calls.code("/common/post/deletePost", author, target));
        assertEquals(6103, calls.code("/common/post/doLike", other, target));
        // The deleted share no longer appears in the other user's latest feed.
        assertEquals(0, calls.ok("/dynamic/latest", other, "{\"pageSize\":20,\"time\":0}")
                .getAsJsonArray("dynamics").size());
    }

    @Test
    public void collectsListNewestFirstAndCancelByIds() throws Exception {
        String user = calls.register("c@feed.example", "n");
        // Two collects of different types are made; the later one, targetId 9, must head the list.
        calls.ok("/user/collect", user, "{\"type\":8,\"targetId\":5}");
        calls.ok("/user/collect", user, "{\"type\":5,\"targetId\":9}");
        JsonArray list = calls.ok("/user/getMyCollectList", user, "{\"time\":0,\"pageSize\":20}").getAsJsonArray("collectList");
        assertEquals(2, list.size());
        JsonObject newest = list.get(0).getAsJsonObject();
        // Each collect type shapes targetObject differently. The type 5 entry names its target by
        // "id", and the type 8 entry by "articleId".
        assertEquals(9, newest.getAsJsonObject("targetObject").get("id").getAsLong());

        // cancelCollect takes the list entry's own id, not the target's, inside an ids array.
        calls.ok("/user/cancelCollect", user, "{\"ids\":[" + newest.get("id").getAsLong() + "]}");
        list = calls.ok("/user/getMyCollectList", user, "{\"time\":0,\"pageSize\":20}").getAsJsonArray("collectList");
        assertEquals(1, list.size());
        assertEquals(5, list.get(0).getAsJsonObject().getAsJsonObject("targetObject").get("articleId").getAsLong());
    }

    @Test
    public void theLikesListHoldsOthersLikesOnTheUsersPostsNewestFirstAndPages() throws Exception {
        String author = calls.register("l@feed.example", "n");
        String first = calls.register("m@feed.example", "n");
        String second = calls.register("n@feed.example", "n");
        long share = calls.ok("/dynamic/post/publish", author,
                "{\"content\":\"liked\",\"lat\":0,\"lng\":0,\"address\":\"\",\"type\":4}").get("id").getAsLong();
        // The author's uid is read from the server's session table, because the circle post below
        // is added directly on the server and not over HTTP.
        long authorUid = calls.server.sessions().find(author).uid;
        // The circle post goes into the circle named Dogs and gives the likes list a second kind
        // of target, dynamicType 2.
        long post = CircleEndpoints.addPost(calls.server, authorUid, CircleEndpoints.circleId(calls.server, "Dogs"), 0, "in a circle").id;
        calls.ok("/common/post/doLike", first, "{\"targetId\":" + share + ",\"dynamicType\":1}");
        // The author also likes their own share. That like must be left out, which leaves two
        // listed likes.
        calls.ok("/common/post/doLike", author, "{\"targetId\":" + share + ",\"dynamicType\":1}");
        calls.ok("/common/post/doLike", second, "{\"targetId\":" + post + ",\"dynamicType\":2}");

        // the author's own like is not listed
        JsonObject page = calls.ok("/user/userLikes", author, "{\"uid\":" + authorUid + ",\"time\":0,\"pageSize\":1}");
        // count covers both listed likes even though pageSize 1 returns only the newest one: the
        // second user's like on the circle post.
        assertEquals(2, page.get("count").getAsInt());
        JsonObject newest = page.getAsJsonArray("likes").get(0).getAsJsonObject();
        assertEquals(calls.server.sessions().find(second).uid, newest.getAsJsonObject("user").get("uid").getAsLong());
        assertEquals(2, newest.getAsJsonObject("post").get("dynamicType").getAsInt());
        assertEquals(post, newest.getAsJsonObject("post").get("targetId").getAsLong());
        assertEquals("Dogs", newest.getAsJsonObject("post").getAsJsonObject("object").getAsJsonObject("circle")
                .get("circleName").getAsString());

        // Sending back the first page's time cursor yields the one older like, the first user's
        // like on the share.
        JsonArray older = calls.ok("/user/userLikes", author, "{\"uid\":" + authorUid + ",\"time\":"
                + page.get("time").getAsLong() + ",\"pageSize\":20}").getAsJsonArray("likes");
        assertEquals(1, older.size());
        assertEquals(share, older.get(0).getAsJsonObject().getAsJsonObject("post").get("targetId").getAsLong());
    }

    // --- helpers ---

    private JsonObject firstShare(JsonObject page) {
        // Fails if the newest feed entry is not a share, then returns the share body inside it.
        JsonObject dynamic = page.getAsJsonArray("dynamics").get(0).getAsJsonObject();
        assertEquals(1, dynamic.get("dynamicType").getAsInt());
        return dynamic.getAsJsonObject("object");
    }
}
