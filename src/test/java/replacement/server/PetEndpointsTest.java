/*
 * Registers owners and drives the breed, pet, record and reminder endpoints, then reads the stored
 * state back through the info, list and calendar calls. The first test also checks every breed
 * colour against white with the luminance helper. The second test works in epoch milliseconds and
 * counts days from a fixed start, so every reminder time is a plain multiple of a day.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pets, their timeline events and care reminders at the envelope level. */
public class PetEndpointsTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void anAddedPetIsInTheOwnersPetListAndInfoAndOnlyTheOwnerMayEditIt() throws Exception {
        String owner = calls.register("o@pet.example", "Owner");
        String other = calls.register("x@pet.example", "Other");
        JsonObject breedBean = calls.ok("/pet/breed", owner, "{\"raceId\":1}").getAsJsonArray("breeds").get(0).getAsJsonObject();
        long breed = breedBean.get("id").getAsLong();
        // the breed tag is drawn in the breed's colour
        assertTrue(breedBean.get("color").getAsString().matches("#[0-9A-F]{6}"));
        // every breed's tag word, in its colour, reads on a white row (3:1)
        for (int race = 1; race <= 2; race++) {
            // Every breed of both races, 1 and 2, is checked.
            for (JsonElement each : calls.ok("/pet/breed", owner, "{\"raceId\":" + race + "}").getAsJsonArray("breeds")) {
                // The colour string is #RRGGBB; dropping the # and parsing base 16 gives the
                // packed 24-bit value.
                int rgb = Integer.parseInt(each.getAsJsonObject().get("color").getAsString().substring(1), 16);
                // White's luminance is 1, so the contrast ratio is 1.05 / (L + 0.05). The 3:1
                // bound holds while L ≤ 0.3, and black, for example, gives 21.
                assertTrue(each.toString(), 1.05 / (luminance(rgb) + 0.05) >= 3);
            }
        }

        // The add reply returns the owner's whole pet list, which here is just the new pet.
        JsonArray pets = calls.ok("/pet/add", owner, "{\"name\":\"Rex\",\"icon\":\"\",\"gender\":1,\"breed\":" + breed
                + ",\"birthday\":\"2020-5-1\",\"goHomeTime\":\"2020-6-1\"}").getAsJsonArray("pets");
        assertEquals(1, pets.size());
        long petId = pets.get(0).getAsJsonObject().get("id").getAsLong();

        JsonObject pet = calls.ok("/pet/info", other, "{\"petId\":" + petId + "}").getAsJsonObject("pet");
        assertEquals("Rex", pet.get("name").getAsString());
        assertEquals(calls.uid(owner), pet.get("uid").getAsLong());
        assertEquals(1, pet.getAsJsonObject("breed").get("raceId").getAsInt());
        // The birthday is compared with the server's own conversion of the same date string, so
        // the millisecond value is never written out here.
        assertEquals(PetEndpoints.date("2020-5-1"), pet.get("birthday").getAsLong());

        // Another user may read the pet but may not update it.
        assertEquals(PetEndpoints.NO_UPDATE_PET_INFO_PERMISSION,
                calls.code("/pet/update", other, "{\"petId\":" + petId + ",\"name\":\"Mine\"}"));
        calls.ok("/pet/update", owner, "{\"petId\":" + petId + ",\"name\":\"Max\"}");
        assertEquals("Max", calls.ok("/pet/info", owner, "{\"petId\":" + petId + "}")
                .getAsJsonObject("pet").get("name").getAsString());
        calls.ok("/pet/delete", owner, "{\"petId\":" + petId + "}");
        assertEquals(PetEndpoints.PET_NOT_EXIST, calls.code("/pet/info", owner, "{\"petId\":" + petId + "}"));
    }

    @Test
    public void aCareEventFinishesTheOpenReminderAndMovesItsNextTime() throws Exception {
        String owner = calls.register("r@pet.example", "Owner");
        long petId = calls.ok("/pet/add", owner, "{\"name\":\"Tom\",\"gender\":2,\"breed\":20,\"birthday\":\"2021-1-1\"}")
                .getAsJsonArray("pets").get(0).getAsJsonObject().get("id").getAsLong();
        // One day is 86,400,000 ms, and last sits 1000 days after the epoch.
        long day = 24L * 60 * 60 * 1000;
        long last = 1000 * day;
        // bath (type 4) every 10 days
        calls.ok("/pet/notice/open", owner, "{\"petId\":" + petId + ",\"type\":4,\"lastTime\":" + last
                + ",\"nextTime\":" + (last + 10 * day) + ",\"noticeDay\":1}");

        // event 5 is a bath
        long bath = last + 12 * day;
        // The bath is logged 12 days after the last one, two days after the reminder fell due.
        calls.ok("/pet/record/addEvent", owner, "{\"petId\":" + petId + ",\"eventId\":5,\"dateTime\":" + bath + "}");

        JsonObject notice = calls.ok("/pet/notice/info", owner, "{\"petId\":" + petId + ",\"type\":4}").getAsJsonObject("notice");
        // The event closes the open reminder and restarts the 10-day cycle from the bath itself,
        // not from the missed due date.
        assertEquals(bath, notice.get("lastTime").getAsLong());
        assertEquals(bath + 10 * day, notice.get("nextTime").getAsLong());
        JsonArray calendar = calls.ok("/pet/notice/calendar", owner, "{\"petId\":" + petId + ",\"start\":" + bath
                + ",\"end\":" + (bath + 15 * day) + "}").getAsJsonArray("calendars");
        // A 15-day window starting at the bath holds two entries: the finished reminder and the
        // next one at bath + 10 days.
        assertEquals(2, calendar.size());
        assertEquals(1, calendar.get(0).getAsJsonObject().get("isFinished").getAsInt());
        assertEquals(bath + 10 * day, calendar.get(1).getAsJsonObject().get("noticeTime").getAsLong());
        assertEquals(1, calls.ok("/pet/record/list", owner, "{\"petId\":" + petId + ",\"pageSize\":20,\"time\":0}")
                .getAsJsonArray("records").size());
    }

    /** Relative luminance of an sRGB colour, as the web's accessibility rules count it. */
    private static double luminance(int rgb) {
        double sum = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            // Shifts of 16, 8 and 0 pick out red, green and blue, and each is scaled to the range
            // 0..1.
            double c = ((rgb >> (16 - 8 * i)) & 0xFF) / 255.0;
            // Channel values up to 0.03928 are scaled linearly and larger ones follow the 2.4
            // power curve. White, with every channel at 1, sums to exactly 1.
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }
}
