/*
 * Keeps an estimate of the server's clock that is not thrown off when the device wall clock
 * changes. The first server time reported in a process is paired with the boot clock and the wall
 * clock, saved to preferences, and extrapolated from then on. A record saved by an earlier process
 * and loaded by init is used only while the offset it implies still matches its stored offset
 * within two minutes. Otherwise callers get 0 or the local wall clock.
 */
package com.kwai.opensdk.allin.internal;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.allin.internal.log.Log;

import org.json.JSONObject;

public class LocalServerTimeManager {

    /**
     * Two minutes in milliseconds: the largest drift allowed between the saved offset and the
     * recomputed offset before the saved record is rejected.
     */
    private static final long INTERVAL_TIME = 2 * 60 * 1000L;

    private static LocalServerTimeManager sInstance = new LocalServerTimeManager();
    /**
     * Set once per process by initServerTime and always preferred over the saved record.
     */
    private MyServerTime initServerTime;
    /**
     * Record from an earlier run. Its boot-clock base may come from before a reboot, which is why
     * getServerTime runs the drift check.
     */
    private MyServerTime oldServerTime;

    private LocalServerTimeManager() {
    }

    public static LocalServerTimeManager getInstance() {
        return sInstance;
    }

    public void initServerTime(Context context, long serverTime) {
        // Only the first call takes effect, so later server times are ignored and the record is
        // saved once per process.
        if (initServerTime == null) {
            initServerTime = new MyServerTime(serverTime, SystemClock.elapsedRealtime(), System.currentTimeMillis());
            PreferenceUtil.saveServerTime(context, initServerTime.toJson());
            Log.v("LocalServerTimeManager initServerTime", initServerTime.toJson());
        }
    }

    public void init(Context context) {
        String serverTimeJson = PreferenceUtil.getServerTime(context);
        if (!TextUtils.isEmpty(serverTimeJson)) {
            oldServerTime = new MyServerTime();
            oldServerTime.fromJson(serverTimeJson);
            Log.v("LocalServerTimeManager init", oldServerTime.toJson());
        }
    }

    /**
     * 获取当前真实的服务器时间
     */
    public long getServerTime(boolean isTime) {
        long nowServerTime;
        if (initServerTime != null) {
            nowServerTime = initServerTime.getNowServerTime();
        } else {
            // Compares the saved offset with the offset extrapolation gives now. E.g. the saved
            // offset is 5,000 ms and the boot clock has since restarted below the saved base, so
            // the extrapolated time falls behind and the offset becomes -3,600,000 ms. The gap
            // exceeds 120,000 ms, so the record is dropped.
            if (oldServerTime == null || Math.abs(oldServerTime.getServerAndLocalTimeInterval() - (oldServerTime.getNowServerTime() - System.currentTimeMillis())) >= INTERVAL_TIME) {
                // With isTime the caller gets 0, meaning no usable server time; otherwise it gets
                // the device wall clock.
                nowServerTime = isTime ? 0L : System.currentTimeMillis();
            } else {
                nowServerTime = oldServerTime.getNowServerTime();
            }
        }
        return nowServerTime;
    }


    static class MyServerTime {
        private long serverTime;
        // 开机以来经过的毫秒数（含休眠时间）
        private long elapsedRealtime;
        // 服务器和本地时间差
        private long serverAndLocalTimeInterval;

        public MyServerTime() {
        }

        public MyServerTime(long serverTime, long elapsedRealtime, long localTime) {
            this.serverTime = serverTime;
            this.elapsedRealtime = elapsedRealtime;
            // Positive when the server is ahead of the local wall clock.
            serverAndLocalTimeInterval = serverTime - localTime;
        }

        public void fromJson(String json) {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    // Missing keys read as 0. Malformed JSON is swallowed, which leaves a fresh
                    // instance at all zeros.
                    serverTime = jsonObject.optLong("serverTime");
                    elapsedRealtime = jsonObject.optLong("elapsedRealtimeNanos");
                    serverAndLocalTimeInterval = jsonObject.optLong("serverAndLocalTimeInterval");
                } catch (Exception e) {
                }
            }
        }

        public long getElapsedRealtime() {
            return elapsedRealtime;
        }

        public long getNowServerTime() {
            // Server time at capture plus boot-clock time elapsed since then, e.g. 1,000,000 +
            // (50,000 − 20,000) = 1,030,000.
            return getServerTime() + SystemClock.elapsedRealtime() - getElapsedRealtime();
        }

        public long getServerAndLocalTimeInterval() {
            return serverAndLocalTimeInterval;
        }

        public long getServerTime() {
            return serverTime;
        }

        /**
         * Returns an empty string if building the JSON throws.
         */
        public String toJson() {
            String json = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("serverTime", serverTime);
                jsonObject.put("elapsedRealtimeNanos", elapsedRealtime);
                jsonObject.put("serverAndLocalTimeInterval", serverAndLocalTimeInterval);
                json = jsonObject.toString();
            } catch (Exception e) {
            }
            return json;
        }
    }
}
