/*
 * Runs work either on the main thread through one shared main-looper Handler, now or after a
 * delay, or on a newly started background thread.
 */
package com.kwai.allin.ad.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    public static final ThreadUtil util = new ThreadUtil();
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void executeUI(Runnable r) {
        // Already on the main thread, the runnable runs synchronously before this returns; from
        // any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            if (handler.getLooper() == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(r);
        }
    }

    public static void executeUIDelay(Runnable r, long delay) {
        if (handler.getLooper()  == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Always posts, even from the main thread, so the runnable runs no sooner than delay
        // milliseconds later.
        handler.postDelayed(r, delay);
    }

    public static void execute(Runnable r){
        // Starts a new, unpooled thread for every call.
        new Thread(r).start();
    }
}
