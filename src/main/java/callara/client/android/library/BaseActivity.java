/*
 * A base screen that routes most lifecycle callbacks, declared final here, into overridable onSafe
 * hooks. Each hook runs in its own try block, so an exception is reported through
 * ExceptionLogUtils and usually ends in finish() instead of a crash. The visibility flag is set in
 * onResume and cleared in onPause, and it gates onSafeCheckData. Between those two calls a
 * connectivity receiver is registered that re-runs the data check when the network comes back.
 * Window focus drives a queue of deferred runnables, the thread helpers skip work once the
 * activity is destroyed, and registered controllers are cleared on finish and on destroy.
 */
package callara.client.android.library;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.lotuseed.android.Lotuseed;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.push.PushReceiverUtils;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must implement onSafeCreate; onCreate, onStart, onResume, onPause, onStop, onDestroy,
 * onActivityResult, onPostResume and onWindowFocusChanged are final, so subclass behaviour goes
 * through the onSafe hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Tag passed with every error report made in this class.
     */
    private static final String SAFETAG = "Safe";

    /**
     * Raw action string used both for the receiver's IntentFilter and for matching in onReceive.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Makes onSafePostCreate run only on the first onStart; finish() resets it to false.
     */
    private boolean mCalledOnPostCreate;

    /**
     * Makes onSafePostResume run only on the first onResume; finish() resets it to false.
     */
    private boolean mCalledOnPostResume;

    /**
     * True from the start of onResume until onPause; checkData, onResume and the network receiver
     * call onSafeCheckData only while it is true.
     */
    private boolean isVisible;

    /**
     * Last value passed to onWindowFocusChanged; runOnFocusedWindow uses it to choose between
     * running now and queuing.
     */
    private boolean hasFocus;

    /**
     * Connectivity seen at the last check, seeded in onCreate; only a change from false to true
     * triggers a data check.
     */
    private boolean mLastNetworkStatus;

    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    /**
     * Actions queued by runOnFocusedWindow while the window lacks focus, run in insertion order on
     * the next focus gain.
     */
    private List<Runnable> mFocusedRunnable=new ArrayList<Runnable>();

    /**
     * Created lazily by registController and set back to null by clearAllControllerListener.
     */
    private ControllerUtils mControllerUtils;

    protected abstract void onSafeCreate(Bundle state);

    protected void onSafeActivityResult(int requestCode, int resultCode,Intent data){}

    protected void onSafePostCreate(){}

    protected void onSafeStart(){}

    protected void onSafeResume(){}

    protected void onSafePostResume(){}

    protected void onSafeGetWindowFocus(){}

    /**
     * Runs on every onResume, from checkData, and when connectivity returns while the screen is
     * visible.
     */
    protected void onSafeCheckData(){}

    protected void onSafePause(){}

    protected void onSafeStop(){}

    /**
     * Called from finish() after controllers are cleared, not from onDestroy.
     */
    protected void onSafeRelease(){}

    protected void onSafeDestroy(){}

    private class NetworkBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is only registered between onResume and onPause, so mLastNetworkStatus
            // keeps whatever value the last broadcast left during that window.
            if(TextUtils.equals(intent.getAction(),CONNECTIVITY_CHANGE_ACTION)) {
                boolean currentNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
                // Example: last false, now true, visible: the check runs. Last true, now true:
                // nothing happens. Last false, now true, but not visible: nothing happens.
                if(!mLastNetworkStatus&&currentNetworkStatus&&isVisible){
                    try{
                        onSafeCheckData();
                    }catch(Exception e){
                        ExceptionLogUtils.postCatchedException(SAFETAG, BaseActivity.this.getClass().getSimpleName()+" onSafeCheckData Error!!!!!!", e);
                        finish();
                    }
                }
                // Updated after the comparison so that the next broadcast is compared against this
                // one.
                mLastNetworkStatus=currentNetworkStatus;
            }
        }
    };

    protected final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Forces portrait unless the activity already requests it.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Seeded before the receiver is first registered, so the first broadcast compares against
        // the real starting state.
        mLastNetworkStatus=NetworkUtils.isNetworkAvailable(getContext());
        // Tracked in ActivitiesHelper; both finish() and onDestroy remove it again.
        ActivitiesHelper.getInstance().addActivity(BaseActivity.this);
        try{
            onSafeCreate(savedInstanceState);
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onCreate Error!!!!!!", e);
            finish();
        }
    }

    /**
     * Final so subclasses cannot override it; onSafePostResume is driven from onResume instead.
     */
    protected final void onPostResume(){
        super.onPostResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        try{
            super.setContentView(layoutResID);
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " setContentView Error!!!!!!", e);
            finish();
        }
    }

    @Override
    public void setContentView(View view) {
        try{
            super.setContentView(view);
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " setContentView Error!!!!!!", e);
            finish();
        }
    }

    @Override
    public void setContentView(View view,ViewGroup.LayoutParams params) {
        try{
            super.setContentView(view,params);
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " setContentView Error!!!!!!", e);
            finish();
        }
    }

    private void registerNetworkReceiver(){
        try{
            final IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            // The filter gets priority 1000 before a new receiver instance is registered.
            filter.setPriority(1000);
            mNetworkBroadcastReceiver=new NetworkBroadcastReceiver();
            // A new receiver is registered on each onResume and unregistered on each onPause.
            registerReceiver(mNetworkBroadcastReceiver,filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetworkReceiver(){
        try{
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example if registration failed; the catch absorbs that.
            unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void onStart(){
        super.onStart();
        try{
            // The first onStart after creation runs onSafePostCreate before onSafeStart.
            if(!mCalledOnPostCreate){
                mCalledOnPostCreate=true;
                onSafePostCreate();
            }
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafePostCreate Error!!!!!!", e);
            finish();
        }
        // Separate try block: if onSafePostCreate fails, finish() is called but onSafeStart still
        // runs.
        try{
            onSafeStart();
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onStart Error!!!!!!", e);
            finish();
        }
    }

    protected final void onResume() {
        super.onResume();
        // Set before the hooks so the isVisible guard further down passes and isVisibleToUser is
        // already true inside onSafeResume.
        isVisible=true;
        // Each resume clears pending push state, all of this app's notifications and MiPush
        // notifications.
        PushReceiverUtils.getInstance().clear();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        MiPushClient.clearNotification(getContext());
        // Page start is keyed by the simple class name and paired with onPageEnd in onPause;
        // Lotuseed follows the same begin and end pairing.
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this);
        LogUtils.d("UmengPageTrack", getClass().getSimpleName() + " - display - onResume");

        Lotuseed.onPageViewBegin(getClass().getSimpleName());
        Lotuseed.onResume(this);
        registerNetworkReceiver();
        try{
            onSafeResume();
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName()+" onResume Error!!!!!!", e);
            finish();
        }
        try{
            // Runs only on the first resume, and after onSafeResume.
            if(!mCalledOnPostResume){
                mCalledOnPostResume=true;
                onSafePostResume();
            }
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName()+" onSafePostResume Error!!!!!!", e);
            finish();
        }
        try{
            if(isVisible){
                onSafeCheckData();
            }
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName()+" onSafeCheckData Error!!!!!!", e);
            finish();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stored before the hooks run, so runOnFocusedWindow calls made inside
        // onSafeGetWindowFocus execute immediately instead of being queued.
        this.hasFocus=hasFocus;
        if(hasFocus){
            try{
                onSafeGetWindowFocus();
            }catch(Exception e){
                ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafeWindowFocusChanged Error!!!!!!", e);
                finish();
            }
        }
        // Drains the queue: each runnable is removed even if it threw, and a failure calls
        // finish() but the loop still runs the remaining entries.
        if(hasFocus){
            Iterator<Runnable> runnableIterator=mFocusedRunnable.iterator();
            while(runnableIterator.hasNext()){
                Runnable runnable=runnableIterator.next();
                try{
                    runnable.run();
                }catch(Exception e){
                    ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName()+" onWindowFocusChanged run runnable Error!!!!!!", e);
                    finish();
                }
                runnableIterator.remove();
            }
        }
    }

    /**
     * Lets callers request a data re-check; it is ignored while the screen is paused.
     */
    public void checkData(){
        try{
            if(isVisible){
                onSafeCheckData();
            }
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName()+" checkData Error!!!!!!", e);
            finish();
        }
    }

    public boolean isVisibleToUser(){
        return isVisible;
    }

    protected final void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            onSafeActivityResult(requestCode, resultCode, data);
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onActivityResult Error!!!!!!", e);
            finish();
        }
    }

    protected final void onPause() {
        super.onPause();
        // Cleared first so that no data check can run once pausing has begun.
        isVisible=false;
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        LogUtils.d("UmengPageTrack", getClass().getSimpleName() + " - hidden - onPause");
        Lotuseed.onPageViewEnd(getClass().getSimpleName());
        Lotuseed.onPause(this);
        KeyBoardUtils.hideSoftInput(this);
        // Pairs with the registration in onResume, so no connectivity callbacks arrive while
        // paused.
        unregisterNetworkReceiver();
        try{
            onSafePause();
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onPause Error!!!!!!", e);
            // finish() is skipped when the activity is already destroyed.
            if(!isDestroyedActivity()){
                finish();
            }
        }
    }

    /**
     * Hides the keyboard before super.finish(), then drops the activity from ActivitiesHelper,
     * clears controllers, and resets the once-only flags before onSafeRelease.
     */
    public void finish() {
        KeyBoardUtils.hideSoftInput(this);
        super.finish();
        ActivitiesHelper.getInstance().removeActivity(BaseActivity.this);
        try{
            // A failure here is reported and printed only; finish() is not called again.
            clearAllControllerListener();
            mCalledOnPostCreate=false;
            mCalledOnPostResume=false;
            onSafeRelease();
        }catch(Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " finish Error!!!!!!", e);
            e.printStackTrace();
        }
    }

    protected final void onStop() {
        super.onStop();
        try{
            onSafeStop();
        }catch (Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onStop Error!!!!!!", e);
            // As in onPause, finish() is only called if the activity is not yet destroyed.
            if(!isDestroyedActivity()){
                finish();
            }
        }
    }

    /**
     * Failures are only reported; no finish() is attempted while the activity is being destroyed.
     */
    protected final void onDestroy() {
        super.onDestroy();
        ActivitiesHelper.getInstance().removeActivity(BaseActivity.this);
        try{
            clearAllControllerListener();
            onSafeDestroy();
        }catch (Exception e){
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onDestroy Error!!!!!!", e);
        }
    }

    /**
     * Clears the Fresco and image-loader memory caches of the logged-in account on the queued
     * background executor and then requests System.gc(); the work is skipped if the activity is
     * destroyed by the time it runs.
     */
    public void systemGC(){
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                getLoginAccount().getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
                getLoginAccount().getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
                System.gc();
            }
        });
    }

    public final boolean isDestroyedActivity(){
        return Helper.isDestroyedActivity(this);
    }

    /**
     * Returns the application context, not this activity; it is what NetworkUtils and MiPushClient
     * receive here.
     */
    public Context getContext(){
        return getApplicationContext();
    }

    protected Activity getActivity(){
        return this;
    }

    /**
     * Every call rewrites the locale from LanguageUtil: "en" gives English, "zh-tw" gives
     * Traditional Chinese, and any other value, including null, gives Simplified Chinese.
     * Exceptions are ignored and the resources are returned as they are.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        try{
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            String lan = LanguageUtil.getCurrentLanguage();
            if ("en".equals(lan)) {
                config.locale = Locale.ENGLISH;
            } else if ("zh-tw".equals(lan)) {
                config.locale = Locale.TRADITIONAL_CHINESE;
            } else {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            }
            resources.updateConfiguration(config, dm);
        }catch (Exception e){
        }
        return resources;
    }

    /**
     * With focus, Activity.runOnUiThread runs the action at once on the UI thread or posts it
     * there. Without focus, the action waits for the next focus gain.
     */
    public final void runOnFocusedWindow(final Runnable action){
        if(hasFocus){
            runOnUiThread(action);
        }else{
            mFocusedRunnable.add(action);
        }
    }

    /**
     * The focus state is read when the delay expires, not when this method is called.
     */
    public final void runOnFocusedWindow(final Runnable action,long delayMillis){
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                runOnFocusedWindow(action);
            }
        },delayMillis);
    }

    /**
     * A null action is ignored. After the delay, the action is skipped if the activity was
     * destroyed, and an exception is reported without finishing the activity.
     */
    public final void runOnUiThread(final Runnable action, long delayMillis) {
        if(action!=null) {
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                public void run() {
                    if (!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnUiThread Error!!!!!!", e);
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Submits to AsyncQueueExecutor with the same null check, destroyed-activity check and error
     * reporting as the delayed UI helper.
     */
    public final void runOnBackgroundThread(final Runnable action) {
        if(action!=null) {
            AsyncQueueExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Delayed variant on AsyncQueueExecutor; the destroyed check happens when the action runs, not
     * when it is scheduled.
     */
    public final void runOnBackgroundThread(final Runnable action, long delayMillis) {
        if(action!=null) {
            AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Same wrapping as runOnBackgroundThread, but submits to AsyncExecutor.
     */
    public final void runOnAsyncThread(final Runnable action) {
        if(action!=null) {
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Delayed variant on AsyncExecutor, checked for destruction at run time.
     */
    public final void runOnAsyncThread(final Runnable action, long delayMillis) {
        if(action!=null) {
            AsyncExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                        }
                    }
                }
            }, delayMillis);
        }
    }

    public final Account getLoginAccount(){
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * Returns null here; subclasses may override it to return a key.
     */
    public String getActivityKey(){
        return null;
    }

    /**
     * A null controller is ignored.
     */
    public final void cancelController(Controller controller){
        if(controller!=null){
            controller.cancelController();
        }
    }

    /**
     * Creates the ControllerUtils on first use, including after a finish or destroy has cleared
     * it, and returns whatever its registController returns.
     */
    public final Controller registController(Controller controller){
        if(mControllerUtils==null){
            mControllerUtils=new ControllerUtils();
        }
        return mControllerUtils.registController(controller);
    }

    /**
     * Setting the field to null makes a later registController start with a fresh ControllerUtils.
     */
    private void clearAllControllerListener(){
        if(mControllerUtils!=null){
            mControllerUtils.clearAllControllerListener();
            mControllerUtils=null;
        }
    }

    /**
     * Null or already-recycled bitmaps are left alone.
     */
    public void recycleBitmap(Bitmap bitmap){
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * Does nothing unless the id is positive, the fragment is non-null and the tag is non-empty.
     * Any fragment already holding the tag is removed in its own transaction before the replace.
     * commitAllowingStateLoss commits even after state is saved, at the risk of losing the change
     * on restore.
     */
    protected void addFragment(int containerViewId, Fragment fragment, String fragmentTag) {
        if(containerViewId > 0 && fragment != null && !TextUtils.isEmpty(fragmentTag)) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if(oldFragment != null) {
                removeFragment(oldFragment);
            }

            getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment, fragmentTag).commitAllowingStateLoss();
        }
    }

    /**
     * A null fragment is ignored; removal also uses commitAllowingStateLoss.
     */
    protected void removeFragment(Fragment fragment) {
        if(fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
