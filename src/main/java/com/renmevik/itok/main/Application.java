/*
 * Application-wide singleton that starts a one-time background load when created, then runs a
 * one-second repeating timer on the main thread until a close is requested. Work is spread over
 * three places: one serial background thread for loading and general tasks, a low-priority pool
 * for user-requested work, and a Handler that posts back to the main thread. The closing flag is
 * what stops the timer from rescheduling. Other code reaches it through getInstance and its
 * run-helpers.
 */
package com.renmevik.itok.main;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.renmevik.itok.service.PjSipService;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class Application extends android.app.Application {

    private static final String LOG_TAG = "Application";
    /**
     * Delay in milliseconds between timer ticks, passed to Handler.postDelayed.
     */
    private static final long TIMER_PERIOD = 1000;
    /**
     * Each flag starts false and is set to true at most once by onServiceStarted, onInitialized
     * and doNotify.
     */
    private boolean serviceStarted, initialized, notified;
    private boolean closing;
    private boolean closed;
    private final ArrayList<Object> registeredManagers = new ArrayList<Object>();

    private final Handler handler;
    /**
     * Single thread, so the load task and every runInBackground task run one at a time in
     * submission order; a task submitted early waits behind the load.
     */
    private final ExecutorService backgroundExecutor;
    /**
     * Pool size equals the processor count, e.g. 4 threads on a 4-core device; extra tasks queue.
     */
    private final ExecutorService backgroundExecutorForUserActions;
    private Future<Void> loadFuture;
    private static Application instance;

    /**
     * Re-posts itself each tick, so the timer repeats every TIMER_PERIOD until closing becomes
     * true, after which the next tick does not reschedule.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!closing) {
                startTimer();
            }
        }
    };

    public Application() {
        instance = this;
        serviceStarted = false;
        initialized = false;
        notified = false;
        closing = false;
        closed = false;
        // The no-argument Handler binds to the Looper of the thread that builds the Application,
        // which is the main thread, so posted work runs there.
        handler = new Handler();
        backgroundExecutor = createSingleThreadExecutor("Background executor service");

        // Thread pool for background work requested by the user

        backgroundExecutorForUserActions = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread result = new Thread(r);
                result.setPriority(Thread.MIN_PRIORITY);
                // Daemon threads do not keep the process alive on their own.
                result.setDaemon(true);
                return result;
            }
        });

    }



    private void addManager(final Object manager) {
        registeredManagers.add(manager);
    }

    private void clear() {
        for (final Object manager : registeredManagers) {
        }
    }

    @NonNull
    private ExecutorService createSingleThreadExecutor(final String threadName) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull final Runnable r) {
                final Thread result = new Thread(r, threadName);
                result.setPriority(Thread.MIN_PRIORITY);
                result.setDaemon(true);
                return result;
            }
        });
    }

    /**
     * Throws if called before the constructor has stored the instance.
     */
    public static Application getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }


    private void onClose() {
    }

    private void onInitialized() {
        initialized = true;
        startTimer();
    }

    private void onLoad() {
    }

    private void startTimer() {
        runOnUiThreadDelay(timerRunnable, TIMER_PERIOD);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Returns true only on the first call and false on every later one.
     */
    public boolean doNotify() {
        if (notified) {
            return false;
        }
        notified = true;
        return true;
    }

    public boolean isClosing() {
        return closing;
    }


    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Raises the main thread's priority for the rest of the process.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        onServiceStarted();
    }


    public void onError(final int reasonResourceKey) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    public void onServiceStarted() {
        // Guard makes repeated calls no-ops, so the load runs once.
        if (serviceStarted) {
            return;
        }
        serviceStarted = true;
        loadFuture = backgroundExecutor.submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    onLoad();
                } finally {
                    // Posted from finally, so the main thread is notified whether onLoad succeeds
                    // or throws.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The posted runnable runs on the main thread after this call has
                                // returned, and onServiceStarted assigns loadFuture on that same
                                // thread beforehand, so the field is set. get rethrows an onLoad
                                // failure, so onInitialized is then skipped.
                                loadFuture.get();
                            } catch (final InterruptedException | ExecutionException e) {
                                throw new RuntimeException(e);
                            }
                            onInitialized();
                        }
                    });
                }
                return null;
            }
        });
    }



    @Override
    public void onTerminate() {
        requestToClose();
        super.onTerminate();

    }


    public void requestToClear() {
        runInBackground(new Runnable() {

            @Override
            public void run() {
                clear();
            }
        });
    }


    public void requestToClose() {
        // Setting closing stops the timer at its next tick instead of cancelling the pending post.
        closing = true;
        stopService(PjSipService.createIntent(this));
    }


    public void runInBackground(final Runnable r) {
        backgroundExecutor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    r.run();
                } catch (final Exception e) {
                }
            }
        });
    }

    public void runInBackgroundUserRequest(final Runnable r) {
        backgroundExecutorForUserActions.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    r.run();
                } catch (final Exception e) {
                    // Failures are logged, so one task's exception does not end the pool thread's
                    // work.
                    Log.e(LOG_TAG, "User-requested background task failed", e);
                }
            }
        });
    }

    public void runOnUiThread(final Runnable r) {
        handler.post(r);
    }


    /**
     * The delay is in milliseconds; startTimer passes TIMER_PERIOD.
     */
    public void runOnUiThreadDelay(final Runnable runnable, final long delay) {
        handler.postDelayed(runnable, delay);
    }


    public void setDatabase() {
        // Only raises the calling thread's priority.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

    }


}
