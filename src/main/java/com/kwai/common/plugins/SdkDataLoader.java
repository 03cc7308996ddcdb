package com.kwai.common.plugins;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Registers with PluginsManager the plugins this app ships. They are named by class, so a plugin
 * whose class is not in the build is simply absent and the default creator stands in for it.
 */
public class SdkDataLoader {

    private static final String TAG = "SdkDataLoader";

    /**
     * The app's plugins, in lookup order: the channel SDK and its user, pay and cash plugins, the
     * log backends, then the plugins that only follow the app's lifecycle.
     */
    static final String[] PLUGINS = {
            "com.kwai.sdk.KwaiSDK",
            "com.kwai.sdk.KwaiUser",
            "com.kwai.sdk.KwaiPay",
            "com.kwai.sdk.KwaiCash",
            "com.kwai.sdk.allin.log.BlogImpl",
            "com.kwai.sdk.allin.log.KLogImpl",
            "com.kwai.allin.ad.AdImpl",
            "com.kwai.allinsdk.baseactivemonitor.ActiveMonitorPluginImpl",
            "com.kwai.opensdk.autorenewal.AutoRenewalApi",
            "com.kwai.common.internal.upgrade.UpdateManager",
    };

    /**
     * Registers every plugin of PLUGINS whose class is present; calling it again adds nothing new.
     * Returns how many plugins were added.
     */
    public static int init() {
        return load(PLUGINS);
    }

    static int load(String[] classNames) {
        int added = 0;
        for (String className : classNames) {
            Object plugin = instantiate(className);
            if (plugin != null && PluginsManager.getInstance().registerPlugin(plugin)) {
                added++;
            }
        }
        return added;
    }

    /**
     * A public no-argument constructor makes the plugin; a singleton without one is taken from its
     * static getInstance(). Null when the class is absent or cannot be made.
     */
    private static Object instantiate(String className) {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d(TAG, "plugin not in this build: " + className);
            return null;
        }
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            if (Modifier.isPublic(constructor.getModifiers())) {
                return constructor.newInstance();
            }
        } catch (NoSuchMethodException ignored) {
            // no no-argument constructor: try getInstance below
        } catch (Throwable e) {
            Log.e(TAG, "plugin " + className + " failed to start: " + e);
            return null;
        }
        try {
            Method getInstance = cls.getMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers())) {
                return getInstance.invoke(null);
            }
        } catch (Throwable e) {
            Log.e(TAG, "plugin " + className + " has no way to be made: " + e);
        }
        return null;
    }
}
