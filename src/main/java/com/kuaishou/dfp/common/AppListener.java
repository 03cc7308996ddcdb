/*
 * Registers at most one app-wide lifecycle listener that, when an activity resumes with a network
 * connected, asks the server for the device id again on the service's task thread, at most once a
 * minute. register and unregister share the static fields under the class lock. Each attempt goes
 * through retryCollect, which returns at once when an id is already kept locally.
 */
package com.kuaishou.dfp.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kuaishou.dfp.core.util.EnvEncoder;
import com.kuaishou.dfp.core.util.task.Task;
import com.kuaishou.dfp.core.util.task.TaskExecutor;

/**
 * A way to retry getting the id: while registered, each time an activity of the app resumes with
 * a network on, the id is asked for again (at most once a minute) until it comes.
 */
public final class AppListener implements Application.ActivityLifecycleCallbacks {
    /**
     * With lastTry at 100000 ms, a resume at 130000 is skipped (30000 < 60000) and one at 160000
     * goes ahead.
     */
    static final long MIN_INTERVAL_MS = 60 * 1000L;
    private static AppListener sRegistered;
    private static Application sApplication;

    /**
     * Starts at 0, so the first resume with a network always passes the throttle.
     */
    private long lastTry;

    private AppListener() {
    }

    public static synchronized void register(Application application) {
        // A null application or an existing registration makes this a no-op until unregister
        // clears the fields.
        if (application == null || sRegistered != null) {
            return;
        }
        sRegistered = new AppListener();
        sApplication = application;
        application.registerActivityLifecycleCallbacks(sRegistered);
    }

    /**
     * With nothing registered this only resets the fields; clearing both lets a later register
     * attach a fresh listener.
     */
    public static synchronized void unregister() {
        if (sRegistered != null && sApplication != null) {
            sApplication.unregisterActivityLifecycleCallbacks(sRegistered);
        }
        sRegistered = null;
        sApplication = null;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        long now = System.currentTimeMillis();
        if (now - lastTry < MIN_INTERVAL_MS || !EnvEncoder.isNetworkConnected(activity)) {
            return;
        }
        // Set before the task runs, so resumes within the minute are skipped even while this
        // request is still running or after it fails.
        lastTry = now;
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                // The application context is passed on, not the activity.
                CommonUtil.retryCollect(activity.getApplicationContext());
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
