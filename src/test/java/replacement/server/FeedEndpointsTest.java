package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;

import callara.client.android.library.http.gpb.FYPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import static org.junit.Assert.assertEquals;

/**
 * The feed, follow and Me-tab paths of the replacement server at the envelope level, with
 * requests built as HttpStoreManager builds them.
 */
public class FeedEndpointsTest {

    private static final String LOGIN = "http://login.release.example";
    private static final String CIRCLE = ReplacementServer.HOST_CIRCLE;
    private static final String BIZ = ReplacementServer.HOST_BIZ;
    private ReplacementServer server;
    private Proxy proxy;

    @Before
    public void setUp() throws Exception {
        int port = ReplacementServer.start(0);
        server = ReplacementServer.get();
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void aPostedShareIsInTheLatestFeedAndLikesCountIt() throws Exception {
        String author = register("a@feed.example");
        String fan = register("b@feed.example");
        long id = ok(CIRCLE + "/dynamic/post/publish", author,
                "{\"content\":\"hello\",\"lat\":0,\"lng\":0,\"address\":\"\",\"type\":4}").get("id").getAsLong();

        JsonObject share = firstShare(ok(CIRCLE + "/dynamic/latest", fan, "{\"pageSize\":20,\"time\":0}"));
        assertEquals(id, share.get("id").getAsLong());
        assertEquals("hello", share.get("content").getAsString());
        assertEquals(0, share.get("likeNum").getAsInt());

        String like = "{\"targetId\":" + id + ",\"dynamicType\":1}";
        ok(CIRCLE + "/common/post/doLike", fan, like);
        ok(CIRCLE + "/common/post/doLike", fan, like);
        share = firstShare(ok(CIRCLE + "/dynamic/latest", fan, "{\"pageSize\":20,\"time\":0}"));
        assertEquals(1, share.get("likeNum").getAsInt());
        assertEquals(1, share.get("isLike").getAsInt());
        // the first like chose the share for the choice feed
        assertEquals(1, ok(CIRCLE + "/choice/index_4_0", fan, "{\"minTime\":0,\"maxTime\":0}")
                .getAsJsonArray("dynamics").size());

        ok(CIRCLE + "/common/post/unLike", fan, like);
        share = firstShare(ok(CIRCLE + "/dynamic/latest", author, "{\"pageSize\":20,\"time\":0}"));
        assertEquals(0, share.get("likeNum").getAsInt());
    }

    @Test
    public void theTimeCursorPagesOlderSharesWithoutRepeats() throws Exception {
        String author = register("p@feed.example");
        for (int i = 1; i <= 3; i++) {
            ok(CIRCLE + "/dynamic/post/publish", author, "{\"content\":\"s" + i + "\",\"type\":4}");
        }
        JsonObject first = ok(CIRCLE + "/dynamic/latest", author, "{\"pageSize\":2,\"time\":0}");
        assertEquals(2, first.getAsJsonArray("dynamics").size());
        JsonObject second = ok(CIRCLE + "/dynamic/latest", author,
                "{\"pageSize\":2,\"time\":" + first.get("time").getAsLong() + "}");
        JsonArray rest = second.getAsJsonArray("dynamics");
        assertEquals(1, rest.size());
        assertEquals("s1", rest.get(0).getAsJsonObject().getAsJsonObject("object").get("content").getAsString());
    }

    @Test
    public void followingChangesCountsRelationAndTheFollowedFeed() throws Exception {
        String a = register("f1@feed.example");
        String b = register("f2@feed.example");
        long uidA = ok(BIZ + "/user/userCenter", a, "{}").getAsJsonObject("user").get("uid").getAsLong();
        long uidB = ok(BIZ + "/user/userCenter", b, "{}").getAsJsonObject("user").get("uid").getAsLong();
        ok(CIRCLE + "/dynamic/post/publish", b, "{\"content\":\"mine\",\"type\":4}");
        assertEquals(0, ok(CIRCLE + "/dynamic/myDynamics_4_0", a, "{\"time\":0,\"pullType\":1,\"pageSize\":20}")
                .getAsJsonArray("dynamics").size());

        ok(BIZ + "/friend/add", a, "{\"friendId\":" + uidB + "}");
        JsonObject infoA = ok(BIZ + "/user/info", a, "{\"uid\":" + uidA + "}");
        JsonObject infoB = ok(BIZ + "/user/info", a, "{\"uid\":" + uidB + "}");
        assertEquals(1, infoA.get("attNum").getAsInt());
        assertEquals(1, infoB.get("fansNum").getAsInt());
        assertEquals(2, infoB.getAsJsonObject("user").get("relation").getAsInt());
        JsonObject mine = ok(CIRCLE + "/dynamic/myDynamics_4_0", a, "{\"time\":0,\"pullType\":1,\"pageSize\":20}");
        assertEquals(1, mine.getAsJsonArray("dynamics").size());
        assertEquals(1, mine.get("isAttention").getAsInt());

        ok(BIZ + "/friend/del", a, "{\"friendId\":" + uidB + "}");
        assertEquals(0, ok(BIZ + "/user/info", b, "{\"uid\":" + uidB + "}").get("fansNum").getAsInt());
    }

    @Test
    public void onlyTheAuthorDeletesAndVisitorsCannotLike() throws Exception {
        String author = register("d1@feed.example");
        String other = register("d2@feed.example");
        String visitor = call(LOGIN + "/login/guestLogin", "", "{}").getCommonResp().getCommonResult().getNewSessionId();
        long id = ok(CIRCLE + "/dynamic/post/publish", author, "{\"content\":\"x\",\"type\":4}").get("id").getAsLong();
        String target = "{\"dynamicType\":1,\"targetId\":" + id + "}";

        assertEquals(101, code(CIRCLE + "/common/post/doLike", visitor, target));
        assertEquals(6102, code(CIRCLE + "/common/post/deletePost", other, target));
        assertEquals(200, code(CIRCLE + "/common/post/deletePost", author, target));
        assertEquals(6103, code(CIRCLE + "/common/post/doLike", other, target));
        assertEquals(0, ok(CIRCLE + "/dynamic/latest", other, "{\"pageSize\":20,\"time\":0}")
                .getAsJsonArray("dynamics").size());
    }

    @Test
    public void collectsListNewestFirstAndCancelByIds() throws Exception {
        String user = register("c@feed.example");
        ok(BIZ + "/user/collect", user, "{\"type\":8,\"targetId\":5}");
        ok(BIZ + "/user/collect", user, "{\"type\":5,\"targetId\":9}");
        JsonArray list = ok(BIZ + "/user/getMyCollectList", user, "{\"time\":0,\"pageSize\":20}").getAsJsonArray("collectList");
        assertEquals(2, list.size());
        JsonObject newest = list.get(0).getAsJsonObject();
        assertEquals(9, newest.getAsJsonObject("targetObject").get("id").getAsLong());

        ok(BIZ + "/user/cancelCollect", user, "{\"ids\":[" + newest.get("id").getAsLong() + "]}");
        list = ok(BIZ + "/user/getMyCollectList", user, "{\"time\":0,\"pageSize\":20}").getAsJsonArray("collectList");
        assertEquals(1, list.size());
        assertEquals(5, list.get(0).getAsJsonObject().getAsJsonObject("targetObject").get("articleId").getAsLong());
    }

    @Test
    public void theLikesListHoldsOthersLikesOnTheUsersPostsNewestFirstAndPages() throws Exception {
        String author = register("l@feed.example");
        String first = register("m@feed.example");
        String second = register("n@feed.example");
        long share = ok(CIRCLE + "/dynamic/post/publish", author,
                "{\"content\":\"liked\",\"lat\":0,\"lng\":0,\"address\":\"\",\"type\":4}").get("id").getAsLong();
        long authorUid = server.sessions().find(author).uid;
        long post = JobsBEndpoints.addPost(server, authorUid, JobsBEndpoints.circleId(server, "Dogs"), 0, "in a circle").id;
        ok(CIRCLE + "/common/post/doLike", first, "{\"targetId\":" + share + ",\"dynamicType\":1}");
        ok(CIRCLE + "/common/post/doLike", author, "{\"targetId\":" + share + ",\"dynamicType\":1}");
        ok(CIRCLE + "/common/post/doLike", second, "{\"targetId\":" + post + ",\"dynamicType\":2}");

        // the author's own like is not listed
        JsonObject page = ok(BIZ + "/user/userLikes", author, "{\"uid\":" + authorUid + ",\"time\":0,\"pageSize\":1}");
        assertEquals(2, page.get("count").getAsInt());
        JsonObject newest = page.getAsJsonArray("likes").get(0).getAsJsonObject();
        assertEquals(server.sessions().find(second).uid, newest.getAsJsonObject("user").get("uid").getAsLong());
        assertEquals(2, newest.getAsJsonObject("post").get("dynamicType").getAsInt());
        assertEquals(post, newest.getAsJsonObject("post").get("targetId").getAsLong());
        assertEquals("Dogs", newest.getAsJsonObject("post").getAsJsonObject("object").getAsJsonObject("circle")
                .get("circleName").getAsString());

        JsonArray older = ok(BIZ + "/user/userLikes", author, "{\"uid\":" + authorUid + ",\"time\":"
                + page.get("time").getAsLong() + ",\"pageSize\":20}").getAsJsonArray("likes");
        assertEquals(1, older.size());
        assertEquals(share, older.get(0).getAsJsonObject().getAsJsonObject("post").get("targetId").getAsLong());
    }

    // --- helpers ---

    private JsonObject firstShare(JsonObject page) {
        JsonObject dynamic = page.getAsJsonArray("dynamics").get(0).getAsJsonObject();
        assertEquals(1, dynamic.get("dynamicType").getAsInt());
        return dynamic.getAsJsonObject("object");
    }

    private String register(String address) throws Exception {
        call(LOGIN + "/login/getEmailCode", "", "{\"type\":1,\"account\":\"" + address + "\"}");
        FYPB.FY_CLIENT reg = post(LOGIN + "/login/reg", FYPB.FY_CLIENT.newBuilder().setRegistrReq(FYPB.REGISTR_REQ.newBuilder()
                .setClientInfo(info("")).setType(7).setName(address).setPassword("pw").setToken("").setExpireTime(0)
                .setVerifyCode(server.emailCode(address)).setCountryCode("86")
                .setParam(ByteString.copyFromUtf8("{\"nickName\":\"n\",\"gender\":1}"))).build());
        assertEquals(200, reg.getRegistrResp().getCommonResult().getErrCode());
        return reg.getRegistrResp().getCommonResult().getNewSessionId();
    }

    private JsonObject ok(String url, String session, String json) throws Exception {
        FYPB.FY_CLIENT answer = call(url, session, json);
        assertEquals(answer.getCommonResp().getCommonResult().getErrMsg(), 200,
                answer.getCommonResp().getCommonResult().getErrCode());
        return Call.parseObject(answer.getCommonResp().getResult().toStringUtf8());
    }

    private int code(String url, String session, String json) throws Exception {
        return call(url, session, json).getCommonResp().getCommonResult().getErrCode();
    }

    private static FYPB.CLIENT_INFO info(String session) {
        return FYPB.CLIENT_INFO.newBuilder().setSessionId(session.isEmpty() ? String.valueOf(System.currentTimeMillis()) : session)
                .setSeq(0).setAppVer(440).setPackageCode(1).setPlat(1).setLanguage(1).build();
    }

    private FYPB.FY_CLIENT call(String url, String session, String json) throws Exception {
        return post(url, FYPB.FY_CLIENT.newBuilder().setCommonReq(FYPB.COMMON_REQ.newBuilder().setClientInfo(info(session))
                .setParam(ByteString.copyFromUtf8(json))).build());
    }

    private FYPB.FY_CLIENT post(String url, FYPB.FY_CLIENT request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-protobuf");
        OutputStream out = connection.getOutputStream();
        out.write(Envelope.seal(request));
        out.close();
        assertEquals(200, connection.getResponseCode());
        return Envelope.read(ReplacementServer.readAll(connection.getInputStream()));
    }
}
