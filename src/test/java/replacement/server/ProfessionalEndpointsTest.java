/*
 * Checks professionals' detail pages and the smart hardware catalogue over the envelope endpoints,
 * after appointing one professional directly on the server.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Professionals' details and the smart hardware catalogue at the envelope level. */
public class ProfessionalEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void onlyAnAppointedProfessionalsDetailCarriesItsUid() throws Exception {
        String plain = calls.register("plain@expert.example", "Plain");
        String vet = calls.register("vet@expert.example", "Vet");
        // Vet is appointed with professional type 2 before any request, so only that account has a
        // professional detail.
        ProfessionalEndpoints.of(calls.server).appoint(calls.uid(vet), 2, "Vet", "Cats");

        // the client takes any uid above 0 for a professional
        JsonObject mine = calls.ok("/professional/detail", plain, "{\"uid\":" + calls.uid(plain) + "}");
        // An ordinary user's detail answers uid 0 and type 0, which keeps the client from treating
        // them as a professional.
        assertEquals(0, mine.get("uid").getAsLong());
        assertEquals(0, mine.get("professionalType").getAsInt());
        JsonObject expert = calls.ok("/professional/detail", plain, "{\"uid\":" + calls.uid(vet) + "}");
        assertEquals(calls.uid(vet), expert.get("uid").getAsLong());
        assertEquals(2, expert.get("professionalType").getAsInt());
    }

    @Test
    public void hardwareIconsAreServedAtUrlsWithoutSpaces() throws Exception {
        String session = calls.register("hw@expert.example", "Gadget");
        JsonArray products = calls.ok("/device/smartProductList", session, "{}").getAsJsonArray("productList");
        // The catalogue holds three products, and each icon must be a URL without spaces that
        // downloads.
        assertEquals(3, products.size());
        for (int i = 0; i < products.size(); i++) {
            String icon = products.get(i).getAsJsonObject().get("icon").getAsString();
            assertFalse(icon, icon.contains(" "));
            assertNotNull(icon, calls.picture(icon));
        }
    }
}
