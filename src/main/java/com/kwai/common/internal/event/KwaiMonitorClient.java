package com.kwai.common.internal.event;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ReflectUtil;

/**
 * Passes the monitor switches from the server config to the ad-monitoring plugin. The plugin is
 * found by name, so without it in the app only the hio flag in KwaiGameConstant is set.
 */
public class KwaiMonitorClient {

    private static final String TAG = "KwaiMonitorClient";
    private static final String MONITOR_PLUGIN = "com.kwai.allinsdk.baseactivemonitor.ActiveMonitorPluginImpl";

    public static void setHioSwitch(boolean hasSwitch) {
        KwaiGameConstant.isHioSwitch = hasSwitch;
        callPlugin("setHioSwitch", hasSwitch);
    }

    public static void setReYunSwitch(boolean hasSwitch) {
        callPlugin("setReYunSwitch", hasSwitch);
    }

    private static void callPlugin(String method, boolean value) {
        Class<?> plugin;
        try {
            plugin = Class.forName(MONITOR_PLUGIN);
        } catch (ClassNotFoundException | LinkageError e) {
            Flog.d(TAG, "no monitor plugin, " + method + " skipped");
            return;
        }
        Object result = ReflectUtil.callMethod(plugin, (Object) null, method, value);
        if (Boolean.FALSE.equals(result)) {
            Flog.e(TAG, method + " failed on " + MONITOR_PLUGIN);
        }
    }
}
