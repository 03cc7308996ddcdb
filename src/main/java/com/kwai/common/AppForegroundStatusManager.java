/*
 * Tracks whether the app is in the foreground by counting started activities through Application
 * lifecycle callbacks, and notifies registered listeners only when that count goes from 0 to 1 or
 * falls back to 0. onActivityStarted and onActivityStopped drive increaseForegroundCount and
 * decreaseForegroundCount. A stop caused by a configuration change is parked in
 * mConfigChangeCount, and the next start is swallowed, so a rotation is not reported as leaving
 * and re-entering. onActivityCreated notes any recreation from saved state, and together with
 * mIsInited this picks the start mode sent on each foreground entry. The instance receives nothing
 * until it is passed to Application.registerActivityLifecycleCallbacks.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.common.internal.log.Flog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>App前后台跟踪</p>
 */
public final class AppForegroundStatusManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppForegroundStatusTracker ";

    /**
     * Start modes passed to listeners on a foreground entry; increaseForegroundCount picks one of
     * these three.
     */
    static final int START_MODE_COLD = 1; //冷启动
    static final int START_MODE_HOT_ALIVE = 2; //进入后台前进程未被回收
    static final int START_MODE_COLD_RESTORE = 3; //进入后台前进程被回收

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile AppForegroundStatusManager sInstance;

    private Activity mCurrentForegroundActivity;
    /**
     * Started activities, not counting ones stopped for a configuration change; 0 means the app is
     * in the background.
     */
    private int mForegroundCount = 0;
    /**
     * Configuration-change stops whose restart has not arrived yet; each one makes the next
     * onActivityStarted return without counting.
     */
    private int mConfigChangeCount = 0;
    private long mForegroundStartTime;
    /**
     * Becomes true on the first foreground entry, so every later entry reports
     * START_MODE_HOT_ALIVE.
     */
    private boolean mIsInited = false;
    private boolean mIsKilled = false;
    /**
     * Copy-on-write lets a listener register or unregister during dispatch without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AppForegroundChangeListener> mListener = new CopyOnWriteArrayList<>();

    public static AppForegroundStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (AppForegroundStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new AppForegroundStatusManager();
                }
            }
        }

        return sInstance;
    }

    private AppForegroundStatusManager() {
    }

    /**
     * Duplicate registrations are ignored, so each listener gets each event once.
     */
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

    public Activity getCurrentForegroundActivity() {
        return mCurrentForegroundActivity;
    }

    /**
     * True from an activity's resume until the started count returns to 0, so between the first
     * start and its resume this is still false.
     */
    public boolean isAppForground() {
        return mCurrentForegroundActivity != null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null bundle means the activity is being rebuilt from state saved earlier, such as
        // after the process was killed in the background.
        if (savedInstanceState != null) {
            mIsKilled = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: rotating the only visible activity stops it with isChangingConfigurations true,
        // so mConfigChangeCount becomes 1 and the count stays 1; the recreated activity's start
        // drops it back to 0 and returns, and no listener is called.
        if (mConfigChangeCount > 0) {
            mConfigChangeCount--;
            return;
        }
        increaseForegroundCount(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentForegroundActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            mConfigChangeCount++;
            return;
        }
        decreaseForegroundCount();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    private void increaseForegroundCount(Activity activity) {
        mForegroundCount++;
        // Trace: first entry with no restored activity gives COLD (1); first entry after a
        // restored creation gives COLD_RESTORE (3); any later entry gives HOT_ALIVE (2), because
        // the mIsInited check runs last and overrides.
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

            Flog.v(TAG, "app is foreground. start mode=" + startMode);
            for (AppForegroundChangeListener foregroundChangeListener : mListener) {
                foregroundChangeListener.onForegroundChanged(true, startMode, 0, activity);
            }
        }
        Flog.v(TAG,"app is foreground.");
    }

    private void decreaseForegroundCount() {
        // Keeps the count from going negative when a stop arrives without a counted start, for
        // example when callbacks were registered while an activity was already started.
        if (mForegroundCount > 0) {
            mForegroundCount--;
        }
        if (mForegroundCount == 0) {
            mCurrentForegroundActivity = null;
            // Wall-clock difference: entering at 1,000 ms and leaving at 61,000 ms reports 60,000.
            long _foregroundDurationInMills = System.currentTimeMillis() - mForegroundStartTime;
            Flog.v(TAG, "app is background. foregroundDurationInMills=" + _foregroundDurationInMills);
            for (AppForegroundChangeListener foregroundChangeListener : mListener) {
                foregroundChangeListener.onForegroundChanged(false, 0, _foregroundDurationInMills, null);
            }
        }
    }

    /**
     * Foreground events carry a start mode, a duration of 0 and the entering activity; background
     * events carry start mode 0, the elapsed foreground milliseconds and a null activity.
     */
    public interface AppForegroundChangeListener {
        /**
         * 切换前后台回报
         * @param foreground 当前的前后台状态, 为true表示切换到前台,  为false表示切换到后台
         * @param startMode foreground = true的时候代表启动模式 <p>
         *                  START_MODE_COLD 冷启动
         *                  START_MODE_HOT_ALIVE 热启动(后台停留期间Activity在内存) <p>
         *                  START_MODE_COLD_RESTORE 热启动(后台停留期间Activity所在进程在Android系统中被Kill，用户手动点击桌面icon后Acitivy恢复) <p>
         *                  foreground = false的时候为0
         * @param backgroundDurationInMills 切换到前台的时候为0，切换到后台的时候表示本轮停留在前台的时间(单位毫秒)
         */
        void onForegroundChanged(boolean foreground, int startMode, long backgroundDurationInMills, Activity activity);
    }
}
