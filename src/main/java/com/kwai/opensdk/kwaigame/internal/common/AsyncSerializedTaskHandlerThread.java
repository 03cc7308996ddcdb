package com.kwai.opensdk.kwaigame.internal.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread that runs the posted tasks one after the other, in posting order. The thread
 * starts on the first post.
 */
public class AsyncSerializedTaskHandlerThread {
    private final String mName;
    private HandlerThread mThread;
    private Handler mHandler;

    public AsyncSerializedTaskHandlerThread(String name) {
        mName = name;
    }

    private synchronized Handler handler() {
        if (mHandler == null) {
            mThread = new HandlerThread(mName);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        return mHandler;
    }

    public void post(AsyncSerializedTask task) {
        if (task != null) {
            handler().post(task);
        }
    }

    public synchronized void quit() {
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
    }
}
