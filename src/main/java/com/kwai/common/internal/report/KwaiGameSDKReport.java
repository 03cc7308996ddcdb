/*
 * Stores crash details and sends analytics events through the Report pipeline, using the same
 * static helpers as SDKReport. Here, though, scenes are read from GameEnvConfig and logging goes
 * through KwaiSDKlog. Its static methods have the same signatures as the parent's and hide them,
 * so the class named at the call site decides which version runs. onBuglyCallBack saves a JSON
 * record in shared preferences under BUGLY_CRASH_CALLBACK. A later reportLashCrash call reads that
 * record, sends it as ALLIN_SDK_CRASH_INFO and overwrites it.
 */
package com.kwai.common.internal.report;

import android.os.Bundle;

import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.GameEnvConfig;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiGameSDKReport extends SDKReport {

    public static final String ALLIN_SDK_EXPAND_SCOPES = "allin_sdk_expand_scopes";
    public static final String ALLIN_SDK_QUICK_LOGIN = "allin_sdk_quick_login";

    public static void reportCustom(String eventId, String detail) {
        LogData logData = LogData.createCustomBuilder(eventId, detail).build();
        Report.report(logData);
    }

    public static void onBuglyCallBack(String type) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            // If the foreground lookup throws, the crash is recorded as foreground rather than
            // losing the record.
            boolean isForground = true;
            try {
                isForground = AppForegroundStatusManager.getInstance().isAppForground();
            } catch (Exception e) {
                isForground = true;
            }
            // Stored as 1 or 0 so reportLashCrash can read it back with optInt.
            params.put("is_foreground", isForground ? 1 : 0);
            params.put("scenes", GameEnvConfig.getKanasAgent().getScenes() == null ? "" : GameEnvConfig.getKanasAgent().getScenes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KwaiSDKlog.d("crash", params.toString());
        DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, params.toString());
    }

    public static void reportLashCrash() {
        String crashInfo = DataUtil.getSPValue(BUGLY_CRASH_CALLBACK);
        if (NoneUtil.isValidString(crashInfo)) {
            Map<String, String> params = new HashMap<>();
            // If the stored text is not valid JSON, the constructor throws before any put. The
            // event is then sent with an empty map and the record is still overwritten.
            try {
                JSONObject jsonObject = new JSONObject(crashInfo);
                params.put("is_foreground", jsonObject.optInt("is_foreground", 0) + "");
                params.put("scenes", jsonObject.optString("scenes"));
                params.put("type", jsonObject.optString("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            report(ALLIN_SDK_CRASH_INFO, params);
            // Runs only after report has been called, so the stored record is replaced once it has
            // been handed on.
            DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, "");
        }
    }

    public static void report(String event, Map<String, String> properties) {
        report(event, properties, null);
    }

    public static void report(String event, Map<String, String> properties, String detail) {
        LogData.TaskBuilder taskBuilder = LogData.createTaskBuilder();
        Bundle param = new Bundle();
        if (properties != null && properties.size() > 0) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                // String.valueOf turns a null key or value into the text "null" instead of
                // failing.
                param.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        // The session id embeds the current time in milliseconds, so each call gets its own id.
        // Status, operation type and type are fixed for every event built here.
        taskBuilder.action(event).params(param).realTime(true).sessionId("sessionId" + System.currentTimeMillis())
                .status(7).operationType(1).type(1);
        if (NoneUtil.isValidString(detail)) taskBuilder.detail(detail);
        LogData logData = taskBuilder.build();
        Report.report(logData);
    }

}
