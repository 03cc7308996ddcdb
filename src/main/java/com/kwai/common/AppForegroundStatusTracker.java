/*
 * Counts started activities through Application lifecycle callbacks to tell foreground from
 * background, and notifies AppForegroundChangeListener instances on the 0-to-1 and back-to-0
 * transitions with a start mode or the elapsed foreground time. It also keeps every created but
 * not yet destroyed activity in creation order, from which getCurrentForegroundActivity picks the
 * newest one that is not finishing. ActivityLifeCycleListener instances, added through the
 * overloaded register methods, are told of each activity creation. Stops caused by configuration
 * changes are counted apart so the recreated activity's start is not counted twice. Nothing
 * happens until the instance is passed to Application.registerActivityLifecycleCallbacks.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>App前后台跟踪</p>
 */
public final class AppForegroundStatusTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppForegroundStatus";

    static final int START_MODE_COLD = 1; //冷启动
    static final int START_MODE_HOT_ALIVE = 2; //进入后台前进程未被回收
    static final int START_MODE_COLD_RESTORE = 3; //进入后台前进程被回收

    /**
     * volatile is required by the double-checked locking in getInstance so other threads see a
     * fully built instance.
     */
    private static volatile AppForegroundStatusTracker sInstance;

    /**
     * Started activities, excluding ones stopped for a configuration change; 0 means background.
     */
    private int mForegroundCount = 0;
    /**
     * Configuration-change stops still waiting for their restart; each makes the next
     * onActivityStarted skip counting.
     */
    private int mConfigChangeCount = 0;
    private long mForegroundStartTime;

    /**
     * Set on the first foreground entry; from then on entries report START_MODE_HOT_ALIVE.
     */
    private boolean mIsInited = false;
    /**
     * Set when any activity is created from saved state, cleared on every foreground entry.
     */
    private boolean mIsKilled = false;
    private CopyOnWriteArrayList<AppForegroundChangeListener> mListener = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ActivityLifeCycleListener> mActivityListener = new CopyOnWriteArrayList<>();
    /**
     * Activities in creation order, so the last element is the most recently created; entries
     * leave only in onActivityDestroyed.
     */
    private List<Activity> activityList = new ArrayList<>();

    public static AppForegroundStatusTracker getInstance() {
        if (sInstance == null) {
            synchronized (AppForegroundStatusTracker.class) {
                if (sInstance == null) {
                    sInstance = new AppForegroundStatusTracker();
                }
            }
        }

        return sInstance;
    }

    private AppForegroundStatusTracker() {
    }

    public void registerForegroundChangeListener(AppForegroundChangeListener listener) {
        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }
    }

    public void unregisterForegroundChangeListener(AppForegroundChangeListener listener) {
        if (mListener.contains(listener)) {
            mListener.remove(listener);
        }
    }


    /**
     * Overload for activity listeners; duplicates are ignored, and only onCreate is dispatched to
     * them by this class.
     */
    public void registerForegroundChangeListener(ActivityLifeCycleListener listener) {

        if (!mActivityListener.contains(listener)) {
            mActivityListener.add(listener);
        }


    }

    public void unregisterForegroundChangeListener(ActivityLifeCycleListener listener) {
        if (mActivityListener.contains(listener)) {
            mActivityListener.remove(listener);
        }
    }


    /**
     * Walks from newest to oldest and returns the first activity that is not finishing; for [A, B]
     * with B finishing it returns A, and an empty list gives null. The choice follows creation
     * order, not visibility, so a stopped activity can be returned.
     */
    public Activity getCurrentForegroundActivity() {
        Log.d("ACTIVITY_get", "size:" + activityList.size());
        if (activityList != null && activityList.size() > 0) {
            Log.d("ACTIVITY_get", "name:" + activityList.get(activityList.size() - 1));
            for (int i = activityList.size() - 1; i >= 0; i--) {

                Activity ac = activityList.get(i);
                Log.d("ACTIVITY_get", ac + " " + (ac == null ? " null" : " isFinish>" + ac.isFinishing()));

                if (ac != null && !ac.isFinishing()) {
                    return activityList.get(i);
                }

            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated activity=" + activity.getClass().getSimpleName());
        // A non-null bundle means the activity is being rebuilt from saved state, such as after
        // the process was killed.
        if (savedInstanceState != null) {
            mIsKilled = true;
        }

        // Added before listeners run, so a listener calling getCurrentForegroundActivity already
        // sees the new activity.
        activityList.add(activity);

        for (ActivityLifeCycleListener listener : mActivityListener) {
            listener.onCreate(activity);

        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: a rotation stops the activity with isChangingConfigurations true, raising
        // mConfigChangeCount to 1; the recreated activity's start lowers it to 0 and returns, so
        // the count and listeners are untouched.
        if (mConfigChangeCount > 0) {
            mConfigChangeCount--;
            return;
        }
        increaseForegroundCount(activity);
        Log.v(TAG, "onActivityStarted activity=" + activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.v(TAG, "onActivityResumed activity=" + activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            mConfigChangeCount++;
            return;
        }
        decreaseForegroundCount();
        Log.v(TAG, "onActivityStopped activity=" + activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.v(TAG, "onActivityPaused activity=" + activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.v(TAG, "onActivityDestroyed activity=" + activity.getClass().getSimpleName());

        // Activities never added, for example ones created before registration, are simply
        // ignored.
        if (activityList.contains(activity)) {
            activityList.remove(activity);

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.v(TAG, "onActivitySaveInstanceState activity=" + activity.getClass().getSimpleName());

    }

    private void increaseForegroundCount(Activity activity) {
        mForegroundCount++;
        // Trace: first entry with no restored activity gives 1 (COLD); first entry after a
        // restored creation gives 3 (COLD_RESTORE); every later entry gives 2 (HOT_ALIVE), since
        // the mIsInited check runs last.
        if (mForegroundCount == 1) {
            int startMode = START_MODE_COLD;
            if (!mIsInited && mIsKilled) {
                startMode = START_MODE_COLD_RESTORE;
            }
            if (mIsInited) {
                startMode = START_MODE_HOT_ALIVE;
            }
            mIsInited = true;
            mIsKilled = false;

            mForegroundStartTime = System.currentTimeMillis();

            Log.v(TAG, "app is foreground. start mode=" + startMode);
            for (AppForegroundChangeListener foregroundChangeListener : mListener) {
                foregroundChangeListener.onForegroundChanged(true, startMode, 0, activity);
            }

        }
        Log.v(TAG, "app is foreground.");
    }

    private void decreaseForegroundCount() {
        // Keeps the count at 0 or above when a stop arrives without a counted start.
        if (mForegroundCount > 0) {
            mForegroundCount--;
        }
        if (mForegroundCount == 0) {
            // Wall-clock difference: entering at 5,000 ms and leaving at 20,000 ms reports 15,000.
            long _foregroundDurationInMills = System.currentTimeMillis() - mForegroundStartTime;
            Log.v(TAG, "app is background. foregroundDurationInMills=" + _foregroundDurationInMills);
            for (AppForegroundChangeListener foregroundChangeListener : mListener) {
                foregroundChangeListener.onForegroundChanged(false, 0, _foregroundDurationInMills, null);
            }
        }
    }

    /**
     * Foreground events pass a start mode of 1, 2 or 3, a duration of 0 and the entering activity;
     * background events pass 0, the elapsed foreground milliseconds and null.
     */
    public interface AppForegroundChangeListener {
        /**
         * 切换前后台回报
         *
         * @param foreground                true为前台，false为后台
         * @param startMode                 startMode
         * @param backgroundDurationInMills backgroundDurationInMills
         */
        void onForegroundChanged(boolean foreground, int startMode, long backgroundDurationInMills, Activity activity);
    }
}
