/*
 * Checks the singleton executors. AsyncQueueExecutor must run tasks in submission order and keep
 * going after a task throws, and the IO and DB queue variants must not share a thread.
 * MainThreadExecutor must run delayed work on the main looper only after its delay. Results from
 * background threads are gathered with latches and thread-safe collections, and main-looper time
 * is advanced through ShadowLooper.
 */
package callara.client.android.utils.executor;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExecutorsTest {

    /** The queue runs tasks one after another in order, and a failing task does not stop it. */
    @Test
    public void queueRunsInOrderAndSurvivesFailingTask() throws Exception {
        // Tasks run off the test thread, so the list is synchronized.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch done = new CountDownLatch(1);
        AsyncQueueExecutor executor = AsyncQueueExecutor.getInstance();
        for (int i = 0; i < 20; i++) {
            final int n = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Task 5 throws; the tasks after it must still run, and 5 is left out of the
                    // expected order.
                    if (n == 5) {
                        throw new IllegalStateException("task fails");
                    }
                    order.add(n);
                }
            });
        }
        // Queued last, this task counts down only after the 20 tasks before it, so waiting on the
        // latch waits for all of them in one ordered queue.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // The five-second bound makes a stuck queue fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            if (i != 5) {
                expected.add(i);
            }
        }
        assertEquals(expected, order);
    }

    /** Each queue variant has a thread of its own: a blocked IO queue does not hold the DB queue. */
    @Test
    public void queueVariantsDoNotShareThread() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch dbRan = new CountDownLatch(1);
        AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holds the IO thread until it is released or 5 s pass, so any queue sharing
                    // that thread would be stuck behind it.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignore) {
                }
            }
        });
        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dbRan.countDown();
            }
        });
        // If the DB task shared the blocked thread, this wait would time out after 3 s.
        boolean ran = dbRan.await(3, TimeUnit.SECONDS);
        // Released before the assertion so the IO thread is freed even when the assertion fails,
        // leaving the shared singleton usable by later tests.
        release.countDown();
        assertTrue(ran);
    }

    /** Delayed main-thread work runs on the main looper, and not before its time. */
    @Test
    public void mainThreadExecutorRunsDelayedOnMainLooper() {
        final AtomicBoolean onMain = new AtomicBoolean(false);
        final AtomicBoolean ran = new AtomicBoolean(false);
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                ran.set(true);
                // Records whether the task ran on the main looper's thread.
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
            }
        }, 1000);
        // Advancing the main looper 500 ms falls short of the 1000 ms delay, so the task must not
        // have run yet.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(ran.get());
        // Another 600 ms makes 1100 ms, which is past the delay.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(ran.get());
        assertTrue(onMain.get());
    }
}
