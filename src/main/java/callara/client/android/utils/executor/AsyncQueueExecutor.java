/*
 * Wraps a one-thread scheduled pool from AsyncExecutor.newScheduledPool, and every task goes
 * through AsyncExecutor.logging. Subclasses pass their own thread name and each gets its own
 * thread. getInstance here serves the general queue named "queue".
 */
package callara.client.android.utils.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one at a time, in the order they were handed in, on one background thread.
 * The DB, Http and IO variants each own their own queue.
 */
public class AsyncQueueExecutor implements Executor {

    private final ScheduledExecutorService mExecutor;

    protected AsyncQueueExecutor(String name) {
        // A single thread gives the ordering; a task that throws is caught by logging, so later
        // tasks still run.
        mExecutor = AsyncExecutor.newScheduledPool(1, name);
    }

    private static class SingletonHolder {
        private static final AsyncQueueExecutor INSTANCE = new AsyncQueueExecutor("queue");
    }

    public static AsyncQueueExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        mExecutor.execute(AsyncExecutor.logging(command));
    }

    public void executeDelayed(Runnable command, long delayMillis) {
        // A delayed task runs on the same thread, so it waits for any task still running when its
        // delay ends.
        mExecutor.schedule(AsyncExecutor.logging(command), delayMillis, TimeUnit.MILLISECONDS);
    }
}
