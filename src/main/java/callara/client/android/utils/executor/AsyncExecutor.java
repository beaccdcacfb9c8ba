/*
 * Shared pool of background threads, sized at twice the processor count with a floor of four, that
 * runs tasks now or after a delay. Every task goes through logging first. The queue executors
 * reuse logging and newScheduledPool for their one-thread pools. The instance is created lazily on
 * the first getInstance call, through the holder class.
 */
package callara.client.android.utils.executor;

import callara.client.android.utils.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks in parallel on a pool of background threads.
 */
public class AsyncExecutor implements Executor {

    private static final String TAG = "AsyncExecutor";

    /**
     * E.g. 4 processors give 8 threads and 1 processor gives 4.
     */
    private static final int POOL_SIZE = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);

    private final ScheduledExecutorService mExecutor;

    private AsyncExecutor() {
        mExecutor = newScheduledPool(POOL_SIZE, "async");
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the JVM creates INSTANCE once, thread-safely, on first access to the
         * holder class.
         */
        private static final AsyncExecutor INSTANCE = new AsyncExecutor();
    }

    public static AsyncExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        mExecutor.execute(logging(command));
    }

    public void executeDelayed(Runnable command, long delayMillis) {
        // The delay counts in milliseconds from now, and the delayed task still passes through
        // logging.
        mExecutor.schedule(logging(command), delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The pool would keep a task's exception in its Future where nobody looks; log it instead.
     */
    static Runnable logging(final Runnable command) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } catch (Throwable t) {
                    // Catching Throwable covers Errors too; the task then counts as finished and
                    // is not retried.
                    LogUtils.e(TAG, "task failed", t);
                }
            }
        };
    }

    /**
     * A scheduled pool of daemon threads; a task that throws does not kill its thread.
     */
    static ScheduledExecutorService newScheduledPool(int size, final String name) {
        // A ScheduledThreadPoolExecutor keeps a fixed core of threads, so all size threads serve
        // both immediate and delayed tasks.
        return new ScheduledThreadPoolExecutor(size, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // Threads are numbered per pool from 1, e.g. async-1, async-2.
                Thread thread = new Thread(r, name + "-" + mCount.getAndIncrement());
                // Daemon threads do not keep the JVM alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
