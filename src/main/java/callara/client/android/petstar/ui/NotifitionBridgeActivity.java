/*
 * Builds intents that open NotifitionBridgeActivity and, when it starts, dispatches them to their
 * real target. The factory methods store either a class name, with an optional Bundle and activity
 * key, or a pet link with push metadata. onSafeCreate reads these extras in a Runnable that runs
 * 500 ms later if MainActivity is not open (LauncherActivity is started first) and at once
 * otherwise. It also registers a MobLink scene listener, which onSafeDestroy clears again.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.mob.moblink.MobLink;
import com.mob.moblink.RestoreSceneListener;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes notification and link clicks to their target Activity, reusing an instance
 * already in the stack when one exists.
 */
public class NotifitionBridgeActivity extends PetstarActivity {
    /**
     * Holds a fully qualified class name; dispatch resolves it with setClassName inside this app's
     * package.
     */
    public static final String CLASS_NAME = "className";
    public static final String BUNDLES = "bundles";
    /**
     * Compared with BaseActivity.getActivityKey to decide whether an open instance of the target
     * class is the one meant.
     */
    public static final String ACTIVITY_KEY = "activityKey";
    public static final String PET_LINK = "petLink";
    public static final String TYPE="type";
    public static final String SENDER="sender";
    public static final String MSG_ID="msgId";

    /**
     * Only contexts that are neither an Application nor an Activity, such as a Service, get
     * FLAG_ACTIVITY_NEW_TASK; every factory below repeats this check.
     */
    public static Intent getLauncherIntent(Context context, String className) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Application || context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        return intent;
    }

    public static Intent getLauncherIntent(Context context, String className, String activityKey) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Application || context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        intent.putExtra(ACTIVITY_KEY, activityKey);
        return intent;
    }

    /**
     * A null bundle leaves BUNDLES out, so the target is started without extras.
     */
    public static Intent getLauncherIntent(Context context, String className, Bundle bundle) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Application || context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        if (bundle != null) {
            intent.putExtra(BUNDLES, bundle);
        }
        return intent;
    }

    public static Intent getLauncherIntent(Context context, String className, Bundle bundle, String activityKey) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Application || context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        if (bundle != null) {
            intent.putExtra(BUNDLES, bundle);
        }
        intent.putExtra(ACTIVITY_KEY, activityKey);
        return intent;
    }

    /**
     * Sets no CLASS_NAME, which sends onSafeCreate down the link branch; a non-empty type also
     * makes it send a push_click statistics event with type, sender and msgId.
     */
    public static Intent getDraviDorIntent(Context context, String petLink,String type,String sender,String msgId) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Application || context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PET_LINK, petLink);
        intent.putExtra(TYPE,type);
        intent.putExtra(SENDER,sender);
        intent.putExtra(MSG_ID,msgId);
        return intent;
    }

    /**
     * Without TYPE no push_click statistics event is sent, only the link is handled.
     */
    public static Intent getDraviDorIntent(Context context, String petLink) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Application || context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PET_LINK, petLink);
        return intent;
    }

    @Override
    protected void onSafeCreate(Bundle bundle) {
        super.onSafeCreate(bundle);
        // The returned instance is not kept.
        ShareUtils.getInstance(getContext());

        MobLink.setRestoreSceneListener(new RestoreSceneListener() {
            @Override
            public void onBeginCheckScene() {

            }

            @Override
            public void onFinishCheckScene() {

            }

            @Override
            public boolean onReturnSceneIntent(String sceneName, Intent intent) {
                return true;
            }

            @Override
            public void onReturnSceneData(Activity activity, HashMap<String, Object> hashMap) {
                // String.valueOf turns a missing link into the text "null", which is why the check
                // below compares against that string as well as empty.
                String link = String.valueOf(((HashMap)hashMap.get("params")).get("link"));
                if (TextUtils.isEmpty(link) || "null".equals(link)) {
                    // With no link, everything is closed and LauncherActivity started if
                    // MainActivity is not open; otherwise MainActivity is launched and all other
                    // activities are closed.
                    if(!ActivitiesHelper.getInstance().hasActivity(MainActivity.class)){
                        ActivitiesHelper.getInstance().closeAll();
                        LauncherActivity.launch(getActivity());
                    }else{
                        MainActivity.launch(getActivity());
                        ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                    }
                } else {
                    new DraviDorCommandHandlers(getActivity()).executeCommand(link);
                }
            }
        });
        BaseApplication.setNeedRestartMainActivityEvent(false);
        Intent intent = getIntent();
        if (intent != null) {
            LogUtils.d("NotifitionBridgeActivity", "intent != null");
            // needDelay is true only when MainActivity is not open; the Runnable then starts the
            // target 500 ms after LauncherActivity.
            boolean needDelay = false;
            if (!ActivitiesHelper.getInstance().hasActivity(MainActivity.class)) {
                needDelay = true;
                LauncherActivity.launch(getActivity());
            }
            // The Runnable uses the local intent captured here, so it still has the extras after
            // onSafeResume calls setIntent(null).
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent targetIntent = new Intent();
                    String className = intent.getStringExtra(CLASS_NAME);
                    LogUtils.d("NotifitionBridgeActivity", "className--->" + className);
                    // With no className the intent came from getDraviDorIntent: either open the pet
                    // link or fall back to the launcher.
                    if (TextUtils.isEmpty(className)) {
                        // Statistics failures are caught and printed so they cannot stop the
                        // navigation that follows.
                        try {
                            String type = intent.getStringExtra(TYPE);
                            String sender = intent.getStringExtra(SENDER);
                            String msgId = intent.getStringExtra(MSG_ID);
                            if (!TextUtils.isEmpty(type)) {
                                Map<String, Object> params = new android.support.v4.util.ArrayMap<>();
                                params.put("type", type);
                                params.put("sender", sender);
                                params.put("msgId", msgId);
                                StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("push_click", params));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String petLink = intent.getStringExtra(PET_LINK);
                        LogUtils.d("NotifitionBridgeActivity", "petLink--->" + petLink);
                        // With neither class name nor link, LauncherActivity is started by its
                        // class name.
                        if (TextUtils.isEmpty(petLink)) {
                            className = LauncherActivity.class.getName();
                            targetIntent.setClassName(getPackageName(), className);
                            startActivity(targetIntent);
                            finish();
                        } else {
                            new DraviDorCommandHandlers(getActivity()).executeCommand(petLink);
                            finish();
                        }
                    } else {
                        // If no open activity of this class is found, a new one is started with
                        // the BUNDLES extras.
                        Activity activity = ActivitiesHelper.getInstance().getTopTargetActivity(className);
                        if (activity == null) {
                            Bundle bundle = intent.getBundleExtra(BUNDLES);
                            if (bundle != null) {
                                targetIntent.putExtras(bundle);
                            }
                            targetIntent.setClassName(getPackageName(), className);
                            startActivity(targetIntent);
                            finish();
                        } else {
                            String activityKey = intent.getStringExtra(ACTIVITY_KEY);
                            // Without a key, any open instance counts as the target: the stack is
                            // closed down to it and the bundle is not delivered.
                            if (TextUtils.isEmpty(activityKey)) {
                                ActivitiesHelper.getInstance().closeToTarget(activity);
                            } else {
                                // With a key, the open instance is reused only if it is a
                                // BaseActivity with an equal key; for example open key "a" and
                                // intent key "b" start a new instance.
                                if (activity instanceof BaseActivity && activityKey.equals(((BaseActivity) activity).getActivityKey())) {
                                    ActivitiesHelper.getInstance().closeToTarget(activity);
                                } else {
                                    Bundle bundle = intent.getBundleExtra(BUNDLES);
                                    if (bundle != null) {
                                        targetIntent.putExtras(bundle);
                                    }
                                    targetIntent.setClassName(getPackageName(), className);
                                    startActivity(targetIntent);
                                    finish();
                                }
                            }
                        }
                    }
                }
            }, needDelay ? 500 : 0);
        } else {
            LogUtils.d("NotifitionBridgeActivity", "intent == null");
            // A missing intent ends the bridge at once without dispatching anything.
            finish();
        }

    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // After the first resume getIntent() returns null; the pending Runnable is unaffected
        // because it holds its own reference.
        setIntent(null);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Removes the listener set in onSafeCreate so MobLink no longer holds this activity's
        // listener.
        MobLink.setRestoreSceneListener(null);
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
