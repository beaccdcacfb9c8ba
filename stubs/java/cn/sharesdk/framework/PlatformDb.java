// Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb), not served by any registry: what a
// local platform keeps on this device, its account (id, nickname) and the last sign-in (token,
// expiry time).
package cn.sharesdk.framework;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class PlatformDb {

    private final SharedPreferences mPrefs;

    PlatformDb(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public String getUserId() {
        return mPrefs.getString("id", null);
    }

    public String getUserName() {
        return mPrefs.getString("nickname", null);
    }

    public String getToken() {
        return mPrefs.getString("token", null);
    }

    /** Expiry time of the token, in ms since the epoch; 0 without a sign-in. */
    public long getExpiresTime() {
        return mPrefs.getLong("expires", 0);
    }

    public boolean isValid() {
        return getToken() != null && getExpiresTime() > System.currentTimeMillis();
    }

    /** Makes the device's account on its first sign-in, then a new token for it. */
    void signIn(String platformName, long tokenLifeMs) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (getUserId() == null) {
            // a number, as the app reads a Weibo account's id
            String id = String.valueOf(ThreadLocalRandom.current().nextLong(1000000000L, 10000000000L));
            editor.putString("id", id).putString("nickname", platformName + " " + id.substring(0, 6));
        }
        editor.putString("token", UUID.randomUUID().toString().replace("-", ""))
                .putLong("expires", System.currentTimeMillis() + tokenLifeMs).commit();
    }

    void removeAccount() {
        mPrefs.edit().remove("token").remove("expires").apply();
    }
}
