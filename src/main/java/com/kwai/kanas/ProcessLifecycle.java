/*
 * Counts the activities started minus those stopped, from the callbacks attach registers, and
 * turns the count into one STARTED or CREATED state for the app. A count going from 0 to 1
 * dispatches ON_START at once; a count reaching 0 posts dispatchStop on the main looper, and any
 * start within the delay cancels it. dispatch finds each observer's annotated methods by
 * reflection on every event, and the class is its own Lifecycle, so getLifecycle returns itself.
 */
package com.kwai.kanas;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's lifecycle as a whole: ON_START when its first activity starts, ON_STOP when its last
 * one stops (after STOP_DELAY_MS, so an activity recreated for a configuration change does not
 * count as leaving). Observers get the events through their @OnLifecycleEvent methods, which may
 * take no argument, the owner, or the owner and the event.
 */
class ProcessLifecycle extends Lifecycle implements LifecycleOwner, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ProcessLifecycle";
    static final long STOP_DELAY_MS = 700;

    /**
     * A copy-on-write list lets an observer add or remove observers during dispatch; the loop sees
     * the list as it was when it began.
     */
    private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so the delayed stop runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int startedCount;
    /**
     * Only CREATED and STARTED are ever used.
     */
    private State state = State.CREATED;
    private final Runnable dispatchStop = new Runnable() {
        @Override
        public void run() {
            // Checked again when it runs, so no ON_STOP goes out if no ON_START came first.
            if (startedCount == 0 && state == State.STARTED) {
                state = State.CREATED;
                dispatch(Event.ON_STOP);
            }
        }
    };

    void attach(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Rotation example: the old activity stops, the count hits 0 and a stop is posted; the new
        // one starts within 700 ms, the count is 1 and the post is removed.
        handler.removeCallbacks(dispatchStop);
        // In that example the state is still STARTED, so no second ON_START is sent.
        if (startedCount == 1 && state != State.STARTED) {
            state = State.STARTED;
            dispatch(Event.ON_START);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count at 0 or above when an activity that started before attach stops.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            handler.postDelayed(dispatchStop, STOP_DELAY_MS);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Walks each class from the observer's up to Object, so private and inherited annotated
     * methods are found; ON_ANY methods match every event.
     */
    private void dispatch(Event event) {
        for (LifecycleObserver observer : observers) {
            for (Class<?> c = observer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    OnLifecycleEvent annotation = method.getAnnotation(OnLifecycleEvent.class);
                    if (annotation == null || (annotation.value() != event && annotation.value() != Event.ON_ANY)) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        // The argument count alone picks the call: none, the owner, or the owner
                        // and the event.
                        Class<?>[] types = method.getParameterTypes();
                        if (types.length == 0) {
                            method.invoke(observer);
                        } else if (types.length == 1) {
                            method.invoke(observer, this);
                        } else {
                            method.invoke(observer, this, event);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "observer failed on " + event, e);
                    }
                }
            }
        }
    }
}
