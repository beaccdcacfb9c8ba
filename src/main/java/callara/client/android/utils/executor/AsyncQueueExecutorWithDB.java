/*
 * Singleton serial executor whose one daemon thread is named queue-db-1; the holder creates it on
 * the first getInstance call.
 */
package callara.client.android.utils.executor;

/**
 * Serial queue of its own for DB work, so it does not wait behind the other queues.
 */
public class AsyncQueueExecutorWithDB extends AsyncQueueExecutor {

    private AsyncQueueExecutorWithDB() {
        super("queue-db");
    }

    private static class SingletonHolder {
        private static final AsyncQueueExecutorWithDB INSTANCE = new AsyncQueueExecutorWithDB();
    }

    public static AsyncQueueExecutorWithDB getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
