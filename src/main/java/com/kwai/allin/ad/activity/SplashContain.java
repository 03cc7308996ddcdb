/*
 * Overlays a full-window splash container on the first activity the app creates after
 * construction, and hands that activity to the BaseHolderSplash singleton so the ad can be shown
 * in it. The constructor registers for activity lifecycle callbacks and starts a five-second
 * timeout. A later activity creation starts a ten-second one, and either timer ends in closeTask.
 * A successful ad load cancels only the five-second timer. showSplash may run before any activity
 * exists, in which case a flag defers the attach to onActivityCreated.
 */
package com.kwai.allin.ad.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.auto.face.ISplash;
import com.kwai.allin.ad.base.Log;
import com.kwai.common.utils.ResUtil;
import com.kwai.allin.ad.holder.BaseHolderSplash;

import java.lang.ref.WeakReference;

public class SplashContain implements Application.ActivityLifecycleCallbacks, ISplash {
    private static final String TAG = "SplashContain";
    /**
     * Set by showSplash when no activity or container exists yet; onActivityCreated consumes it
     * and clears it only after a successful attach.
     */
    private boolean mNeedCallShow;
    /**
     * Bound to the main looper, so both timers run on the UI thread whatever thread builds this
     * object.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once closeTask has run; it is only read for logging.
     */
    private boolean mIsClose;
    /**
     * Weak so the splash keeps no finished activity alive; being non-null also marks that the
     * first activity has been captured.
     */
    private WeakReference<Activity> mWeakAct;
    private ViewGroup mContainView;

    public SplashContain() {
        Application application = (Application) LifeUtil.getInstance().getAppContext();
        application.registerActivityLifecycleCallbacks(this);
        // Five-second timeout: if onAdLoad(true) has not removed it by then, the splash closes.
        mHandler.postDelayed(timeTask, 5 * 1000);
    }

    /**
     * Shared end path for both timers: it releases the view and callbacks, then tells the holder
     * the splash is done.
     */
    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "close run");
            mIsClose = true;
            release();
            BaseHolderSplash holder = BaseHolderSplash.getInstance();
            if (holder != null) {
                holder.onFinish();
            }
        }
    };
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "time task run");
            closeTask.run();
        }
    };


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, this + "onActivityCreated:" + activity);
        // Only the first activity created after construction is wrapped; later ones pass through
        // untouched.
        if (mWeakAct == null) {
            // Ten-second hard limit counted from activity creation; unlike timeTask it is not
            // cancelled by a successful load, only by release.
            mHandler.postDelayed(closeTask, 10 * 1000);
            mWeakAct = new WeakReference<>(activity);
            mContainView = new FrameLayout(activity);
            // A resource id of 0 means the named drawable was not found, so the container keeps no
            // background.
            int res = ResUtil.getDrawable(LifeUtil.getInstance().getAppContext(), "allin_ad_splash");
            if (res > 0) {
                mContainView.setBackgroundResource(res);
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(mContainView,
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Replays a showSplash call that arrived before this activity existed.
            if (mNeedCallShow) {
                if (BaseHolderSplash.getInstance() != null) {
                    BaseHolderSplash.getInstance().attachActivity(activity);
                    mNeedCallShow = false;
                } else {
                    Log.d("SPLASH", "call onCreate fail");
                }
            }
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, String.format("activity onActivityResumed & :%s", mIsClose));
        // Lifecycle calls are forwarded only for the wrapped activity; a cleared weak reference
        // yields null, which never equals a live activity.
        if (mWeakAct != null && activity.equals(mWeakAct.get())) {
            if (BaseHolderSplash.getInstance() != null) {
                BaseHolderSplash.getInstance().onResume(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mWeakAct != null && activity.equals(mWeakAct.get())) {
            if (BaseHolderSplash.getInstance() != null) {
                BaseHolderSplash.getInstance().onPause();
            }
        }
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

    @Override
    public void onAdLoad(boolean result) {
        Log.d("SPLASH", "onAdLoad:" + result);
        // A failed load leaves timeTask pending, so the splash still closes five seconds after
        // construction.
        if (result) {
            mHandler.removeCallbacks(timeTask);
        }
    }


    @Override
    public void showSplash() {
        // Both the activity and the container are set in onActivityCreated, so before it they are
        // null and the request is deferred through mNeedCallShow.
        if (getActivity() != null && getContentView() != null) {
            if (BaseHolderSplash.getInstance() != null) {
                BaseHolderSplash.getInstance().attachActivity(getActivity());
            }
        } else {
            mNeedCallShow = true;
            Log.d("SPLASH", "activity is null");
        }


    }

    @Override
    public Activity getActivity() {
        // Returns null both before any activity is captured and after the captured one has been
        // collected.
        return mWeakAct != null && mWeakAct.get() != null ? mWeakAct.get() : null;
    }

    @Override
    public void finish() {
        // Unlike closeTask, this path does not call the holder's onFinish.
        release();
    }

    /**
     * Removes the container when one exists. The timers and the lifecycle registration are cleared
     * in any case, so a splash closed before any activity came wraps no later one.
     */
    private void release() {
        if (mContainView != null) {
            ViewParent p = mContainView.getParent();
            Log.d(TAG, "" + p);
            if (p != null) {
                ((ViewGroup) p).removeView(mContainView);
            } else {
                Log.d(TAG, "release with p is null");
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        Application application = (Application) LifeUtil.getInstance().getAppContext();
        application.unregisterActivityLifecycleCallbacks(this);

    }

    @Override
    public ViewGroup getContentView() {
        Log.d(TAG, "" + mContainView);
        return mContainView;
    }

    @Override
    public void refreshView(View view) {
        // Needs an activity to have been created first, because mContainView stays null until
        // onActivityCreated.
        mContainView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }
}
