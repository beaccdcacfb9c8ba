package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;

import callara.client.android.library.http.gpb.FYPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Sticker packs, featured games, payments and adoption posts of the replacement server at the
 * envelope level.
 */
public class ServicesEndpointsTest {

    private static final String LOGIN = "http://login.release.example";
    private static final String BIZ = ReplacementServer.HOST_BIZ;
    private ReplacementServer server;
    private Proxy proxy;
    private long uid;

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
    public void buyingAStickerPackChargesOnceAndFailsWhenCoinsAreShort() throws Exception {
        String session = register("s@face.example");
        // pack 3 costs 20 coins
        assertEquals(8001, code(BIZ + "/maps/buy", session, "{\"mapsId\":3}"));
        assertEquals(0, ok(BIZ + "/maps/useList", session, "{}").getAsJsonArray("useList").size());

        Wallet.of(server).addCoins(uid, 30, Wallet.TASK_INVITE, "test");
        ok(BIZ + "/maps/buy", session, "{\"mapsId\":3}");
        ok(BIZ + "/maps/buy", session, "{\"mapsId\":3}");
        assertEquals(10, ok(BIZ + "/user/userWalletInfo", session, "{}").get("coin").getAsInt());

        JsonArray useList = ok(BIZ + "/maps/useList", session, "{}").getAsJsonArray("useList");
        assertEquals(1, useList.size());
        JsonObject pack = useList.get(0).getAsJsonObject();
        assertEquals(1, pack.get("buyStatus").getAsInt());
        // the zip the client downloads holds <id>.json at its root
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(get(pack.get("downloadUrl").getAsString())));
        boolean json = false;
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            json |= entry.getName().equals("3.json");
        }
        assertTrue(json);
    }

    @Test
    public void featuredGamesOfferAPackageTheServerServes() throws Exception {
        String session = register("g@game.example");
        JsonArray games = ok(BIZ + "/game/fineList", session, "{\"pageNum\":1,\"pageSize\":20}").getAsJsonArray("games");
        assertEquals(2, games.size());
        for (int i = 0; i < games.size(); i++) {
            String url = games.get(i).getAsJsonObject().get("downloadUrl").getAsString();
            assertTrue(url, url.endsWith(".apk"));
            // a zip, as a package is
            assertNotNull(new ZipInputStream(new ByteArrayInputStream(get(url))).getNextEntry());
        }
    }

    @Test
    public void aPaymentOrderNeverCreditsDiamonds() throws Exception {
        String session = register("p@pay.example");
        JsonObject order = ok(BIZ + "/pay/createAliPayOrder", session, "{\"goodsId\":\"2\"}");
        assertFalse(order.get("tokenId").getAsString().isEmpty());
        ok(BIZ + "/pay/createWechatPayOrder", session, "{\"goodsId\":\"2\"}");

        assertEquals(0, ok(BIZ + "/goods/diamondList", session, "{}").get("diamond").getAsInt());
        assertEquals(0, ok(BIZ + "/user/userWalletInfo", session, "{}").get("diamond").getAsInt());
        assertEquals(6500, code(BIZ + "/pay/createAliPayOrder", session, "{\"goodsId\":\"99\"}"));
        // a diamond gift cannot be paid for with the unpaid order
        register("f@pay.example");
        long friendUid = uid;
        assertEquals(8002, code(BIZ + "/gift/send", session,
                "{\"uid\":" + friendUid + ",\"giftCount\":1,\"consumeCount\":5,\"giftId\":4}"));
    }

    @Test
    public void anAdoptionPostAppearsInTheListOfItsRace() throws Exception {
        String session = register("a@adopt.example");
        Pets.Breed dog = Pets.of(server).breeds(Pets.RACE_DOG, false).get(0);
        long id = ok(BIZ + "/adopt/publish", session, "{\"introduce\":\"calm\",\"imageUrls\":[],\"content\":\"Rex needs a home\","
                + "\"cityId\":0,\"lat\":31230000,\"lng\":121470000,\"address\":\"here\",\"breedId\":" + dog.id
                + ",\"gender\":1,\"age\":6,\"source\":1,\"type\":1,\"attachment\":\"\"}").get("id").getAsLong();

        String list = "{\"breedId\":0,\"raceId\":%d,\"gender\":0,\"type\":1,\"lat\":0,\"lng\":0,\"pageNum\":1,\"pageSize\":20,\"time\":0}";
        JsonArray dogs = ok(BIZ + "/adopt/list", session, String.format(list, Pets.RACE_DOG)).getAsJsonArray("adopts");
        assertEquals(1, dogs.size());
        JsonObject info = dogs.get(0).getAsJsonObject().getAsJsonObject("adoptInfo");
        assertEquals(id, info.get("id").getAsLong());
        assertEquals("Rex needs a home", info.get("content").getAsString());
        assertEquals(uid, info.getAsJsonObject("user").get("uid").getAsLong());
        assertEquals(0, ok(BIZ + "/adopt/list", session, String.format(list, Pets.RACE_CAT)).getAsJsonArray("adopts").size());

        // deleting (status change 3) takes it out of the list
        ok(BIZ + "/adopt/updateStatus", session, "{\"adoptId\":" + id + ",\"type\":3}");
        assertEquals(0, ok(BIZ + "/adopt/list", session, String.format(list, 0)).getAsJsonArray("adopts").size());
    }

    // --- helpers ---

    /** Registers by e-mail, sets uid and returns the session. */
    private String register(String address) throws Exception {
        call(LOGIN + "/login/getEmailCode", "", "{\"type\":1,\"account\":\"" + address + "\"}");
        FYPB.FY_CLIENT reg = post(LOGIN + "/login/reg", FYPB.FY_CLIENT.newBuilder().setRegistrReq(FYPB.REGISTR_REQ.newBuilder()
                .setClientInfo(info("")).setType(7).setName(address).setPassword("pw").setToken("").setExpireTime(0)
                .setVerifyCode(server.emailCode(address)).setCountryCode("86")
                .setParam(ByteString.copyFromUtf8("{\"nickName\":\"n\",\"gender\":1}"))).build());
        assertEquals(200, reg.getRegistrResp().getCommonResult().getErrCode());
        uid = Call.parseObject(reg.getRegistrResp().getResult().toStringUtf8()).getAsJsonObject("user").get("uid").getAsLong();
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

    private byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        assertEquals(200, connection.getResponseCode());
        return ReplacementServer.readAll(connection.getInputStream());
    }
}
