package replacement.server;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement server (not the app's code): points the Qiniu SDK's upload zone for this server's
 * tokens at the server. The SDK asks https://uc.qbox.me for the zone of a token's bucket, which
 * the http proxy setting does not reach; filling the SDK's zone cache for our access key and
 * bucket (as a zone answer would) makes it post uploads to http://UP_HOST, which the proxy
 * setting routes here. Does nothing when the SDK is not on the class path.
 */
final class QiniuZone {

    private QiniuZone() {
    }

    @SuppressWarnings("unchecked")
    static void routeTo(String upHost) {
        try {
            Class<?> autoZoneClass = Class.forName("com.qiniu.android.common.AutoZone");
            Object autoZone = autoZoneClass.getField("autoZone").get(null);
            Field zonesField = autoZoneClass.getDeclaredField("zones");
            zonesField.setAccessible(true);
            Map<Object, Object> zones = (Map<Object, Object>) zonesField.get(autoZone);

            Constructor<?> index = Class.forName("com.qiniu.android.common.AutoZone$ZoneIndex")
                    .getDeclaredConstructor(String.class, String.class);
            index.setAccessible(true);

            List<String> domains = new ArrayList<String>();
            domains.add(upHost);
            Map<String, Long> frozen = new ConcurrentHashMap<String, Long>();
            frozen.put(upHost, 0L);
            Object zoneInfo = Class.forName("com.qiniu.android.common.ZoneInfo")
                    .getConstructor(int.class, List.class, Map.class).newInstance(86400, domains, frozen);
            zones.put(index.newInstance(UploadEndpoints.ACCESS_KEY, UploadEndpoints.BUCKET), zoneInfo);
        } catch (ClassNotFoundException e) {
            // no Qiniu SDK in this JVM
        } catch (Exception e) {
            System.err.println("replacement server: could not set the Qiniu upload zone: " + e);
        }
    }
}
