/*
 * Checks HandlerExecutor: a task must run on the looper of the Handler it wraps, and once that
 * looper quits, execute must throw RejectedExecutionException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerExecutorTest {

    @Test
    public void runsTasksOnTheLooperAndRejectsWhenItQuits() throws Exception {
        HandlerThread thread = new HandlerThread("executor");
        thread.start();
        HandlerExecutor executor = new HandlerExecutor(new Handler(thread.getLooper()));
        AtomicReference<Looper> ranOn = new AtomicReference<>();
        // The task runs on another thread, so the test waits up to five seconds for the latch.
        CountDownLatch done = new CountDownLatch(1);

        executor.execute(() -> {
            ranOn.set(Looper.myLooper());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(thread.getLooper(), ranOn.get());

        // After quit the handler no longer accepts messages, and from then on execute must reject.
        thread.quit();
        assertThrows(RejectedExecutionException.class, () -> executor.execute(() -> { }));
    }
}
