/*
 * Singleton Executor that posts tasks to the main looper's message queue, so they run in post
 * order on the main thread, and later, even when execute is called from the main thread.
 */
package callara.client.android.utils.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread through a main-looper Handler.
 */
public class MainThreadExecutor implements Executor {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    private static class SingletonHolder {
        private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    }

    public static MainThreadExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        // No logging wrapper here, unlike the background executors, so a task that throws does so
        // on the main thread.
        mHandler.post(command);
    }

    public void executeDelayed(Runnable command, long delayMillis) {
        mHandler.postDelayed(command, delayMillis);
    }
}
