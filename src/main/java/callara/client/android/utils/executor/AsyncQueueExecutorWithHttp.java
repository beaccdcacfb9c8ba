/*
 * Singleton serial executor whose one daemon thread is named queue-http-1; the holder creates it
 * on the first getInstance call.
 */
package callara.client.android.utils.executor;

/**
 * Serial queue of its own for Http work, so it does not wait behind the other queues.
 */
public class AsyncQueueExecutorWithHttp extends AsyncQueueExecutor {

    private AsyncQueueExecutorWithHttp() {
        super("queue-http");
    }

    private static class SingletonHolder {
        private static final AsyncQueueExecutorWithHttp INSTANCE = new AsyncQueueExecutorWithHttp();
    }

    public static AsyncQueueExecutorWithHttp getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
