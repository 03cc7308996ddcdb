/*
 * Stand-in for the ByteDance conversion SDK's AppLog (the SDK and its server can't be had here):
 * it records each call it is sent, as "name" or "name:arguments", for tests to read; events
 * before init are refused, as the SDK drops them.
 */
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    private static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    private static volatile InitConfig sConfig;
    private static volatile boolean sEnableLog;

    public static void setEnableLog(boolean enable) {
        sEnableLog = enable;
    }

    public static void init(Context context, InitConfig config) {
        sConfig = config;
        RECORDED.add("init:" + config.getAid() + "/" + config.getChannel());
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID:" + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        record(params == null ? event : event + ":" + params);
    }

    static void record(String call) {
        if (sConfig == null) {
            throw new IllegalStateException("AppLog.init first");
        }
        RECORDED.add(call);
    }

    /** The calls received so far (GameReportHelper's too), oldest first. */
    public static List<String> recorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    public static void reset() {
        RECORDED.clear();
        sConfig = null;
    }
}
