package com.kwai.common.internal.report.model;

import android.content.Context;
import android.os.Build;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.plugins.PluginsManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Delivers analytics records to the log backends (the ILog plugins registered with
 * PluginsManager) that run on this device; the analytics backend sends them to its log service.
 */
public class Report {

    private static final String TAG = "Report";

    /**
     * The backends write their records to the SDK log as well, which needs the context.
     */
    public static void init(Context context) {
        Flog.init(context);
    }

    /**
     * A custom event named eventId whose detail is params as a JSON object.
     */
    public static void report(String eventId, Map<String, String> params) {
        String detail = params == null ? "" : new JSONObject(params).toString();
        report(LogData.createCustomBuilder(eventId, detail).build());
    }

    /**
     * A backend that refuses the record (or fails on it) does not keep it from the others.
     */
    public static void report(LogData data) {
        if (data == null) {
            return;
        }
        for (ILog log : PluginsManager.getInstance().getPluginList(ILog.class)) {
            if (log.getMinSupport() > Build.VERSION.SDK_INT) {
                continue;
            }
            try {
                log.report(data);
            } catch (Exception e) {
                Flog.e(TAG, "log backend " + log.getClass().getName() + " refused " + data.getAction() + ": " + e);
            }
        }
    }
}
