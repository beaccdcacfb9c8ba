/*
 * Reacts to app-wide bus events: it restarts the home screen, uploads zipped logs, opens screens
 * from clicked push messages, and shows pet notices. Each handler is a greenrobot EventBus
 * subscriber delivered on the main thread, so the instance has to be registered on a bus before
 * any of them run. The handlers read the login account and the activity stack kept by shared
 * singletons. Work that starts an activity without an activity to start from uses the stored
 * Application context together with FLAG_ACTIVITY_NEW_TASK.
 */
package callara.client.android.petstar.eventhandler;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.util.LogUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.events.RestartMainActivityEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.message.UploadFileLogEvent;
import callara.client.android.library.events.pet.notice.PetNoticeEvent;
import callara.client.android.library.events.push.ClickMeizuPushMessageEvent;
import callara.client.android.library.events.push.ClickXMPushMessageEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.NotifitionBridgeActivity;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.event.RefreshChoiceSharesEvent;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.File;
import java.lang.reflect.Method;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds no state except the application context, so one instance can serve every event type listed
 * below.
 */
public class OtherEventHandler {
    /**
     * The Application taken from the ProxyApplication wrapper; it is the context for notifications
     * and for activity starts that have no live activity.
     */
    private Application mPetstarApplication;

    public OtherEventHandler(ProxyApplication application) {
        mPetstarApplication = application.getApplication();
    }

    /**
     * Brings the user back to MainActivity; visitor accounts are ignored entirely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RestartMainActivityEvent event) {
        Account loginAccount = AccountManager.getInstance().getLoginAccount();
        if (loginAccount.isVistor()) {
            return;
        }
        // Picks one of three paths: MainActivity is already in the stack, another activity is on
        // top, or no activity is open at all.
        Activity mainActivity = ActivitiesHelper.getInstance().getTopTargetActivity(MainActivity.class);
        // 如果已经在首页则不再重启首页
        if (mainActivity != null) {
            // The existing MainActivity is reused instead of recreated, and the three posted
            // events then ask it to switch tabs and refresh its data.
            ActivitiesHelper.getInstance().closeToTarget(mainActivity);
            EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
            EventBusUtil.getInstance().getCommonEventBus().post(new JumpToChoiceSharesEvent());
            EventBusUtil.getInstance().getCommonEventBus().post(new RefreshChoiceSharesEvent());
        } else {
            Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
            if (topActivity != null) {
                // MainActivity is launched before closeExcept runs, so the task is not left
                // without an activity between the two calls.
                MainActivity.launch(topActivity);
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            } else {
                // With no activity open, the package's own launch intent is used;
                // getLaunchIntentForPackage may return null, in which case nothing starts.
                PackageManager packageManager = BaseApplication.app.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(BaseApplication.app.getPackageName());
                if (intent != null) {
                    // Starting an activity from an Application context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.app.startActivity(intent);
                }
            }
        }
    }

    /**
     * Packs the log folder into one archive and uploads it for the logged-in user; visitors are
     * skipped, and any failure is only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadFileLogEvent event) {
        try {
            Account loginAccount = AccountManager.getInstance().getLoginAccount();
            if (loginAccount.isVistor()) {
                return;
            }
            File logDir = new File(LogUtils.genDirPath("yclog"));
            // log.zip sits beside the log folder, not inside it, so the archive is not zipped into
            // itself.
            File logZipFile = new File(logDir.getParentFile(), "log.zip");
            // Any earlier archive is deleted first, so zip4j writes a new file holding only the
            // current logs instead of adding to an old one.
            if (logZipFile.exists()) {
                logZipFile.delete();
            }
            ZipFile zipFile = new ZipFile(logZipFile.getAbsolutePath());
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            zipFile.addFolder(logDir, parameters);
            UploadController.getInstance().uploadFile(loginAccount, 9, 0, logZipFile.getAbsolutePath(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A push click from a visitor, or one with no customContent, only opens LauncherActivity
     * through the bridge activity; otherwise the payload is handed to the bridge to decide the
     * target screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClickXMPushMessageEvent event) {
        Account loginAccount = AccountManager.getInstance().getLoginAccount();
        if (loginAccount.isVistor() || TextUtils.isEmpty(event.customContent)) {
            Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LauncherActivity.class.getName());
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(resultIntent);
        } else {
            Intent resultIntent = NotifitionBridgeActivity.getDraviDorIntent(mPetstarApplication, event.customContent);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(resultIntent);
        }
    }

    /**
     * Same routing as the XM push handler, applied to the Meizu push event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClickMeizuPushMessageEvent event) {
        Account loginAccount = AccountManager.getInstance().getLoginAccount();
        if (loginAccount.isVistor() || TextUtils.isEmpty(event.customContent)) {
            Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LauncherActivity.class.getName());
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(resultIntent);
        } else {
            Intent resultIntent = NotifitionBridgeActivity.getDraviDorIntent(mPetstarApplication, event.customContent);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(resultIntent);
        }
    }

    /**
     * Shows a short-lived notification under the fixed id 2201 and removes it again 1.5 seconds
     * later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowNotifycationEvent event) {
        NotificationManager nm = (NotificationManager) mPetstarApplication.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mPetstarApplication)
                .setSmallIcon(R.drawable.logo)
                .setTicker(event.ticker)
                .setContentTitle(event.contentTitle)
                .setContentText(event.contentText)
                .setAutoCancel(true);

        fixedNotifucationBuilder(builder);

        // Each event reuses id 2201, so a new one replaces the current one. If a second event
        // arrives 1000 ms after the first, the first event's cancel at 1500 ms removes the second
        // notification after only 500 ms.
        nm.notify(2201, builder.build());

        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) mPetstarApplication.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(2201);
            }
        }, 1500);
    }

    /**
     * Delivers a pet notice as a system notification while the app is in the background, and as a
     * dialog on the top activity while it is in the foreground.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeEvent event) {
        if (BaseApplication.isBackground()) {
            NotificationManager nm = (NotificationManager) mPetstarApplication.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mPetstarApplication);

            builder.setContentTitle(mPetstarApplication.getResources().getString(R.string.app_name)).setSmallIcon(R.drawable.notification_icon)
                    .setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            builder.setContentText(event.content);
            fixedNotifucationBuilder(builder);
            // displayType 1 opens the notice screen for the given pet and notice type. displayType
            // 2 opens the message screen with the helper user. Any other value builds a
            // notification with no content intent.
            if (event.displayType == 1) {
                Bundle bundle = new Bundle();
                bundle.putLong("petId", event.petId);
                bundle.putInt("notice_type", event.type);
                Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, DisplayNoticeActivity.class.getName(), bundle);
                // Request code 2400 is shared with the displayType 2 branch, and
                // FLAG_UPDATE_CURRENT is set, so a newer notice overwrites the extras of an older
                // pending intent.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(mPetstarApplication.getApplicationContext(), 2400, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
            } else if (event.displayType == 2) {
                UserBean user = UserBean.makeDraviDorHelper();
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                bundle.putLong("uid", user.uid);
                Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, UserMessageActivity.class.getName(), bundle);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(mPetstarApplication.getApplicationContext(), 2400, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
            }
            // Notification id 2400 is also fixed, so only the latest pet notice stays in the tray.
            nm.notify(2400, builder.build());
        } else {
            // The top activity is cast to BaseActivity; if there is none, or it is destroyed, no
            // dialog appears and the notice is dropped.
            BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
            if (activity != null && !activity.isDestroyedActivity()) {
                // The dialog cannot be dismissed by tapping outside or pressing back; only the
                // negative button closes it without navigating.
                new DraviDorDialogBuilder(activity)
                        .content(event.content)
                        .positiveText(PetStringUtil.getString(R.string.pet_text_518))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_508))
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Builds the same bridge intents as the notification branch, but
                                // starts them at once through launchStartActivity.
                                if (event.displayType == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("petId", event.petId);
                                    bundle.putInt("notice_type", event.type);
                                    Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, DisplayNoticeActivity.class.getName(), bundle);
                                    launchStartActivity(resultIntent);
                                } else if (event.displayType == 2) {
                                    UserBean user = UserBean.makeDraviDorHelper();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("user", user);
                                    bundle.putLong("uid", user.uid);
                                    Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, UserMessageActivity.class.getName(), bundle);
                                    launchStartActivity(resultIntent);
                                }
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Starts the intent from the top activity while that activity is alive, which keeps it in the
     * current task.
     */
    private void launchStartActivity(Intent intent) {
        BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
        if (activity != null && !activity.isDestroyedActivity()) {
            activity.startActivity(intent);
        } else {
            // The fallback start goes through the Application context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(intent);
        }
    }

    // Tries the hidden framework method setInternalApp via reflection; failures are only logged.
    private static void fixedNotifucationBuilder(NotificationCompat.Builder builder) {
        try {
            // The class is looked up by name, and getDeclaredMethod only finds a method declared
            // on that exact class, not an inherited one.
            Class<?> clazz = Class.forName("android.app.Notification$Builder");
            Method method = clazz.getDeclaredMethod("setInternalApp", int.class);
            method.invoke(builder, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
