package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Replacement server (not the app's code): paging and small parameter helpers of the services
 * areas. Number pages are 1-based; time pages use an item's id as the key: the answer's time is
 * the last item's id and the next page holds the items listed after it.
 */
final class Pages {

    static final int DEFAULT_SIZE = 20;

    private Pages() {
    }

    static int size(Call call) {
        long size = call.num("pageSize");
        return size <= 0 ? DEFAULT_SIZE : (int) Math.min(size, 200);
    }

    /** Page pageNum (1-based; 0 counts as 1) of list. */
    static <T> List<T> byNumber(List<T> list, long pageNum, int size) {
        int from = (int) Math.max(0, (Math.max(pageNum, 1) - 1) * size);
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The items after the one whose key is time (all from the start when time is 0), at most size. */
    static <T> List<T> after(List<T> list, List<Long> keys, long time, int size) {
        int from = 0;
        if (time > 0) {
            from = keys.indexOf(time) + 1;
            if (from == 0) {
                // an unknown key: nothing after it
                return new ArrayList<T>();
            }
        }
        return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + size)));
    }

    /** A page bean's count and time. */
    static JsonObject pageBean(int count, long time) {
        JsonObject bean = new JsonObject();
        bean.addProperty("count", count);
        bean.addProperty("time", time);
        return bean;
    }

    /** An object holding value under name. */
    static JsonObject bean(String name, JsonElement value) {
        JsonObject bean = new JsonObject();
        bean.add(name, value);
        return bean;
    }

    /** A page bean with its list under name. */
    static JsonObject pageBean(int count, long time, String name, JsonArray list) {
        JsonObject bean = pageBean(count, time);
        bean.add(name, list);
        return bean;
    }

    /** A JSON array parameter, an empty array when missing. */
    static JsonArray jsonArray(Call call, String name) {
        JsonElement e = call.params.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A number in text, 0 when it is none. */
    static long parse(String number) {
        try {
            return Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Midnight (local time) of the day holding time. */
    static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The strings of a JSON array parameter (image urls). */
    static List<String> strings(Call call, String name) {
        List<String> list = new ArrayList<String>();
        JsonElement e = call.params.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonPrimitive()) {
                    list.add(item.getAsString());
                } else if (item.isJsonObject() && item.getAsJsonObject().has("image")) {
                    list.add(item.getAsJsonObject().get("image").getAsString());
                }
            }
        }
        return list;
    }

    static JsonArray array(List<String> strings) {
        JsonArray array = new JsonArray();
        for (String s : strings) {
            array.add(s);
        }
        return array;
    }

    /** Metres between two points given in degrees x 1e6 (haversine). */
    static int distance(long lat1, long lng1, long lat2, long lng2) {
        double p1 = Math.toRadians(lat1 / 1e6);
        double p2 = Math.toRadians(lat2 / 1e6);
        double dp = p2 - p1;
        double dl = Math.toRadians((lng2 - lng1) / 1e6);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    /** The user bean of uid, or null when unknown. */
    static JsonObject user(ReplacementServer server, long uid) {
        Accounts.User user = server.accounts().user(uid);
        return user == null ? null : LoginEndpoints.userBean(user);
    }

    /** Adds the user bean of uid under name when uid is a known user. */
    static void addUser(ReplacementServer server, JsonObject bean, String name, long uid) {
        JsonObject user = uid > 0 ? user(server, uid) : null;
        if (user != null) {
            bean.add(name, user);
        }
    }
}
