/*
 * Base fragment whose final lifecycle callbacks each call an overridable onSafe* hook inside
 * try/catch, post any exception through ExceptionLogUtils and then finish the host activity
 * instead of letting the exception propagate. Visibility comes from both onResume/onPause and
 * setUserVisibleHint; it drives Umeng page start/end events and the isVisible flag. That flag
 * gates onSafeCheckData, which runs on resume, from checkData, and when a connectivity broadcast
 * shows the network coming back. The network receiver lives only between onResume and onPause. The
 * runOn* helpers skip work once a BaseActivity host is destroyed, and registered controllers have
 * their listeners cleared in onDestroy.
 */
package callara.client.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

public abstract class BaseFragment extends Fragment {
    /**
     * Tag attached to every exception report from the wrapped callbacks and the runOn* helpers.
     */
    private static final String SAFETAG = "Safe";

    /**
     * Set in onViewCreated, so it is null before the view exists; it is not cleared here when the
     * view is destroyed.
     */
    private View mRootView;

    /**
     * Created lazily by registController and dropped in onDestroy, so a registration after destroy
     * starts a fresh instance.
     */
    private ControllerUtils mControllerUtils;

    /**
     * Guard that keeps onSafePostCreate to the first onStart; reset in onDestroy together with
     * mCalledOnPostResume.
     */
    private boolean mCalledOnPostCreate;

    private boolean mCalledOnPostResume;

    /**
     * Written only by onSafeVisibilityChanged, so an override of that hook that skips super leaves
     * this flag stale and stops onSafeCheckData from being gated correctly.
     */
    private boolean isVisible;

    /**
     * Last known connectivity, seeded in onCreate and updated on each broadcast; the receiver
     * compares against it to spot an offline-to-online change.
     */
    private boolean mLastNetworkStatus;
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    /**
     * The only action the receiver's filter adds and the only one onReceive acts on.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    protected void onSafeAttach(Context context) {
    }

    /**
     * Same pattern as every final lifecycle override below: the framework super call runs first,
     * then the hook; a hook failure is reported and the host activity finished.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            onSafeAttach(context);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafeAttach Error!!!!!!", e);

            getActivity().finish();
        }
    }

    protected void onSafeCreate(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before onSafeCreate so the first broadcast has a baseline; for example, offline
        // here and then an online broadcast while visible triggers onSafeCheckData.
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
        try {
            onSafeCreate(savedInstanceState);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onCreate Error!!!!!!", e);

            getActivity().finish();
        }
    }

    @Nullable
    protected abstract View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            View view = onSafeCreateView(inflater, container, savedInstanceState);
            if (view != null) {
                return view;
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onCreateView Error!!!!!!", e);

            getActivity().finish();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before the hook runs so getRootView already works inside onSafeViewCreated.
        mRootView = view;
        try {
            onSafeViewCreated(view, savedInstanceState);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onViewCreated Error!!!!!!", e);

            getActivity().finish();
        }
    }

    protected void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            onSafeActivityCreated(savedInstanceState);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onActivityCreated Error!!!!!!", e);

            getActivity().finish();
        }
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public Context getContext() {
        // Always an application-scoped context, never the activity itself; when detached it falls
        // back to the static BaseApplication.app.
        return getActivity() != null ? getActivity().getApplicationContext() : BaseApplication.app;
    }

    private void registerNetworkReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            filter.setPriority(1000);
            // A new receiver each resume, paired with the unregister in onPause.
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            getActivity().registerReceiver(mNetworkBroadcastReceiver, filter);
        } catch (Exception e) {

        }
    }

    private void unregisterNetworkReceiver() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught and printed here.
            getActivity().unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                boolean currentNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
                // Fires only on a false-to-true transition while visible; a second "online"
                // broadcast finds mLastNetworkStatus already true and does nothing.
                if (! mLastNetworkStatus && currentNetworkStatus && isVisible) {
                    onSafeCheckData();
                }
                mLastNetworkStatus = currentNetworkStatus;
            }
        }
    }

    protected void onSafeStart() {}

    protected void onSafePostCreate() {
    }

    @Override
    public final void onStart() {
        super.onStart();
        try {
            // The flag is set before the hook runs, so a hook that throws is not retried on the
            // next onStart.
            if (! mCalledOnPostCreate) {
                mCalledOnPostCreate = true;
                onSafePostCreate();
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafePostCreate Error!!!!!!", e);

            getActivity().finish();
        }
        try {
            // Unlike onSafePostCreate, this hook runs on every start.
            onSafeStart();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onStart Error!!!!!!", e);

            getActivity().finish();
        }
    }

    protected void onSafeResume() {}

    protected void onSafePostResume() {}

    protected void onSafeCheckData() {}

    /**
     * True only when this fragment and every ancestor report a true user-visible hint; for
     * example, child true but parent false gives false, so nested pager pages stay hidden.
     */
    private boolean isUserVisibleHint(Fragment fragment, Fragment parentFragment) {
        return parentFragment == null ?
                fragment.getUserVisibleHint() :
                fragment.getUserVisibleHint() && isUserVisibleHint(parentFragment, parentFragment.getParentFragment());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered on every resume so network changes are seen only while resumed.
        registerNetworkReceiver();
        // Visibility is reported before onSafeResume so that isVisible is current when the
        // isVisible check below decides whether to run onSafeCheckData.
        if (isUserVisibleHint(BaseFragment.this, BaseFragment.this.getParentFragment())) {
            onSafeVisibilityChanged(true, false);
        }
        try {
            onSafeResume();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onResume Error!!!!!!", e);

            getActivity().finish();
        }
        try {
            // Once-only like onSafePostCreate: the flag flips before the call and resets in
            // onDestroy.
            if (! mCalledOnPostResume) {
                mCalledOnPostResume = true;
                onSafePostResume();
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafePostResume Error!!!!!!", e);

            getActivity().finish();
        }
        try {
            // Data is refreshed on every resume, but only while the fragment counts as visible.
            if (isVisible) {
                onSafeCheckData();
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafeCheckData Error!!!!!!", e);

            getActivity().finish();
        }
    }

    /**
     * Public entry for outside callers, with the same visibility gate and error handling as the
     * resume path.
     */
    public void checkData() {
        try {
            if (isVisible) {
                onSafeCheckData();
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " checkData Error!!!!!!", e);

            getActivity().finish();
        }
    }

    public boolean isVisibleToUser() {
        return isVisible;
    }

    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            onSafeActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onActivityResult Error!!!!!!", e);

            getActivity().finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The hidden event is sent only when the fragment was visible, so each Umeng page end
        // pairs with an earlier page start.
        unregisterNetworkReceiver();
        if (isVisibleToUser()) {
            onSafeVisibilityChanged(false, false);
        }
        try {
            onSafePause();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onPause Error!!!!!!", e);

            // From onPause onward the host is finished only when present and not already
            // destroyed, since these callbacks can run while the activity is being torn down; the
            // host is cast to BaseActivity for that check.
            if (getActivity() != null && ! ((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
    }

    protected void onSafePause() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume nothing is reported; for example, a pager setting the hint to true early
        // is picked up later by onResume through isUserVisibleHint.
        if (isResumed()) {
            onSafeVisibilityChanged(isVisibleToUser, true);
        }
    }

    /**
     * Overrides must call super, because this method alone updates isVisible and sends the page
     * events; the flag tells whether the change came from setUserVisibleHint or from
     * onResume/onPause.
     */
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // The page name is the runtime simple class name, so start and end events match per
            // subclass.
            MobclickAgent.onPageStart(getClass().getSimpleName());
            LogUtils.d("UmengPageTrack", getClass().getSimpleName() + " - display - " + (isHappenedInSetUserVisibleHintMethod ? "setUserVisibleHint" : "onResume"));
            MobclickAgent.onPageStart(getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
            LogUtils.d("UmengPageTrack", getClass().getSimpleName() + " - hidden - " + (isHappenedInSetUserVisibleHintMethod ? "setUserVisibleHint" : "onPause"));
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            onSafeStop();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onStop Error!!!!!!", e);

            if (getActivity() != null && ! ((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
    }

    protected void onSafeStop() {
    }

    protected void onSafeDestroyView() {
    }

    protected void onSafeRelease() {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // onSafeRelease and onSafeDestroyView sit in separate try blocks, so a failure in the
        // first still lets the second run.
        try {
            onSafeRelease();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafeRelease Error!!!!!!", e);

            if (getActivity() != null && ! ((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
        try {
            onSafeDestroyView();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onDestroyView Error!!!!!!", e);

            if (getActivity() != null && ! ((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
    }

    protected void onSafeDestroy() {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Resetting the once-only flags lets the post-create and post-resume hooks run again
            // if this instance goes through its lifecycle a second time.
            mCalledOnPostCreate = false;
            mCalledOnPostResume = false;
            // answers that land after the fragment is gone are dropped, as BaseActivity.finish does
            clearAllControllerListener();
            onSafeDestroy();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onDestroy Error!!!!!!", e);

            if (getActivity() != null && ! ((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
    }

    protected void onSafeDetach() {
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        try {
            onSafeDetach();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onDetach Error!!!!!!", e);

            if (getActivity() != null && ! ((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
    }

    /**
     * Clears the memory caches of the login account's Fresco and ImageLoader managers on the
     * background executor, then requests a GC; nothing is queued when no activity is attached.
     */
    public void systemGC() {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                getLoginAccount().getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
                getLoginAccount().getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
                System.gc();
            }
        });
    }

    /**
     * 能够安全在UI线程运行的Runnable
     */
    public final void runOnUiThread(final Runnable action) {
        // Dropped at once when the action is null or no activity is attached; exceptions from the
        // action are posted but, unlike the lifecycle hooks, do not finish the activity.
        if (action != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time: the action runs unless the host is a BaseActivity
                    // that reports itself destroyed, so a host that is gone (null) or is not a
                    // BaseActivity still lets it run.
                    if ((getActivity() == null || !(getActivity() instanceof BaseActivity) || !((BaseActivity) getActivity()).isDestroyedActivity())) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnUiThread Error!!!!!!", e);
                        }
                    }
                }
            });
        }
    }

    public final void runOnUiThread(final Runnable action, long delayMillis) {
        if (action != null && getActivity() != null) {
            // Same run-time check as above, but the post is delayed by delayMillis through
            // MainThreadExecutor.
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((getActivity() == null || !(getActivity() instanceof BaseActivity) || !((BaseActivity) getActivity()).isDestroyedActivity())) {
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

    public final void runOnBackgroundThread(final Runnable action) {
        if (action != null && getActivity() != null) {
            // Handed to AsyncQueueExecutor; the guard and error handling match runOnUiThread.
            AsyncQueueExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if ((getActivity() == null || !(getActivity() instanceof BaseActivity) || !((BaseActivity) getActivity()).isDestroyedActivity())) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!",  e);
                        }
                    }
                }
            });
        }
    }

    public final void runOnBackgroundThread(final Runnable action, long delayMillis) {
        if (action != null && getActivity() != null) {
            // Delayed variant of the AsyncQueueExecutor helper, with the guard applied when the
            // delay ends.
            AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((getActivity() == null || !(getActivity() instanceof BaseActivity) || !((BaseActivity) getActivity()).isDestroyedActivity())) {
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

    public final void runOnAsyncThread(final Runnable action) {
        if (action != null && getActivity() != null) {
            // Same guard, but the work goes to AsyncExecutor instead of AsyncQueueExecutor.
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if ((getActivity() == null || !(getActivity() instanceof BaseActivity) || !((BaseActivity) getActivity()).isDestroyedActivity())) {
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

    public final void runOnAsyncThread(final Runnable action, long delayMillis) {
        if (action != null && getActivity() != null) {
            // Delayed AsyncExecutor variant; the destroyed-host check happens after the delay, not
            // at scheduling time.
            AsyncExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((getActivity() == null || !(getActivity() instanceof BaseActivity) || !((BaseActivity) getActivity()).isDestroyedActivity())) {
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

    /**
     * 当前登录账号
     */
    public final Account getLoginAccount() {
        // Looked up on each call from the AccountManager singleton, not cached here.
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * 取消控制器
     */
    public final void cancelController(Controller c) {
        // Null-tolerant, so callers can pass a controller field that was never set.
        if (c != null) {
            c.cancelController();
        }
    }

    /**
     * 注册控制器监听
     */
    public final Controller registController(Controller c) {
        // The returned controller is whatever ControllerUtils.registController returns for the one
        // passed in.
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        return mControllerUtils.registController(c);
    }

    /**
     * 清除所有注册过的控制器监听
     */
    private void clearAllControllerListener() {
        if (mControllerUtils != null) {
            // Nulling after clearing makes a later registController build a new ControllerUtils.
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }
    }

    public void recycleBitmap(final Bitmap bitmap) {
        // Skips null or already recycled bitmaps, so calling it twice on the same bitmap is
        // harmless.
        if (bitmap != null && ! bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
