/*
 * Wraps one private SharedPreferences file, read through typed getters and written through the
 * saveOrUpdate overloads, del and clear. Every write opens its own editor and applies it, so each
 * call is a separate background write.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file. Saves apply at once in memory and reach the disk in the
 * background; commmitToDisk writes synchronously. Missing keys read as "", 0 or false.
 */
public class LocalPreferencesHelper {

    private final SharedPreferences mPreferences;

    public LocalPreferencesHelper(Context context, String name) {
        // The application context is used, so the helper keeps no activity alive. Context returns
        // the same preferences object for the same name, so helpers sharing a name see each
        // other's writes at once.
        mPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public float getFloat(String key) {
        // Floats have no getter that takes a default; a missing key reads as 0.
        return mPreferences.getFloat(key, 0f);
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void saveOrUpdate(String key, String value) {
        // apply updates memory at once and writes later without reporting failure. As with
        // SharedPreferences, a null value removes the key.
        mPreferences.edit().putString(key, value).apply();
    }

    public void saveOrUpdate(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void saveOrUpdate(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void saveOrUpdate(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void saveOrUpdate(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void del(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /** Writes the file now and waits for it. */
    public boolean commmitToDisk() {
        // An editor with no changes is committed, and commit's boolean result is returned.
        return mPreferences.edit().commit();
    }
}
