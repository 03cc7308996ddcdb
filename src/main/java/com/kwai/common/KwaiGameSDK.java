/*
 * Holds process-wide SDK state: the Application, a weak reference to the main activity, two
 * listener registries, and channel data read from the ISdk plugin. The registries are
 * CopyOnWriteArrayLists, so code iterating them works on a snapshot while other threads add or
 * remove entries. getChannel and getChannelVersion look up the plugin on every call instead of
 * caching it.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;

import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.ISdk;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KwaiGameSDK {

    private static Application sApplicationContext;
    /**
     * Held weakly so a destroyed activity can be garbage-collected. getMainActivity then returns
     * null.
     */
    private static WeakReference<Activity> weakMainActivity;

    /**
     * A null argument is ignored, and the previously stored activity is kept.
     */
    public static void initMain(Activity activity) {
        if (activity != null) {
            weakMainActivity = new WeakReference<Activity>(activity);
        }
    }

    public static void setApplicationContext(Application applicationContext) {
        sApplicationContext = applicationContext;
    }

    public static Application getApplicationContext() {
        return sApplicationContext;
    }

    private static List<IApplicationListener> sApplicationListeners = new CopyOnWriteArrayList();

    private static List<ActivityLifeCycleListener> sActivityLifeCycleListener = new CopyOnWriteArrayList<>();

    /**
     * Returns the live list rather than a copy, so changes the caller makes alter the registry
     * itself.
     */
    public static List<IApplicationListener> getApplications() {
        return sApplicationListeners;
    }

    public static List<ActivityLifeCycleListener> getActivityLifeCycleListener() {
        return sActivityLifeCycleListener;
    }

    /**
     * The contains check means adding an equal listener twice leaves a single entry.
     */
    public static void addApplication(IApplicationListener listener) {
        if (!sApplicationListeners.contains(listener)) {
            sApplicationListeners.add(listener);
        }
    }

    public static void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        if (!sActivityLifeCycleListener.contains(listener)) {
            sActivityLifeCycleListener.add(listener);
        }
    }

    public static void removeApplication(IApplicationListener listener) {
        if (sApplicationListeners.contains(listener)) {
            sApplicationListeners.remove(listener);
        }
    }

    public static void removeActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        if (sActivityLifeCycleListener.contains(listener)) {
            sActivityLifeCycleListener.remove(listener);
        }
    }

    /**
     * Clears only the application listeners; activity lifecycle listeners stay registered.
     */
    public static void clean() {
        sApplicationListeners.clear();
    }

    public static Activity getMainActivity() {
        return weakMainActivity == null ? null : weakMainActivity.get();
    }

    /**
     * Returns an empty string when no ISdk plugin is loaded.
     */
    public static String getChannelVersion() {
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        StringBuilder channel = new StringBuilder();
        return iSdk == null ? "" : iSdk.getVersion();
    }

    /**
     * With no ISdk plugin the builder is still empty, so the trim below is skipped and an empty
     * string is returned.
     */
    public static String getChannel() {
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        StringBuilder channel = new StringBuilder();
        if (iSdk != null) {
            return iSdk.getChannel();
        }
        // drop the trailing separator, if any
        if (channel.length() > 0) {
            channel.deleteCharAt(channel.length() - 1);
        }
        return channel.toString();
    }

}
