/*
 * Lazily creates, starts and shares one HandlerThread at priority 10, plus a Handler on its Looper
 * for posting background work. Both getters lock the class, so concurrent first calls create one
 * thread.
 */
package com.kuaishou.dfp.env.system;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread {
    private static BackgroundThread instance;
    private static Handler handler;

    private BackgroundThread() {
        super("BackgroundThread", 10);
    }

    public static BackgroundThread getInstance() {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            return instance;
        }
    }

    public static Handler getHandler() {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            return handler;
        }
    }

    private static void ensureStarted() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
            // getLooper waits until the started thread has prepared its looper.
            handler = new Handler(instance.getLooper());
        }

    }
}
