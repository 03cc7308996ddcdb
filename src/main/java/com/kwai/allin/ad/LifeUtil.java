/*
 * Tracks activities for the ad module. It keeps the app context and weak references to the main
 * activity and to the last resumed one, and it saves the main activity's screen orientation to
 * preferences. After init registers it once with the Application, each lifecycle callback is
 * passed to every LifeListener kept by key in lifeMap. Each listener keeps its own visibility map
 * of activities and turns the callbacks into background, foreground, back-from-desktop and
 * root-resume hooks. A listener whose tracked activity was destroyed while in the background
 * removes itself on return.
 */
package com.kwai.allin.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;

import com.kwai.allin.ad.auto.task.TaskManager;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.common.utils.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LifeUtil implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LifeUtil";
    private static LifeUtil util = new LifeUtil();

    public static LifeUtil getInstance() {
        return util;
    }

    private Context mAppContext;
    /**
     * Weak references, so the tracker never keeps a finished activity alive; the getters return
     * null once it is collected.
     */
    private WeakReference<Activity> weakMainActivity;
    private WeakReference<Activity> weakTempActivity;
    private boolean isRegister; // 防止重复注册

    public Context getAppContext() {
        return mAppContext;
    }

    public Activity getMainActivity() {
        return weakMainActivity == null || weakMainActivity.get() == null ? null : weakMainActivity.get();
    }

    public Activity getCurrentActivity() {
        return weakTempActivity == null || weakTempActivity.get() == null ? null : weakTempActivity.get();
    }


    /**
     * A new Activity, compared by equals with the current main one, becomes the main activity and
     * has its orientation saved. Registration happens only once, and only if the application
     * context is an Application; otherwise isRegister stays false and a later call tries again.
     */
    public void init(Context context) {

        if (context instanceof Activity) {
            Activity mainActivity = getMainActivity();
            if (mainActivity == null || !context.equals(mainActivity)) {
                weakMainActivity = new WeakReference<>(((Activity) context));
                saveOrientation(context);
            }
        }
        //仅一次性注册
        if (!isRegister) {
            if (context != null) {
                if (mAppContext == null) {
                    mAppContext = context.getApplicationContext();
                }

                if (mAppContext instanceof Application) {
                    isRegister = true;
                    ((Application) mAppContext).registerActivityLifecycleCallbacks(this);
                }
            }

        }

    }

    /**
     * Uses the real screen size and the requested orientation. An unspecified orientation (-1) is
     * resolved from the aspect ratio: 1080x2340 becomes portrait and is saved as "1,1080,2340". A
     * square screen with unspecified orientation saves nothing, and an explicit orientation is
     * saved as is.
     */
    private void saveOrientation(Context context) {
        Point point = ViewUtil.getRealScreenSize(LifeUtil.getInstance().getAppContext());
        int so = ((Activity) context).getRequestedOrientation();
        Log.d(TAG, String.format("%s,%s,%s", so, point.x, point.y));
        //非方形横竖屏
        if (!(so == -1 && point.x == point.y)) {
            if (so == -1) {
                if (point.x < point.y) {
                    //竖屏
                    so = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    //横屏
                    so = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            }

            AppUtil.saveSP(context, "config_splash_orientation", String.format("%s,%s,%s", so, point.x, point.y));

        }

    }


    /**
     * A ConcurrentHashMap lets listeners unregister themselves from inside a dispatch loop without
     * breaking the iteration.
     */
    private ConcurrentHashMap<String, LifeListener> lifeMap = new ConcurrentHashMap<>();

    /**
     * The key doubles as the listener's position id, which it later uses to unregister itself.
     * Registering again with the same key replaces the first listener.
     */
    public void register(String key, LifeListener listener) {
        listener.setPosId(key);
        lifeMap.put(key, listener);
    }

    public void unRegister(String key) {
        lifeMap.remove(key);
        Log.i(TAG, "unRegister:" + lifeMap.size());
    }


    public abstract static class LifeListener {
        WeakReference<Activity> rootAct;
        private boolean hasCallDestroy;
        private String mPosId;

        /**
         * Maps each activity's toString to a state: 0 after create, start or resume, and 4 after
         * pause or stop. An entry is added for every activity seen, not only the root.
         */
        Map<String, Integer> acts = new HashMap<>();
        private boolean isBackground = false;

        public LifeListener(Activity act) {
            rootAct = new WeakReference<>(act);
            acts.put(act.toString(), 0);
        }

        //切一个页面依次执行
        void onActivityCreate(Activity activity) {
            acts.put(activity.toString(), 0);
        }

        void onActivityStart(Activity activity) {
            acts.put(activity.toString(), 0);
        }

        void onActivityPause(Activity activity) {

            acts.put(activity.toString(), 4);
        }

        void onActivityResume(Activity activity) {
            acts.put(activity.toString(), 0);

            // Reached only after onActivityStop found every tracked activity at 4. If a tracked
            // activity was destroyed meanwhile, onBackFromDesktop runs and the listener drops out
            // of lifeMap; otherwise onForeground runs.
            if (isBackground) {
                isBackground = false;
                if (hasCallDestroy) {
                    Log.d(TAG, "call from background and ad is destroy");
                    onBackFromDesktop();
                    //从后台回来，应该退出
                    LifeUtil.getInstance().unRegister(mPosId);
                } else {
                    //退回来
                    onForeground();
                }
                Log.d(TAG, "foreground");
            }

            //如果是rootAct 执行dispatch
            if (rootAct.get() != null) {
                // Activities are matched by toString, so the root is recognised only while its
                // weak reference is still alive.
                if (activity.toString().equals(rootAct.get().toString())) {
                    Log.d(TAG, "rootAct resume");
                    onRootActivityResume();
                }
            }
        }

        void onActivityStop(Activity activity) {
            acts.put(activity.toString(), 4);

            // 所有页面都不可见时才算进入后台
            boolean _isBackground = true;
            // Once any entry is not 4, the flag stays false. Example: {A:4, B:0} stays in the
            // foreground, while {A:4, B:4} switches to background and calls onBackground, which
            // repeats on each later stop while all entries stay at 4.
            for (Map.Entry<String, Integer> integerEntry : acts.entrySet()) {
                if (_isBackground && integerEntry.getValue() == 4) {
                    _isBackground = true;
                } else {
                    _isBackground = false;
                }
            }

            isBackground = _isBackground;
            if (isBackground) {
                Log.d(TAG, "background");
                onBackground();
            }

        }

        void onActivityDestroy(Activity activity) {
            // A destroy counts only while in the background and only for activities this listener
            // has seen; destroys in the foreground are ignored.
            if (isBackground) {
                if (acts.containsKey(activity.toString())) {
                    hasCallDestroy = true;
                }
            }

        }

        public void onBackFromDesktop() {
        }

        //仅fg to bg call
        public void onBackground() {
        }

        //仅bg to fg call
        public void onForeground() {
        }

        public void onRootActivityResume() {
        }

        public void setPosId(String mPosId) {
            this.mPosId = mPosId;
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        Log.d("life", activity + "");

        // Each key is looked up again and null-checked because its listener may have been
        // unregistered after the keys were read.
        for (String s : lifeMap.keySet()) {
            LifeListener listener = lifeMap.get(s);
            if (listener != null) {
                listener.onActivityCreate(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (String s : lifeMap.keySet()) {
            LifeListener listener = lifeMap.get(s);
            if (listener != null) {
                listener.onActivityStart(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        weakTempActivity = new WeakReference<>(activity);
        for (String s : lifeMap.keySet()) {
            LifeListener listener = lifeMap.get(s);
            if (listener != null) {
                listener.onActivityResume(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (String s : lifeMap.keySet()) {
            LifeListener listener = lifeMap.get(s);
            if (listener != null) {
                listener.onActivityPause(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (String s : lifeMap.keySet()) {
            LifeListener listener = lifeMap.get(s);
            if (listener != null) {
                listener.onActivityStop(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (String s : lifeMap.keySet()) {
            LifeListener listener = lifeMap.get(s);
            if (listener != null) {
                listener.onActivityDestroy(activity);
            }
        }
    }

    /**
     * Initialises the tracker with the given context before starting the task manager and the ad
     * API.
     */
    public void onAppCreate(Context application) {
        init(application);
        TaskManager.getInstance().init();
        ADApi.getApi().onAppCreate(application);
    }
}
