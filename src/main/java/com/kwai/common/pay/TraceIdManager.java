/*
 * Builds and remembers one login and one payment trace ID per process through a lazily created
 * singleton. Each generate call makes a fresh ID from the device ID and the current millisecond
 * time, and overwrites the previous one. The getters return the stored ID, or an empty string if
 * none has been generated yet.
 */
package com.kwai.common.pay;

import com.kwai.common.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

public class TraceIdManager {

    private static final String KEY_LOGIN = "KEY_LOGIN";
    private static final String KEY_PAY = "KEY_PAY";
    private static TraceIdManager sInstance;

    /**
     * Holds at most two entries, keyed by KEY_LOGIN and KEY_PAY; each generate call replaces its
     * own entry.
     */
    private Map<String, String> mTraceIdMap = new HashMap<>();

    private TraceIdManager() {
    }

    public static TraceIdManager getInstance() {
        if (sInstance == null) {
            synchronized (TraceIdManager.class) {
                if (sInstance == null) {
                    sInstance = new TraceIdManager();
                }
            }
        }
        return sInstance;
    }

    public String generateLoginTraceId() {
        String traceId = DataUtil.getDeviceId() + "_" + System.currentTimeMillis();
        mTraceIdMap.put(KEY_LOGIN, traceId);
        return traceId;
    }

    public String generatePayTraceId() {
        String traceId = "PAY_" + DataUtil.getDeviceId() + "_" + System.currentTimeMillis();
        mTraceIdMap.put(KEY_PAY, traceId);
        return traceId;
    }

    public String getLoginTraceId() {
        if (mTraceIdMap.containsKey(KEY_LOGIN)) {
            return mTraceIdMap.get(KEY_LOGIN);
        }
        return "";
    }

    public String getPayTraceId() {
        if (mTraceIdMap.containsKey(KEY_PAY)) {
            return mTraceIdMap.get(KEY_PAY);
        }
        return "";
    }
}
