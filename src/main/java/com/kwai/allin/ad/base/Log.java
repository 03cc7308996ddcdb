/*
 * Static logging facade: every tag is prefixed with DEFAULT_TAG and an underscore, then passed to
 * a replaceable Logger whose default forwards to android.util.Log. It also carries event
 * reporting: report adds the pid and, when a product is named, that product's SDK version from
 * ADApiV2 to the map, then passes it to the installed Report or, with none installed, prints it as
 * a debug line. reportLoad builds that map from the parameters of an ad load.
 */
package com.kwai.allin.ad.base;

import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.HashMap;
import java.util.Map;

/**
 * 打印日志
 * <br>Log输出的默认 Tag 为："ad_[version]"
 */
public class Log {

    /**
     * Default logger forwarding each level to android.util.Log with the tag unchanged.
     */
    private static Logger logger = new Logger() {
        public void v(String tag, String content) {
            android.util.Log.v(tag, content);
        }

        public void i(String tag, String content) {
            android.util.Log.i(tag, content);
        }

        public void d(String tag, String content) {
            android.util.Log.d(tag, content);
        }

        public void w(String tag, String content) {
            android.util.Log.w(tag, content);
        }

        public void e(String tag, String content) {
            android.util.Log.e(tag, content);
        }
    };

    private static final String DEFAULT_TAG = "ad_1.14.7";

    public static void v(String tag, String content) {
        // Every level checks for null, so setLogger(null) silences all output.
        if (logger != null) {
            logger.v(changeTag(tag), content);
        }
    }

    public static void i(String tag, String content) {
        if (logger != null) {
            logger.i(changeTag(tag), content);
        }
    }

    public static void d(String tag, String content) {
        if (logger != null) {
            logger.d(changeTag(tag), content);
        }
    }

    public static void w(String tag, String content) {
        if (logger != null) {
            logger.w(changeTag(tag), content);
        }
    }

    public static void e(String tag, String content) {
        if (logger != null) {
            logger.e(changeTag(tag), content);
        }
    }

    private static String changeTag(String tag) {
        // For example, tag "HttpUtil" becomes "ad_1.14.7_HttpUtil".
        return DEFAULT_TAG + "_" + tag;
    }

    /**
     * 用于自定义日志以及日志输出系统
     */
    public static void setLogger(Logger logger) {
        // Replaces the logger for every later call in the process.
        Log.logger = logger;
    }

    /**
     * 用于上报日志系统
     */
    public static void setReport(Report report) {
        Log.report = report;
    }

    /**
     * 上报日志
     */
    public static void report(String action, Map<String, String> map) {
        // The caller's map is changed in place; a null map skips both additions.
        if (map != null) {
            map.put("ad_pid",ADApiV2.getInstance().getPid());
        }
        if (map != null && map.containsKey("ad_product")) {
            // The SDK version is looked up by the ad_product value and added only when that key is
            // present.
            map.put("sdk_version", ADApiV2.getInstance().getSDKVersion(map.get("ad_product")) + "");
        }

        if (report != null) {
            report.report(action, map);
        } else {
            StringBuilder sResult = new StringBuilder();
            sResult.append("Action:").append(action);
            // With no Report installed and a null map, nothing is printed.
            if( map != null ) {
                for(Map.Entry<String, String> entry : map.entrySet()) {
                    sResult.append(" " + entry.getKey() + ":" + entry.getValue());
                }
                // Goes through d(), so the printed tag ends in "_report".
                d("report", sResult.toString());
            }
        }
    }

    public static void reportLoad(String action, int source, int adType, String slotId, String product) {
        // Integers become strings by concatenation; ad_product is always present, so report also
        // adds sdk_version.
        HashMap<String, String> report = new HashMap<>();
        report.put("ad_product", product);
        report.put("ad_slot", slotId);
        report.put("ad_type", adType + "");
        report.put("ad_source", source + "");
        Log.report(action, report);
    }

    /**
     * 自定义日志接口
     */
    public interface Logger {
        void v(String tag, String content);

        void i(String tag, String content);

        void d(String tag, String content);

        void w(String tag, String content);

        void e(String tag, String content);
    }

    /**
     * Stays null until setReport is called, and report falls back to debug logging while it is
     * null.
     */
    private static Report report;

    /**
     * 上报接口
     */
    public interface Report {
        void report(String eventId, Map<String, String> map);
    }
}
