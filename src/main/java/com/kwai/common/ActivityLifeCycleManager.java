/*
 * Tracks live activities and the app's foreground state as a single
 * Application.ActivityLifecycleCallbacks instance. It forwards every lifecycle callback except
 * save-instance-state to the listeners from KwaiGameSDK.getActivityLifeCycleListener. Activities
 * join activityList on create or start and leave on destroy. This lets getLastActivity find the
 * newest unfinished one and exitApp finish them newest first. startedCount counts started but not
 * stopped activities; a rise from zero posts a foreground App2HomeEvent and a return to zero posts
 * a background one.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.App2HomeEvent;
import com.kwai.common.internal.log.Flog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityLifeCycleManager sInstance = new ActivityLifeCycleManager();
    /**
     * Ordered by first sighting; CopyOnWriteArrayList lets exitApp and getLastActivity iterate
     * while activities are added or removed.
     */
    private List<Activity> activityList = new CopyOnWriteArrayList<>();
    /**
     * Number of activities started and not yet stopped; it drives the foreground and background
     * events.
     */
    private int startedCount = 0;

    private ActivityLifeCycleManager() {
    }

    public static ActivityLifeCycleManager getInstance() {
        return sInstance;
    }

    public void exitApp() {
        if (activityList != null && activityList.size() > 0) {
            // Walks from the newest entry backwards, skipping ones already finishing; entries stay
            // in the list until onActivityDestroyed removes them.
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity tmp = activityList.get(i);
                if (tmp != null && !tmp.isFinishing()) {
                    tmp.finish();
                }
            }
        }
    }

    public Activity getLastActivity() {
        if (activityList != null && activityList.size() > 0) {
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity tmp = activityList.get(i);
                if (tmp != null && !tmp.isFinishing()) {
                    return tmp;
                }
            }
        }

        // Used when the list is empty or every tracked activity is finishing.
        return KwaiGameSDK.getMainActivity();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
        for (ActivityLifeCycleListener listener : KwaiGameSDK.getActivityLifeCycleListener()) {
            listener.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first started activity while none are started marks the app as foregrounded.
        if (startedCount == 0) {
            Flog.d("ActivityLifeCycleManager", "foreground");
            KwaiEventCenter.getInstance().post(App2HomeEvent.class).foreground();
        }
        startedCount++;

        // Also added here so an activity whose creation was not observed is still tracked; the
        // contains check keeps it from appearing twice.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }

        for (ActivityLifeCycleListener listener : KwaiGameSDK.getActivityLifeCycleListener()) {
            listener.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        for (ActivityLifeCycleListener listener : KwaiGameSDK.getActivityLifeCycleListener()) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifeCycleListener listener : KwaiGameSDK.getActivityLifeCycleListener()) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // No started activity left after this point marks the app as backgrounded.
        if (startedCount > 0) {
            startedCount--;
        }
        for (ActivityLifeCycleListener listener : KwaiGameSDK.getActivityLifeCycleListener()) {
            listener.onStop(activity);
        }

        // Checked after the listeners run, so they see onStop before the background event, whereas
        // the foreground event is posted before the onStart listeners.
        if (startedCount == 0) {
            Flog.d("ActivityLifeCycleManager", "background");
            KwaiEventCenter.getInstance().post(App2HomeEvent.class).background();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the activity once it is destroyed. Removing one that is absent does
        // nothing.
        activityList.remove(activity);
        // Listeners get onDestroy after removal, so getLastActivity called from them no longer
        // returns this activity.
        for (ActivityLifeCycleListener listener : KwaiGameSDK.getActivityLifeCycleListener()) {
            listener.onDestroy(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }
}
