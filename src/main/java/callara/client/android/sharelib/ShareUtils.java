/*
 * Wraps third-party sign-in, saved-token checks and sharing in one process-wide singleton. Client
 * checks ask the PackageManager whether a platform's app package is installed. Token, sign-in and
 * profile calls look up the ShareSDK Platform by its name constant each time and read its
 * PlatformDb. Sign-in and profile requests both go through requestAccount, which first sets a
 * PlatformActionListener and then starts authorize or showUser; auth narrows those results to an
 * OnAuthListener. QQ and QZone sign-ins check for the QQ app first and report a missing client
 * without touching the Platform.
 */
package callara.client.android.sharelib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QQClientNotExistException;

/**
 * Third-party sign-in and share. Client checks look for the platform's app; sign-in, profile and
 * tokens go through the platforms of ShareSDK (here its stand-in, cn.sharesdk.framework); a short
 * message goes through the system SMS app; shares to a platform fail with the reason (a missing
 * QQ client as QQClientNotExistException).
 */
public class ShareUtils {

    /**
     * Names handed to ShareSDK.getPlatform and echoed back as the platform argument of
     * PlatformShareListener callbacks.
     */
    public static final String PLATFORM_WEIBO = "SinaWeibo";
    public static final String PLATFORM_QQ = "QQ";
    public static final String PLATFORM_QZONE = "QZone";
    public static final String PLATFORM_WECHAT = "Wechat";
    public static final String PLATFORM_WECHAT_MOMENTS = "WechatMoments";
    public static final String PLATFORM_FACEBOOK = "Facebook";
    public static final String PLATFORM_LINE = "Line";

    /**
     * Package names probed by isInstalled. QQ and QZone share the QQ package.
     */
    private static final String PKG_WEIBO = "com.sina.weibo";
    private static final String PKG_QQ = "com.tencent.mobileqq";
    private static final String PKG_WECHAT = "com.tencent.mm";
    private static final String PKG_FACEBOOK = "com.facebook.katana";

    /** Result of one share to a platform. */
    public interface PlatformShareListener {
        /**
         * Each callback receives the name constant of the platform the share was aimed at, for
         * example PLATFORM_WECHAT_MOMENTS from shareToWechatMoments.
         */
        void onComplete(String platform);

        void onError(String platform, Throwable throwable);

        void onCancel(String platform);
    }

    /**
     * Holds the application context, so the singleton does not keep an Activity alive. Every
     * Platform lookup uses it.
     */
    private final Context mContext;

    private ShareUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    private static ShareUtils sInstance;

    /**
     * Synchronized so that two threads cannot both build an instance. The first caller's context
     * fixes mContext for the whole process, and contexts passed later are ignored.
     */
    public static synchronized ShareUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareUtils(context);
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- clients

    private static boolean isInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so
        // catching that exception is the "not installed" answer. Flags 0 asks for no extra package
        // data.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean checkWeiboClientValid(Context context) {
        return isInstalled(context, PKG_WEIBO);
    }

    public boolean checkQQClientValid(Context context) {
        return isInstalled(context, PKG_QQ);
    }

    /**
     * QZone has no app of its own to check; it counts as available whenever the QQ package is
     * installed.
     */
    public boolean checkQzoneClientValid(Context context) {
        return isInstalled(context, PKG_QQ);
    }

    public boolean checkWechatClientValid(Context context) {
        return isInstalled(context, PKG_WECHAT);
    }

    public boolean checkFacebookClientValid(Context context) {
        return isInstalled(context, PKG_FACEBOOK);
    }

    // ---------------------------------------------------------------- saved tokens

    private Platform platform(String name) {
        // Every helper looks the platform up again by name instead of keeping a reference to it.
        return ShareSDK.getPlatform(mContext, name);
    }

    private boolean hasValidToken(String platform) {
        // Reads only the authorization ShareSDK has already stored; no sign-in flow is started.
        return platform(platform).isAuthValid();
    }

    /**
     * A null listener returns at once without reading the database. Otherwise the answer is
     * synchronous: onComplete gets the stored user id, token and expiry when PlatformDb reports
     * valid, and onFail is called otherwise.
     */
    private void checkTokenExpired(String platform, OnCheckTokenListener listener) {
        if (listener == null) {
            return;
        }
        PlatformDb db = platform(platform).getDb();
        if (db.isValid()) {
            listener.onComplete(db.getUserId(), db.getToken(), db.getExpiresTime());
        } else {
            listener.onFail();
        }
    }

    private void clearAuth(String platform) {
        // Removes the account ShareSDK stored for the platform.
        platform(platform).removeAccount(true);
    }

    public boolean checkWeiboToken(Context context) {
        return hasValidToken(PLATFORM_WEIBO);
    }

    public boolean checkQQToken(Context context) {
        return hasValidToken(PLATFORM_QQ);
    }

    public boolean checkQZoneToken(Context context) {
        return hasValidToken(PLATFORM_QZONE);
    }

    public boolean checkWechatToken(Context context) {
        return hasValidToken(PLATFORM_WECHAT);
    }

    public boolean checkFacebookToken(Context context) {
        return hasValidToken(PLATFORM_FACEBOOK);
    }

    public boolean checkLineToken(Context context) {
        return hasValidToken(PLATFORM_LINE);
    }

    /**
     * The listener is called on the caller's thread before this method returns.
     */
    public void checkSinaTokenExpired(Context context, OnCheckTokenListener listener) {
        checkTokenExpired(PLATFORM_WEIBO, listener);
    }

    public void checkQQTokenExpired(Context context, OnCheckTokenListener listener) {
        checkTokenExpired(PLATFORM_QQ, listener);
    }

    public void checkWechatTokenExpired(Context context, OnCheckTokenListener listener) {
        checkTokenExpired(PLATFORM_WECHAT, listener);
    }

    public void checkFacebookTokenExpired(Context context, OnCheckTokenListener listener) {
        checkTokenExpired(PLATFORM_FACEBOOK, listener);
    }

    public void checkLineTokenExpired(Context context, OnCheckTokenListener listener) {
        checkTokenExpired(PLATFORM_LINE, listener);
    }

    public void clearWeiBoAuth(Context context) {
        clearAuth(PLATFORM_WEIBO);
    }

    public void clearQQAuth(Context context) {
        clearAuth(PLATFORM_QQ);
    }

    public void clearWechatAuth(Context context) {
        clearAuth(PLATFORM_WECHAT);
    }

    public void clearFacebookAuth(Context context) {
        clearAuth(PLATFORM_FACEBOOK);
    }

    public void clearLineAuth(Context context) {
        clearAuth(PLATFORM_LINE);
    }

    // ---------------------------------------------------------------- sign-in and profile

    /**
     * Signs in on the platform (authorize) or asks for the signed-in account (showUser). The
     * listener gets the user id, token, union id (none), expiry time, nickname, gender (0: not
     * given), icon URL and city name (none given).
     */
    private void requestAccount(String name, boolean signIn, final OnGetPlatformAccountInfoListener listener) {
        // The listener is set before the action starts, so no callback fired by authorize or
        // showUser can be missed.
        Platform platform = platform(name);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Values come from the platform's PlatformDb rather than from the res map passed
                // to this callback.
                if (listener != null) {
                    PlatformDb db = platform.getDb();
                    listener.onComplete(db.getUserId(), db.getToken(), "", db.getExpiresTime(), db.getUserName(),
                            0, "", "");
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // With a null listener all three callbacks do nothing, but the platform action
                // below still runs.
                if (listener != null) {
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // The boolean picks the flow. For example, auth passes true and starts the platform's
        // sign-in; the get...PlatformInfo methods pass false and call showUser(null) for the
        // signed-in account's own profile.
        if (signIn) {
            platform.authorize();
        } else {
            platform.showUser(null);
        }
    }

    /** Signs in on the platform; the listener gets the user id, token, no union id and expiry time. */
    private void auth(String name, final OnAuthListener listener) {
        // The wrapper drops nickname, gender, icon and city before calling the OnAuthListener.
        // With a null listener no wrapper is made, so sign-in still starts but reports to no one.
        requestAccount(name, true, listener == null ? null : new OnGetPlatformAccountInfoListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender,
                    String icon, String city) {
                listener.onComplete(uid, token, unionId, expireTime);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFail(Throwable throwable) {
                listener.onFail(throwable);
            }
        });
    }

    public void sinaAuth(Context context, OnAuthListener listener) {
        auth(PLATFORM_WEIBO, listener);
    }

    public void qqAuth(Context context, OnAuthListener listener) {
        // The client check runs only when there is a listener to hear the failure; with a null
        // listener sign-in goes ahead anyway. When the client is missing, the method returns
        // before any Platform is looked up.
        if (listener != null && !checkQQClientValid(context)) {
            listener.onFail(new QQClientNotExistException());
            return;
        }
        auth(PLATFORM_QQ, listener);
    }

    public void qZoneAuth(Context context, OnAuthListener listener) {
        // The check uses the QQ package, because checkQzoneClientValid tests for the QQ app.
        if (listener != null && !checkQzoneClientValid(context)) {
            listener.onFail(new QQClientNotExistException());
            return;
        }
        auth(PLATFORM_QZONE, listener);
    }

    public void wechatAuth(Context context, OnAuthListener listener) {
        auth(PLATFORM_WECHAT, listener);
    }

    public void facebookAuth(Context context, OnAuthListener listener) {
        auth(PLATFORM_FACEBOOK, listener);
    }

    public void lineAuth(Context context, OnAuthListener listener) {
        auth(PLATFORM_LINE, listener);
    }

    /**
     * Same callback shape as sign-in, but this path triggers showUser instead of authorize.
     */
    public void getSinaPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        requestAccount(PLATFORM_WEIBO, false, listener);
    }

    public void getQQPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        requestAccount(PLATFORM_QQ, false, listener);
    }

    public void getWeChatPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        requestAccount(PLATFORM_WECHAT, false, listener);
    }

    public void getFacebookPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        requestAccount(PLATFORM_FACEBOOK, false, listener);
    }

    public void getLinePlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        requestAccount(PLATFORM_LINE, false, listener);
    }

    // ---------------------------------------------------------------- share

    private static Throwable unavailable(String platform) {
        return new UnsupportedOperationException(platform + " SDK not available in this build");
    }

    private static void failShare(String platform, PlatformShareListener listener) {
        if (listener != null) {
            listener.onError(platform, unavailable(platform));
        }
    }

    public void shareToWeibo(Context context, String content, String imagePath, PlatformShareListener listener) {
        failShare(PLATFORM_WEIBO, listener);
    }

    public void shareToQQ(Context context, String title, String content, String image, String url, boolean isImageLocal, PlatformShareListener listener) {
        // As with sign-in, QQClientNotExistException is reported only when a listener is given,
        // and it comes before any other outcome.
        if (listener != null && !checkQQClientValid(context)) {
            listener.onError(PLATFORM_QQ, new QQClientNotExistException());
            return;
        }
        failShare(PLATFORM_QQ, listener);
    }

    public void shareToQZone(Context context, String title, String content, String image, String url, boolean isImageLocal, PlatformShareListener listener) {
        if (listener != null && !checkQzoneClientValid(context)) {
            listener.onError(PLATFORM_QZONE, new QQClientNotExistException());
            return;
        }
        failShare(PLATFORM_QZONE, listener);
    }

    public void shareToWechat(Context context, String title, String content, String imagePath, String url, int shareType, PlatformShareListener listener) {
        failShare(PLATFORM_WECHAT, listener);
    }

    public void shareToWechatMoments(Context context, String title, String content, String imagePath, String url, int shareType, PlatformShareListener listener) {
        failShare(PLATFORM_WECHAT_MOMENTS, listener);
    }

    public void shareToFacebook(Context context, String content, String jumpUrl, String imagePath, PlatformShareListener listener) {
        failShare(PLATFORM_FACEBOOK, listener);
    }

    /** Opens the system SMS app with the number and text filled in. */
    public void shareToShortMessage(Context context, String mobile, String content) {
        // A null mobile becomes an empty recipient: "smsto:" with no number, so the SMS app opens
        // with only the text filled in. sms_body is the extra the message text is put under.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (mobile == null ? "" : mobile)));
        intent.putExtra("sms_body", content);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app handles ACTION_SENDTO, this check prevents ActivityNotFoundException.
        // Nothing opens and the caller gets no signal.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
