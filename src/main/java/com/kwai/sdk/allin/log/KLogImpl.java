/*
 * Adapts the ILog interface to Kanas event logging through KanasHelper. onAppCreate starts Kanas
 * and report forwards LogData events to it, while the other logging callbacks do nothing.
 */
package com.kwai.sdk.allin.log;

import android.app.Application;

import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.IReportData;

import java.util.Map;

public class KLogImpl implements ILog {

    @Override
    public int getMinSupport() {
        return 16;
    }

    @Override
    public void onAppCreate(Application app, String channel) {
        KanasHelper.init(app, channel);
    }

    @Override
    public void onLogin(String customerId) {

    }

    @Override
    public void report(IReportData iReportData) {
        // Only LogData is accepted; any other report type, including null, throws
        // IllegalArgumentException.
        if (iReportData instanceof LogData) {
            LogData logData = (LogData) iReportData;
            KanasHelper.reportData(logData);
        } else {
            throw new IllegalArgumentException("report data should be LogData");
        }
    }

    @Override
    public void logException(Thread t, Throwable e) {

    }

    @Override
    public void logCustom(String eventId, Map<String, String> data) {

    }

    @Override
    public void logLogin(String accountType, Map<String, String> data) {

    }

    @Override
    public void logPay(String channel, Map<String, String> data) {

    }
}
