/*
 * Singleton serial executor whose one daemon thread is named queue-io-1; the holder creates it on
 * the first getInstance call.
 */
package callara.client.android.utils.executor;

/**
 * Serial queue of its own for IO work, so it does not wait behind the other queues.
 */
public class AsyncQueueExecutorWithIO extends AsyncQueueExecutor {

    private AsyncQueueExecutorWithIO() {
        super("queue-io");
    }

    private static class SingletonHolder {
        private static final AsyncQueueExecutorWithIO INSTANCE = new AsyncQueueExecutorWithIO();
    }

    public static AsyncQueueExecutorWithIO getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
