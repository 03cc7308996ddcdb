/*
 * Runs the service's tasks, at once or after a delay, on one shared scheduled pool of two daemon
 * threads named dfp-task-1, dfp-task-2 and so on. Every task is wrapped by guard, so a throwing
 * task is only logged and its pool thread goes on serving later tasks.
 */
package com.kuaishou.dfp.core.util.task;

import com.kuaishou.dfp.core.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the device id service's tasks on its own two background threads; a failing task is logged
 * and does not stop the others.
 */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dfp-task-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive for pending tasks.
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Task task) {
        executor.execute(guard(task));
    }

    public void schedule(Task task, long delayMs) {
        // A negative delay is clamped to 0, so the task runs as soon as a pool thread is free.
        executor.schedule(guard(task), Math.max(0, delayMs), TimeUnit.MILLISECONDS);
    }

    private static Runnable guard(final Task task) {
        return new Runnable() {
            @Override
            public void run() {
                // Catching here also keeps the exception from being held silently in the future
                // the pool returns, which this class discards.
                try {
                    task.run();
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
        };
    }
}
