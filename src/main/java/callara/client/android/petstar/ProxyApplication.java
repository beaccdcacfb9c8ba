/*
 * Prepares each app process and reacts to account changes. When the base context is attached, the
 * main process on pre-Lollipop devices may block while a dex loading screen runs, until the stored
 * dex digest matches the APK's. MultiDex is installed outside ":mini" processes, and Bugly Beta
 * patch flags are set before Tinker is installed. After creation, skin and language are set up on
 * the calling thread, while pay callbacks, bus handlers and header bitmaps are set up on a
 * background thread. Login, visitor-login and logout overrides call the superclass first, except
 * for the walk stop, then reset the skin, post bus events and route the user to StartActivity.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.switfpass.pay.handle.PayHandlerManager;
import com.switfpass.pay.lib.PayHandler;
import com.tencent.bugly.beta.Beta;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.eventhandler.AccountEventHandler;
import callara.client.android.petstar.eventhandler.DownloadEventHandler;
import callara.client.android.petstar.eventhandler.MessageEventHandler;
import callara.client.android.petstar.eventhandler.OtherEventHandler;
import callara.client.android.petstar.service.LowMemoryService;
import callara.client.android.petstar.ui.LoadDexActivity;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.event.LoginEvent;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.pulltorefresh.DraviDorPullToRefreshHeader;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StartActivitysUtil;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.yearclass.YearClass;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ProxyApplication extends MessagingApplication {

    /**
     * Every startup value is handed to the superclass unchanged.
     */
    public ProxyApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        // Only the main process, whose name equals the package name, checks the dex digest.
        // getDexSHA1 returns null on failure and an empty string when no dex entry is found, and
        // isEmpty skips the wait in both cases. The wait also needs a pre-Lollipop device and a
        // digest that differs from the stored one.
        if(StringUtils.equals(AndroidUtils.getCurProcessName(app), getPackageName())){
            String flag = getDexSHA1(base);
            if(!TextUtils.isEmpty(flag) && !AndroidUtils.hasLollipop() && needWait(base, flag)){
                this.waitForDexopt(base, flag);
            }
        }
        // This runs after any dex wait above, in every process whose name lacks ":mini", including
        // the main one.
        if(!StringUtils.contains(AndroidUtils.getCurProcessName(app), ":mini")) {
            MultiDex.install(app);
        }

        // Automatic patch download and automatic patching follow the channel's isInstallPatch
        // flag, while restart prompts are always off. All flags are assigned before installTinker
        // is called.
        if(getPackageChannel().isInstallPatch) {
            Beta.canAutoDownloadPatch = true;
            Beta.canAutoPatch = true;
        }else {
            Beta.canAutoDownloadPatch = false;
            Beta.canAutoPatch = false;
        }
        Beta.canNotifyUserRestart = false;
        Beta.installTinker(appLike);
    }

    @Override
    protected void onPostCreateMainProcess() {
        super.onPostCreateMainProcess();
        initSkinModule();
        initLanguage();

        // 以下在异步线程中执行
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                initPayModule();
                registerEventHandler();
                DraviDorPullToRefreshHeader.loadBitmaps(app);
            }
        });
    }

    /**
     * AccountEventHandler and OtherEventHandler are registered on both the message bus and the
     * common bus. MessageEventHandler is registered only on the message bus, and
     * DownloadEventHandler only on the common bus.
     */
    private void registerEventHandler() {
        MessageEventHandler mMessageEventHandler = new MessageEventHandler(this);
        DownloadEventHandler mDownloadEventHandler = new DownloadEventHandler(this);
        AccountEventHandler mAccountEventHandler = new AccountEventHandler(this);
        OtherEventHandler mOtherEventHandler = new OtherEventHandler(this);
        EventBusUtil.getInstance().getMessageEventBus().register(mMessageEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mDownloadEventHandler);
        EventBusUtil.getInstance().getMessageEventBus().register(mAccountEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mAccountEventHandler);
        EventBusUtil.getInstance().getMessageEventBus().register(mOtherEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mOtherEventHandler);
    }

    /**
     * Applies the saved language to the app. For a logged-in non-visitor account it also sends the
     * language code through languageUpdate, with no callback, so the result is not observed here.
     */
    private void initLanguage() {
        Account account = AccountManager.getInstance().getLoginAccount();
        String lan = LanguageUtil.getCurrentLanguage();
        LanguageUtil.swapLanguage(app, lan);
        if(!account.isVistor()){
            BusinessControllers.getInstance().languageUpdate(account, LanguageUtil.getLanguageCode(lan), null);
        }
    }

    /**
     * Turns PayHandler results into common-bus events keyed by payKey; failures are also logged
     * with their status. The handler is registered with PayHandlerManager under the key 1.
     */
    private void initPayModule() {
        PayHandler payHandler = PayHandler.getInstance();
        payHandler.setPayHandlerCallback(new PayHandler.PayHandlerCallback() {
            @Override
            public void paySuccess(long payKey) {
                EventBusUtil.getInstance().getCommonEventBus().post(new PaySuccessEvent(payKey));
            }

            @Override
            public void payError(long payKey, int status) {
                ExceptionLogUtils.postCatchedException("Pay", "pay fail:" + status);
                EventBusUtil.getInstance().getCommonEventBus().post(new PayFailEvent(payKey));
            }
        });
        PayHandlerManager.registerHandler(1, PayHandler.getInstance());
    }

    private void initSkinModule(){
        SkinManager.getInstance().init(AccountManager.getInstance().getLoginAccount());
    }

    @Override
    public void vistorLogin(final boolean openLoginActivity) {
        super.vistorLogin(openLoginActivity);

        // StartActivity is opened from the top activity only when openLoginActivity is true, no
        // StartActivity is already in the stack, and some activity exists; otherwise nothing is
        // shown.
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (openLoginActivity) {
                    Activity startActivity = ActivitiesHelper.getInstance().getTopTargetActivity(StartActivity.class);
                    if(startActivity == null){
                        Activity topActivivty = ActivitiesHelper.getInstance().getTopActivity();
                        if(topActivivty != null){
                            StartActivity.launch(topActivivty);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void login(final boolean relogin) {
        super.login(relogin);

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only a first login (relogin false) rebuilds the skin for the new account and
                // then posts SkinChangeEvent, CheckDataEvent and LoginEvent, in that order. A
                // relogin adds nothing after super.login.
                if (!relogin) {
                    SkinManager.getInstance().init(AccountManager.getInstance().getLoginAccount());
                    EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
                    EventBusUtil.getInstance().getCommonEventBus().post(new CheckDataEvent());
                    EventBusUtil.getInstance().getCommonEventBus().post(new LoginEvent());
                }
            }
        });
    }

    @Override
    public void logout(ClientException tip) {
        if(tip != null) {
            LogUtils.d("demo", "logout tip:" + tip.getDetail());
        }

        // This is called before super.logout, so getLoginAccount still returns the account that is
        // signing out.
        WalkPetManager.getInstance().stopWalk(AccountManager.getInstance().getLoginAccount());//把遛宠的相关状态换成结束
        super.logout(tip);

        SkinManager.getInstance().restoreToDefaultSkin();
        EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());//换成默认皮肤

        // If the top activity is already StartActivity, or there is none, no activities are closed
        // and nothing is launched.
        Activity topActivivty = ActivitiesHelper.getInstance().getTopActivity();
        if(topActivivty != null && !(topActivivty instanceof StartActivity)) {
            ActivitiesHelper.getInstance().closeAll();

            // ACCOUNT_UNENABLE passes both the code and the detail to the start screen. Any other
            // non-zero code with a detail passes only the detail.
            if(tip != null && tip.getCode() == HttpExceptionFilter.ACCOUNT_UNENABLE){
                StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                startActivitysUtil.addIntent(StartActivity.getLaunchIntent(topActivivty, tip.getCode(), tip.getDetail()));
                startActivitysUtil.start(topActivivty);
            }else if(tip != null && tip.getCode() != 0 && !TextUtils.isEmpty(tip.getDetail())) {
                StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                startActivitysUtil.addIntent(StartActivity.getLaunchIntent(topActivivty, tip.getDetail()));
                startActivitysUtil.start(topActivivty);
            } else {
                StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                startActivitysUtil.addIntent(StartActivity.getLaunchIntent(topActivivty));
                startActivitysUtil.start(topActivivty);
            }
        }
    }

    /**
     * The post-increment tests the old value, so the first four calls that pass the outer check
     * (counts 0 to 3) are eligible. The count grows on every such call whatever the level, so only
     * those first four can start the service, and only at TRIM_MEMORY_COMPLETE.
     */
    private int mTrimMemoryCount = 0;
    /**
     * Static and set only in onTrimMemory. No code here clears it, so once set it keeps
     * isLowmemoryOperationMode true.
     */
    private static boolean isTriggeredMemoryWarning = false;
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts only in the main process, below Jelly Bean MR2, while the app is in the background.
        if (getPackageName().equals(AndroidUtils.getCurProcessName(app))
                && !AndroidUtils.hasJellyBeanMr2() && isBackground()) {
            if (mTrimMemoryCount++ <= 3 && level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                isTriggeredMemoryWarning = true;
                Intent intent = new Intent(app, LowMemoryService.class);
                app.startService(intent);
                // The service is stopped on the main thread 5000 ms after it is started.
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(app, LowMemoryService.class);
                        app.stopService(intent);
                    }
                }, 1000 * 5);
            }
        }
    }

    /**
     * True when YearClass rates the device below 2014, or after onTrimMemory has started the
     * low-memory service.
     */
    public static boolean isLowmemoryOperationMode(){
        return YearClass.get(app) < 2014 || isTriggeredMemoryWarning;
    }

//////////////dex 优化 START//////////////////////////
    private static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

    /**
     * The preferences file is named after versionName, so after a version change the stored value
     * starts as "" and any non-empty flag differs, which forces a wait. MODE_MULTI_PROCESS makes
     * the file be reread, so a value written by another process is seen on each poll.
     */
    private boolean needWait(Context context, String flag) {
        LogUtils.d(LOADDEXTAG, "dex-sha1 " + flag);
        SharedPreferences sp = context.getSharedPreferences(AndroidUtils.getPackageInfo(context).versionName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        String saveValue = sp.getString(KEY_DEX2_SHA1, "");
        return !StringUtils.equals(flag, saveValue);
    }

    /**
     * Reads the per-entry SHA1-Digest attributes from the installed APK's manifest and joins them
     * in order. Index 0 looks up "classes.dex" and index i looks up "classes" + i + ".dex"; for
     * example, 2 gives "classes2.dex". The loop bound is the number of manifest entries.
     */
    private String getDexSHA1(Context context) {
        JarFile jarFile = null;
        String sha1Digest = null;
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            String source = ai.sourceDir;
            jarFile = new JarFile(source);
            Manifest mf = jarFile.getManifest();
            Map<String, Attributes> map = mf.getEntries();

            StringBuilder classesSHA1 = new StringBuilder();
            for(int i = 0; i < map.size(); i++) {
                Attributes attributes = map.get("classes" + (i == 0 ? "" : i) + ".dex");
                if(attributes != null) {
                    String sha1 = attributes.getValue("SHA1-Digest");
                    if(sha1 != null) {
                        classesSHA1.append(sha1);
                    }
                }
            }
            sha1Digest = classesSHA1.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sha1Digest;
    }

    /**
     * Stores the current digest under the same versionName file and key that needWait reads.
     * commit writes synchronously, so the next poll in waitForDexopt sees the matching value and
     * stops waiting.
     */
    public void installFinish(Context context) {
        SharedPreferences sp = context.getSharedPreferences(AndroidUtils.getPackageInfo(context).versionName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sp.edit().putString(KEY_DEX2_SHA1, getDexSHA1(context)).commit();
    }

    public static final String LOADDEXTAG = "LoadDex";

    /**
     * Starts LoadDexActivity in a new task, which is needed because base is not an activity
     * context. It then blocks the calling thread, polling needWait every 200 ms.
     */
    private void waitForDexopt(Context base, String flag) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(base, LoadDexActivity.class);
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);

        long startWait = System.currentTimeMillis();
        long waitTime = 10 * 1000 * 3;//30 seconds
        while (needWait(base, flag)) {
            long nowWait = System.currentTimeMillis() - startWait;
            LogUtils.d(LOADDEXTAG, "wait ms :" + nowWait);
            // Gives up after 30000 ms even if the digest never matches, and startup goes on
            // without it.
            if (nowWait >= waitTime) {
                return;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
//////////////dex 优化 END//////////////////////////
}
