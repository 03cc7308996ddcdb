package com.kwai.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's two places to run work: a shared pool of background threads (execute) and the main
 * thread (executeUI). Both only queue the task; neither runs it on the caller's stack.
 */
public class ThreadUtil {

    private static final AtomicInteger sThreadCount = new AtomicInteger(1);

    /**
     * Threads are created on demand and reused while idle; they are daemons, so queued background
     * work never keeps the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "allin-worker-" + sThreadCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static volatile Handler sMainHandler;

    private static Handler getMainHandler() {
        if (sMainHandler == null) {
            synchronized (ThreadUtil.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    /**
     * Runs the task on a background thread. A null task is ignored.
     */
    public static void execute(Runnable runnable) {
        if (runnable != null) {
            sExecutor.execute(runnable);
        }
    }

    /**
     * Posts the task to the main thread, even when called from it, so it runs after the caller
     * returns. A null task is ignored.
     */
    public static void executeUI(Runnable runnable) {
        if (runnable != null) {
            getMainHandler().post(runnable);
        }
    }

    /**
     * Posts the task to the main thread after delayMillis; 0 or less posts it at once.
     */
    public static void executeUIDelay(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            getMainHandler().postDelayed(runnable, Math.max(0L, delayMillis));
        }
    }
}
