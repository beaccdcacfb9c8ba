// Stand-in for ShareSDK's sign-in platforms (cn.sharesdk.framework.Platform), not served by any
// registry and whose platforms (WeChat, QQ, Weibo, Facebook, Line) can't be reached here. Each
// platform has one plain local account on this device: an id and a nickname made on its first
// sign-in and kept after. authorize() signs that account in with a new token valid for 30 days;
// showUser() answers once its profile is in getDb() (signing in first when needed). Results
// arrive on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;

    private final String mName;
    private final PlatformDb mDb;
    private PlatformActionListener mListener;

    Platform(Context context, String name) {
        mName = name;
        mDb = new PlatformDb(context.getApplicationContext().getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE));
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public boolean isAuthValid() {
        return mDb.isValid();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void removeAccount(boolean removeCookie) {
        // The removeCookie argument is ignored in this stub; ShareSDK also uses it to decide
        // whether the platform's cookies are cleared.
        mDb.removeAccount();
    }

    public void authorize() {
        mDb.signIn(mName, TOKEN_LIFE_MS);
        answer(ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    /** account: null for the signed-in account's own profile. */
    public void showUser(String account) {
        if (!isAuthValid()) {
            mDb.signIn(mName, TOKEN_LIFE_MS);
        }
        // The result map is always empty here, whereas ShareSDK fills it with the user's profile
        // fields.
        answer(ACTION_USER_INFOR, new HashMap<String, Object>());
    }

    private void answer(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, action, res);
            }
        });
    }
}
