/*
 * Stand-in for the GDT conversion SDK's GDTAction (the SDK and its server can't be had here): it
 * records each action it is sent, as "name" or "name:params", for tests to read; actions before
 * init are refused, as the SDK drops them.
 */
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    private static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    private static volatile String sAppId;
    private static volatile String sUserId;

    public static void init(Context context, String appId, String appKey, String channel) {
        sAppId = appId;
        RECORDED.add("init:" + appId + "/" + appKey + "/" + channel);
    }

    public static void setUserUniqueId(String userId) {
        sUserId = userId;
        RECORDED.add("setUserUniqueId:" + userId);
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject params) {
        if (sAppId == null) {
            throw new IllegalStateException("GDTAction.init first");
        }
        RECORDED.add(params == null ? action : action + ":" + params);
    }

    /** The calls received so far, oldest first. */
    public static List<String> recorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    public static void reset() {
        RECORDED.clear();
        sAppId = null;
        sUserId = null;
    }
}
