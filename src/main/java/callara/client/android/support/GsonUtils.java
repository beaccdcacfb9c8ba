/*
 * Shares one lazily built Gson across the process and offers two sets of helpers around it. parse
 * passes straight to toJson or fromJson and lets their exceptions reach the caller. parseIfNull
 * turns null or empty input, and any conversion exception, into an empty result and logs the
 * failure.
 */
package callara.client.android.support;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import callara.client.android.utils.LogUtils;

/**
 * One shared Gson. parse throws on bad JSON; parseIfNull gives null instead (and "" for a null
 * object).
 */
public class GsonUtils {

    private static final String TAG = "GsonUtils";

    /**
     * Built with Gson's default settings. Serialisation is not limited to Expose fields, and null
     * fields are left out of the output.
     */
    private final Gson mGson = new Gson();

    private GsonUtils() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, which makes creation lazy and
     * thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final GsonUtils INSTANCE = new GsonUtils();
    }

    public static GsonUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Gson getGson() {
        return mGson;
    }

    /**
     * A null object gives the text "null" here, where parseIfNull gives "".
     */
    public String parse(Object object) {
        return mGson.toJson(object);
    }

    public <T> T parse(Class<T> clazz, String json) {
        return mGson.fromJson(json, clazz);
    }

    public <T> T parse(Type type, String json) {
        return mGson.fromJson(json, type);
    }

    /** JSON of the object; "" for null or when it cannot be serialised. */
    public String parseIfNull(Object object) {
        if (object == null) {
            return "";
        }
        try {
            return mGson.toJson(object);
        } catch (Exception e) {
            LogUtils.e(TAG, "toJson " + object.getClass().getName(), e);
            return "";
        }
    }

    /** Null for empty or malformed JSON. */
    public <T> T parseIfNull(Class<T> clazz, String json) {
        // Empty or null input returns null before Gson is called. Whitespace-only text still goes
        // through fromJson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromJson " + clazz.getName(), e);
            return null;
        }
    }

    public <T> T parseIfNull(Type type, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromJson " + type, e);
            return null;
        }
    }
}
