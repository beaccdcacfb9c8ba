/*
 * Tests sticker packs, featured games, payment orders, gifts and adoption posts through biz calls
 * of the ServerCalls rule. Each test registers users with the local register helper, which also
 * stores the newest user's uid in a field. That is why a second registration changes which uid
 * later assertions use. Coins are given through the Wallet on the server object directly, because
 * no endpoint here grants them.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import java.io.ByteArrayInputStream;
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

    @Rule
    public final ServerCalls calls = new ServerCalls();
    /**
     * Holds the uid of the last user registered by this helper, not necessarily the user whose
     * session is being used.
     */
    private long uid;

    @Test
    public void buyingAStickerPackChargesOnceAndFailsWhenCoinsAreShort() throws Exception {
        String session = register("s@face.example");
        // pack 3 costs 20 coins
        assertEquals(8001, calls.code("/maps/buy", session, "{\"mapsId\":3}"));
        assertEquals(0, calls.ok("/maps/useList", session, "{}").getAsJsonArray("useList").size());

        Wallet.of(calls.server).addCoins(uid, 30, Wallet.TASK_INVITE, "test");
        calls.ok("/maps/buy", session, "{\"mapsId\":3}");
        // The second purchase of a pack the user already owns does not charge again: 30 minus 20
        // for the first purchase leaves 10.
        calls.ok("/maps/buy", session, "{\"mapsId\":3}");
        assertEquals(10, calls.ok("/user/userWalletInfo", session, "{}").get("coin").getAsInt());

        JsonArray useList = calls.ok("/maps/useList", session, "{}").getAsJsonArray("useList");
        assertEquals(1, useList.size());
        JsonObject pack = useList.get(0).getAsJsonObject();
        assertEquals(1, pack.get("buyStatus").getAsInt());
        // the zip the client downloads holds <id>.json at its root
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(calls.download(pack.get("downloadUrl").getAsString())));
        boolean json = false;
        // Scans every entry, because the test only needs 3.json to be somewhere in the archive.
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            json |= entry.getName().equals("3.json");
        }
        assertTrue(json);
    }

    @Test
    public void featuredGamesOfferAPackageTheServerServes() throws Exception {
        String session = register("g@game.example");
        JsonArray games = calls.ok("/game/fineList", session, "{\"pageNum\":1,\"pageSize\":20}").getAsJsonArray("games");
        // The server offers exactly two featured games.
        assertEquals(2, games.size());
        for (int i = 0; i < games.size(); i++) {
            String url = games.get(i).getAsJsonObject().get("downloadUrl").getAsString();
            assertTrue(url, url.endsWith(".apk"));
            // a zip, as a package is
            assertNotNull(new ZipInputStream(new ByteArrayInputStream(calls.download(url))).getNextEntry());
        }
    }

    @Test
    public void aPaymentOrderNeverCreditsDiamonds() throws Exception {
        String session = register("p@pay.example");
        // Creating an order returns a non-empty token, but nothing is paid, so the balances below
        // stay at zero.
        JsonObject order = calls.ok("/pay/createAliPayOrder", session, "{\"goodsId\":\"2\"}");
        assertFalse(order.get("tokenId").getAsString().isEmpty());
        calls.ok("/pay/createWechatPayOrder", session, "{\"goodsId\":\"2\"}");

        assertEquals(0, calls.ok("/goods/diamondList", session, "{}").get("diamond").getAsInt());
        assertEquals(0, calls.ok("/user/userWalletInfo", session, "{}").get("diamond").getAsInt());
        // A goods id the server does not know is refused with 6500.
        assertEquals(6500, calls.code("/pay/createAliPayOrder", session, "{\"goodsId\":\"99\"}"));
        // a diamond gift cannot be paid for with the unpaid order
        register("f@pay.example");
        // register replaced uid with the friend's uid, while session still belongs to the first
        // user.
        long friendUid = uid;
        // The gift costs 5 diamonds and the sender has none, so it is refused with 8002.
        assertEquals(8002, calls.code("/gift/send", session,
                "{\"uid\":" + friendUid + ",\"giftCount\":1,\"consumeCount\":5,\"giftId\":4}"));
    }

    @Test
    public void anAdoptionPostAppearsInTheListOfItsRace() throws Exception {
        String session = register("a@adopt.example");
        // The breed is taken from the server's own dog breeds, so the post belongs to the dog
        // race.
        Pets.Breed dog = Pets.of(calls.server).breeds(Pets.RACE_DOG, false).get(0);
        long id = calls.ok("/adopt/publish", session, "{\"introduce\":\"calm\",\"imageUrls\":[],\"content\":\"Rex needs a home\","
                + "\"cityId\":0,\"lat\":31230000,\"lng\":121470000,\"address\":\"here\",\"breedId\":" + dog.id
                + ",\"gender\":1,\"age\":6,\"source\":1,\"type\":1,\"attachment\":\"\"}").get("id").getAsLong();

        // raceId is filled in by String.format for each list call, and the other filters are left
        // at 0.
        String list = "{\"breedId\":0,\"raceId\":%d,\"gender\":0,\"type\":1,\"lat\":0,\"lng\":0,\"pageNum\":1,\"pageSize\":20,\"time\":0}";
        JsonArray dogs = calls.ok("/adopt/list", session, String.format(list, Pets.RACE_DOG)).getAsJsonArray("adopts");
        assertEquals(1, dogs.size());
        JsonObject info = dogs.get(0).getAsJsonObject().getAsJsonObject("adoptInfo");
        assertEquals(id, info.get("id").getAsLong());
        assertEquals("Rex needs a home", info.get("content").getAsString());
        assertEquals(uid, info.getAsJsonObject("user").get("uid").getAsLong());
        // The same list asked for the cat race is empty, so the race filter is applied.
        assertEquals(0, calls.ok("/adopt/list", session, String.format(list, Pets.RACE_CAT)).getAsJsonArray("adopts").size());

        // deleting (status change 3) takes it out of the list
        calls.ok("/adopt/updateStatus", session, "{\"adoptId\":" + id + ",\"type\":3}");
        // After the status change the post is gone even from this list.
        assertEquals(0, calls.ok("/adopt/list", session, String.format(list, 0)).getAsJsonArray("adopts").size());
    }

    // --- helpers ---

    /** Registers by e-mail, sets uid and returns the session. */
    private String register(String address) throws Exception {
        String session = calls.register(address, "n");
        uid = calls.uid(session);
        return session;
    }
}
