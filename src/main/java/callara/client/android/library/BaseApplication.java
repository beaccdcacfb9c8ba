/*
 * Shared application state and startup, run as a Tinker delegate of the real Application. The
 * constructor publishes the Application and this delegate in static fields; onCreate starts file
 * logging and foreground tracking in every process, and in the main process alone sets up image
 * loading and loads the saved account's hosts. Login, visitor login and logout then swap the
 * static hosts and the auth flag, while the lifecycle callbacks count started activities to tell
 * when the app is in the background and whether to post RestartMainActivityEvent on return.
 */
package callara.client.android.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tinker.entry.DefaultApplicationLike;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ChannelInfoBean;
import callara.client.android.library.events.RestartMainActivityEvent;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.videocache.HttpProxyCacheServer;

import java.util.UUID;

/**
 * Tinker ApplicationLike at the bottom of the app's chain (ProxyApplication -> MessagingApplication
 * -> this). It holds the application, the hosts handed out by the last login answer, the server
 * time offset, the auth flag and the foreground state, and sets the session up at start.
 */
public abstract class BaseApplication extends DefaultApplicationLike {

    private static final String TAG = "BaseApplication";

    /** The real Application object; set as soon as Tinker creates this delegate. */
    public static Application app;

    /**
     * The delegate itself, for callers that need its instance methods such as getPackageChannel.
     */
    public static BaseApplication appLike;

    // Hosts from the urls of the last guestLogin / login / reg answer (empty until then)
    public static String HOST_BIZ = "";
    /**
     * Like HOST_BIZ, each keeps its last value; loadHosts replaces it only with a non-empty saved
     * host.
     */
    public static String HOST_UPLOAD = "";
    public static String HOST_STATICMAP = "";
    public static String HOST_WEB = "";
    public static String HOST_STORE = "";
    public static String HOST_SHOP = "";
    public static String HOST_DEVICE = "";
    public static String HOST_NEWS = "";
    public static String HOST_MOMENTS = "";

    // Pages the server asked to open after registering (jumpPage 1, 2, 3)
    public static boolean REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = false;
    public static boolean REGISTER_OPEN_ADD_PET = false;
    public static boolean REGISTER_OPEN_RECOMMEND_USER = false;

    /** A stay in the background at least this long asks for the main screen again. */
    private static final long RESTART_MAIN_BACKGROUND_MILLIS = 30 * 60 * 1000;

    /**
     * Server clock minus local clock in ms; 0 until an answer carries a time, so getServerTime
     * returns the local clock.
     */
    private static long sServerTimeDifference = 0;
    /**
     * Volatile because other threads read it; see login for why hosts are written before it.
     */
    private static volatile boolean sGetAuthSuccess = false;
    private static long sLastLoginSessionTime = 0;
    /**
     * Set true whenever the app goes to the background and cleared on the next return; a push
     * click clears it early.
     */
    private static boolean sNeedRestartMainActivityEvent = false;
    /**
     * Started minus stopped activities, changed only by ForegroundCallbacks on the main thread.
     */
    private static int sStartedActivityCount = 0;
    /**
     * 0 until the app first goes to the background, which keeps the first launch from counting as
     * a return.
     */
    private static long sBackgroundTime = 0;

    private ChannelInfoBean mChannelInfoBean;
    /**
     * Created lazily by getVideoCacheProxy and kept for the life of the process.
     */
    private HttpProxyCacheServer mVideoCacheProxy;

    public BaseApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        // Static access works from here on; anything reading app before Tinker builds this
        // delegate sees null.
        app = application;
        appLike = this;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The file log comes first: every process logs through it from here on.
        FileLogUtils.init(app, (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, "petstar");
        // Registered in every process before any of its activities start, so the started count
        // misses none.
        app.registerActivityLifecycleCallbacks(new ForegroundCallbacks());
        // Secondary processes skip image setup and host loading.
        if (isMainProcess()) {
            onPostCreateMainProcess();
        }
    }

    /**
     * Main process only: the image pipeline the screens' Fresco views need is set up, and the
     * saved account's hosts are loaded so the stores can reach the server before the next login
     * answer.
     */
    protected void onPostCreateMainProcess() {
        // Guards against a second initialization when Fresco was already set up earlier in the
        // process.
        if (!Fresco.hasBeenInitialized()) {
            if (app.getApplicationInfo().nativeLibraryDir == null) {
                // No native library folder (a JVM host): SoLoader falls back to System.loadLibrary,
                // and Fresco keeps to its Java memory, transcoder and decoding paths.
                SoLoader.setInTestMode();
                ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(app)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                        .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
                config.experiment().setNativeCodeDisabled(true);
                Fresco.initialize(app, config.build());
            } else {
                Fresco.initialize(app);
            }
        }
        // the pull-zoom headers and picture downloads load through Universal Image Loader
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // With no saved account loadHosts returns at once and the hosts stay empty.
        loadHosts(AccountManager.getInstance().getLoginAccount());
    }

    public String getPackageName() {
        return app.getPackageName();
    }

    public boolean isMainProcess() {
        // Secondary processes run under the package name plus a suffix, so only the main process
        // matches exactly.
        return StringUtils.equals(AndroidUtils.getCurProcessName(app), app.getPackageName());
    }

    /**
     * The visitor session was saved by UserController.vistorLoginSync: its hosts are taken over.
     * A visitor never has the logged-in auth flag.
     */
    public void vistorLogin(boolean openLoginActivity) {
        // Cleared before the hosts change, so no reader sees the visitor's hosts with the auth
        // flag still set.
        setAuthSuccess(false);
        loadHosts(AccountManager.getInstance().getLoginAccount());
    }

    /**
     * A login, registration or relogin was saved: its hosts are taken over and the session counts
     * as authenticated.
     */
    public void login(boolean relogin) {
        loadHosts(AccountManager.getInstance().getLoginAccount());
        // Set after the hosts: the volatile write publishes them, so a thread that reads the flag
        // as true also sees the new hosts.
        setAuthSuccess(true);
    }

    /**
     * The user account is dropped and a new visitor takes its place; the hosts stay as they are
     * until the next visitor login replaces them.
     */
    public void logout(ClientException error) {
        setAuthSuccess(false);
        // The session time and the post-register page flags are reset so the next account starts
        // without them.
        sLastLoginSessionTime = 0;
        REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = false;
        REGISTER_OPEN_ADD_PET = false;
        REGISTER_OPEN_RECOMMEND_USER = false;
        // Runs after the flag is cleared, so the switch to a visitor never appears authenticated.
        AccountManager.getInstance().logoutToVistor();
    }

    /**
     * Reads the ten hosts saved for the account (biz, session, upload, staticmap, web, store, shop,
     * device, news, circle) into the HOST_* fields and refreshes the protocol factory. Empty
     * values leave the current host in place.
     */
    private static void loadHosts(Account account) {
        if (account == null) {
            return;
        }
        // The array must hold at least ten entries in the order above; index 1 has no HOST_ field
        // here.
        String[] hosts = SystemPreferencesStore.getInstance().getHostCache(app, account);
        HOST_BIZ = pick(hosts[0], HOST_BIZ);
        HOST_UPLOAD = pick(hosts[2], HOST_UPLOAD);
        HOST_STATICMAP = pick(hosts[3], HOST_STATICMAP);
        HOST_WEB = pick(hosts[4], HOST_WEB);
        HOST_STORE = pick(hosts[5], HOST_STORE);
        HOST_SHOP = pick(hosts[6], HOST_SHOP);
        HOST_DEVICE = pick(hosts[7], HOST_DEVICE);
        HOST_NEWS = pick(hosts[8], HOST_NEWS);
        HOST_MOMENTS = pick(hosts[9], HOST_MOMENTS);
        // Runs after every field is set, so the factory rebuilds its cache from the complete new
        // set.
        HttpProtocolFactory.getInstance().refreshHostCache();
        LogUtils.d(TAG, "hosts loaded, biz:" + HOST_BIZ);
    }

    private static String pick(String value, String current) {
        // Example: a saved web host of "" with HOST_WEB already set keeps the old value; a
        // non-empty saved value always replaces it.
        return TextUtils.isEmpty(value) ? current : value;
    }

    /**
     * Channel settings come from the manifest meta-data "channelName" and "channelCode"; patches
     * and SSL exceptions stay off.
     */
    public ChannelInfoBean getPackageChannel() {
        // Built once and cached, even when reading the manifest failed, so later calls never
        // retry.
        if (mChannelInfoBean == null) {
            ChannelInfoBean channel = new ChannelInfoBean();
            channel.channelName = "";
            try {
                ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    channel.channelName = info.metaData.getString("channelName", "");
                    // Missing keys give "" and 0.
                    channel.channelCode = info.metaData.getInt("channelCode", 0);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "read channel", e);
            }
            mChannelInfoBean = channel;
        }
        return mChannelInfoBean;
    }

    /**
     * A random id made on first use and kept in the "common" preferences for this installation.
     */
    public String getInstallationId() {
        String id = SystemPreferencesStore.getInstance().getInstallationId(app);
        // An empty stored value counts as missing and is replaced with a new random UUID.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SystemPreferencesStore.getInstance().saveInstallationId(app, id);
        }
        return id;
    }

    public long getStatisticsId() {
        return SystemPreferencesStore.getInstance().getStatisticsId(app);
    }

    /** The manifest's versionCode. */
    public int getBuildCode() {
        try {
            // Any failure reading the package info gives 0.
            return AndroidUtils.getPackageInfo(app).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized HttpProxyCacheServer getVideoCacheProxy() {
        if (mVideoCacheProxy == null) {
            // Created under the object lock, so concurrent callers share one proxy.
            mVideoCacheProxy = new HttpProxyCacheServer(app);
        }
        return mVideoCacheProxy;
    }

    public static Object getService(Context context, String name) {
        // A null context gives null instead of throwing.
        return context == null ? null : context.getSystemService(name);
    }

    /** Server time in ms, from the offset taken at the last login answer. */
    public static long getServerTime() {
        // Example: an answer with server time 1,000,500 while the local clock reads 1,000,000
        // stores 500; later, at local 2,000,000, this returns 2,000,500.
        return System.currentTimeMillis() + sServerTimeDifference;
    }

    /** sysTime is the server's clock in ms; 0 (not sent) keeps the local clock. */
    public static void setServerTimeDifference(long sysTime) {
        // The offset is fixed at this moment; later changes to the local clock shift the result
        // with it.
        if (sysTime > 0) {
            sServerTimeDifference = sysTime - System.currentTimeMillis();
        }
    }

    public static boolean isGetAuthSuccess() {
        return sGetAuthSuccess;
    }

    public static void setAuthSuccess(boolean authSuccess) {
        sGetAuthSuccess = authSuccess;
    }

    public static long getLastLoginSessionTime() {
        return sLastLoginSessionTime;
    }

    public static void setLastLoginSessionTime(long loginSessionTime) {
        sLastLoginSessionTime = loginSessionTime;
    }

    /**
     * A push click clears this so that coming back to the front opens the clicked page rather than
     * the main screen.
     */
    public static void setNeedRestartMainActivityEvent(boolean need) {
        sNeedRestartMainActivityEvent = need;
    }

    /** True while no activity of the app is started. */
    public static boolean isBackground() {
        // The count changes only on start and stop, so a started but paused activity still counts
        // as foreground.
        return sStartedActivityCount <= 0;
    }

    private static class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: leaving at T, a first start at T plus 31 minutes is 1,860,000 ms away, at
            // least 1,800,000, so the event is posted unless a push click cleared the flag; at T
            // plus 5 minutes nothing is posted.
            sStartedActivityCount++;
            // Only the first start after a stay in the background checks, and a zero
            // sBackgroundTime rules out the first launch.
            if (sStartedActivityCount == 1 && sBackgroundTime > 0) {
                // Back to the front after a long stay in the background: the home screen is asked
                // for, unless a push click already chose where to go.
                boolean longAway = System.currentTimeMillis() - sBackgroundTime >= RESTART_MAIN_BACKGROUND_MILLIS;
                if (longAway && sNeedRestartMainActivityEvent) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new RestartMainActivityEvent());
                }
                // Cleared either way, so each return is handled once.
                sNeedRestartMainActivityEvent = false;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            sStartedActivityCount--;
            if (sStartedActivityCount <= 0) {
                // Clamped so an extra stop never leaves the count negative.
                sStartedActivityCount = 0;
                // The stop that empties the count marks the start of the background stay.
                sBackgroundTime = System.currentTimeMillis();
                sNeedRestartMainActivityEvent = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
