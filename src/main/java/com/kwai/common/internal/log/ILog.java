package com.kwai.common.internal.log;

import android.app.Application;

import com.kwai.common.internal.report.IReportData;

import java.util.Map;

/**
 * A log backend plugin (crash reporting, analytics). Flog and Report hand every record to each
 * registered backend whose getMinSupport() is at most the device's API level.
 */
public interface ILog {

    /**
     * The lowest Android API level the backend runs on.
     */
    int getMinSupport();

    void onAppCreate(Application application, String channel);

    void onLogin(String customerId);

    void report(IReportData data);

    void logException(Thread thread, Throwable throwable);

    void logCustom(String eventId, Map<String, String> data);

    void logLogin(String accountType, Map<String, String> data);

    void logPay(String channel, Map<String, String> data);

    /**
     * The levels of the game's own log lines (AllInSDKClient.printlnLog).
     */
    enum LogLevel {
        VERBOSE("v"), DEBUG("d"), INFO("i"), WARN("w"), ERROR("e"),
        // the crash log's names (BlogImpl.crashLog): VERSION is its verbose level
        VERSION("v"), ASSERT("a");

        private final String value;

        LogLevel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
