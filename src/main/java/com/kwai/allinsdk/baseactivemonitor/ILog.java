/*
 * Sink for debug, warning and error logs and for named event reports; the plugin backs it with
 * Flog and SDKReport.
 */
package com.kwai.allinsdk.baseactivemonitor;

import java.util.Map;

public interface ILog {
    public void d(String tag,String msg);

    public void w(String tag,String msg);

    public void e(String tag,String msg);

    public void report(String action, Map<String, String> params);
}
