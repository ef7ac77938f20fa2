/*
 * Runs the Application under Robolectric and checks its startup, a one-shot notify flag, the
 * ordered background task queue and a repeating main-looper timer that stops on termination. setUp
 * settles startup first: it waits for the background queue to drain, then idles the main looper.
 */
package com.renmevik.itok.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renmevik.itok.service.PjSipService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    private Application app;
    private ShadowLooper mainLooper;

    @Before
    public void setUp() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        mainLooper = shadowOf(Looper.getMainLooper());
        // Background tasks run in queue order, so once the latch task runs, all startup work
        // queued before it has finished; idling then runs any main-thread work that is now due.
        awaitBackground();
        mainLooper.idle();
    }

    private void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Waits up to five seconds for the latch task; a timeout fails the test through
        // assertTrue.
        app.runInBackground(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void startsFromManifestAndInitializes() {
        assertSame(app, Application.getInstance());
        assertTrue(app.isInitialized());
    }

    @Test
    public void notifiesOnlyOnce() {
        // Only the first call returns true; every later call returns false.
        assertTrue(app.doNotify());
        assertFalse(app.doNotify());
        assertFalse(app.doNotify());
    }

    @Test
    public void backgroundTasksRunInOrderPastFailures() throws Exception {
        List<Integer> order = new ArrayList<>();
        app.runInBackground(() -> order.add(1));
        // The throwing task sits between two others, so the result [1, 2] shows that the queue
        // survives the exception and keeps its order.
        app.runInBackground(() -> { throw new IllegalStateException(); });
        app.runInBackground(() -> order.add(2));
        awaitBackground();
        assertEquals(List.of(1, 2), order);

        CountDownLatch done = new CountDownLatch(1);
        Thread[] worker = new Thread[1];
        // The worker thread is captured through a one-element array because a lambda cannot assign
        // a local variable.
        app.runInBackgroundUserRequest(() -> { worker[0] = Thread.currentThread(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(worker[0].isDaemon());
        assertEquals(Thread.MIN_PRIORITY, worker[0].getPriority());
    }

    @Test
    public void timerRearmsUntilCloseStopsServiceAndCycle() {
        // A non-zero next task time means a delayed task is pending; running it and still finding
        // one pending shows that the timer re-arms itself.
        assertNotEquals(Duration.ZERO, mainLooper.getNextScheduledTaskTime());
        mainLooper.runToNextTask();
        assertNotEquals(Duration.ZERO, mainLooper.getNextScheduledTaskTime());

        // After onTerminate, the flag reads closing, PjSipService is stopped, and the next tick
        // leaves nothing scheduled, which ends the cycle.
        app.onTerminate();
        assertTrue(app.isClosing());
        assertEquals(PjSipService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        mainLooper.runToNextTask();
        assertEquals(Duration.ZERO, mainLooper.getNextScheduledTaskTime());
    }
}
