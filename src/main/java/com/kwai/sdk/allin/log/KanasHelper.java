/*
 * Starts the Kanas logging library from the kanas.properties asset and turns LogData records into
 * Kanas events. init must run first, and only in the main process. It reads the config with
 * defaults, builds a KanasConfig, starts Kanas and installs a logger for the Azeroth middleware.
 * reportData then sends each record, by its Kanas type, to a builder for an element, task, page,
 * launch or custom event. Element, task and page events share one lazily created CommonParams.
 */
package com.kwai.sdk.allin.log;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.log.model.LogType;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.CommonParams;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.Supplier;
import com.kwai.kanas.interfaces.Task;
import com.kwai.middleware.azeroth.Azeroth;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class KanasHelper {
    private static final String PROPERTIES_FILENAME = "kanas.properties";
    private static final String KEY_HOSTS = "key_hosts";
    private static final String KEY_DEBUG_MODE = "key_debug_mode";
    private static final String KEY_LOG_REPORT_INTERVAL_MS = "key_log_report_interval_ms";
    private static final String KEY_ENCRYPT_LOG = "key_encrypt_log";
    private static final String KEY_API_SUCCESS_SAMPLE_RATIO = "key_api_success_sample_ratio";
    private static final String KEY_AUTO_LAUNCH_EVENT = "key_auto_launch_event";

    /**
     * Cleared the first time reportData sees a non-null Kanas config, so the completion message is
     * logged only once.
     */
    private static boolean isFirst = true;

    /**
     * Splits the comma-separated host list, or returns the default hosts when none is configured.
     */
    private static String[] createHost(String key_hosts) {
        String[] hostStrings;
        if (key_hosts != null) {
            hostStrings = key_hosts.split(",");
        } else {
            // Used only when key_hosts is absent; the split does not trim, so "a, b" yields "a"
            // and " b".
            hostStrings = new String[]{"log-primary.example", "log-secondary.example"};
        }
        return hostStrings;
    }

    /**
     * Built on first use by getParams and then reused by the element, task and page builders.
     */
    private static CommonParams mCommon;

    /**
     * Disable auto page events.
     */
    public static void disableAutoPageView() {
        Kanas.get().disableAutoPageView();
    }

    /**
     * 获取崩溃信息
     */
    private static String getCrashDetails(Throwable throwable) {
        String crashDetails = "";

        if (throwable == null) {
            crashDetails = "";
        } else {
            StringWriter writer = null;

            try {
                writer = new StringWriter();
                throwable.printStackTrace(new PrintWriter(writer));
                crashDetails = writer.toString();
                // Newlines and tabs both become '#' so the trace fits on one line: "E: m\n\tat
                // A.b" turns into "E: m##at A.b". A null throwable gives an empty string.
                crashDetails = crashDetails.replace('\n', '#');
                crashDetails = crashDetails.replace('\t', '#');
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }

            }
        }

        return crashDetails;
    }

    public static CommonParams getParams() {
        if (mCommon == null) {
            mCommon = CommonParams.builder()
                    .sdkName("ZT_GAME")
                    .subBiz("ZT_GAME")
                    .realtime(true)
                    .build();
        }
        return mCommon;
    }

    public static void init(Application application, String channel) {
        // Other processes return before any Kanas setup, so Kanas is started only in the main
        // process.
        if (!AllInSdkUtil.isMainProcess(application)) {//不是主进程，直接跳过初始化
            Flog.d("klog", "only main process init kanas......");
            return;
        }
        Flog.d("klog", "start init ......");
        //加载配置文件kanas.properties
        Context context = GlobalData.getContext();
        Map<String, String> map = AllInSdkUtil.getAssetConfigLines(context, KanasHelper.PROPERTIES_FILENAME);
        // With no config file, the empty map makes every setting below fall back to its default.
        if (map == null) {
            map = new HashMap<>();//new map，防止崩溃
            Flog.d("klog", "未发现配置文件：kanas.properties");
        }
        // Copied into Properties so that getProperty can supply defaults for missing keys.
        Properties prop = new Properties();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            prop.setProperty(entry.getKey(), entry.getValue());
        }

        String key_hosts = prop.getProperty(KEY_HOSTS);
        // Boolean.valueOf is true only for "true" in any case, so key_encrypt_log=yes turns
        // encryption off.
        boolean key_debug_mode = Boolean.valueOf(prop.getProperty(KEY_DEBUG_MODE, "false"));
        // A non-numeric interval or ratio makes parseLong or parseFloat throw and stops init. The
        // default interval of 120000 ms is two minutes, and "0.01F" parses to 0.01 because
        // parseFloat accepts a trailing F.
        long key_log_report_interval_ms = Long.parseLong(prop.getProperty(KEY_LOG_REPORT_INTERVAL_MS, "120000"));
        boolean key_encrypt_log = Boolean.valueOf(prop.getProperty(KEY_ENCRYPT_LOG, "true"));
        float key_api_success_sample_ratio = Float.parseFloat(prop.getProperty(KEY_API_SUCCESS_SAMPLE_RATIO, "0.01F"));
        boolean key_auto_launch_event = Boolean.valueOf(prop.getProperty(KEY_AUTO_LAUNCH_EVENT, "true"));

        String[] hosts = createHost(key_hosts);

        KanasConfig config = KanasConfig //
                .builder(application)//
                .enableQrDebugLogger(key_debug_mode || Log.isLoggable("All_", Log.DEBUG))//
                .showPageInfoView(false)//
                .encryptLog(key_encrypt_log)//
                .deviceId(DataUtil.getDeviceId())//
                .apiSuccessSampleRatio(key_api_success_sample_ratio)//
                .autoLaunchEvent(key_auto_launch_event)//
                .platform(1)//
                .hosts(Arrays.asList(hosts)).agent(ConfigKanas.getAgent()) //
                .logReportIntervalMs(key_log_report_interval_ms)//
                .autoDeviceStatEvent(true)//
                .autoAppListStatEvent(true)//
                .autoWifiStatEvent(true)//
                .safetyId(new Supplier<String>() {
                    @Override
                    public String get() {
                        // Read each time Kanas asks for it, so an id set after init is still
                        // picked up; an unset id is sent as an empty string.
                        if (DataUtil.getGlobalId() != null) {
                            return DataUtil.getGlobalId();
                        }
                        return "";
                    }
                })
                .build();
        Kanas.get().startWithConfig(application, config);//之后，就可以调用Kanas API了。
        //中间件日志
        Azeroth.get().setLogger(new KanasKwaiLogger());//设置 Azeroth 中间件的外部日志
        Flog.d("klog", "init success ......");
    }


    /**
     * 发送log
     */
    public static void reportData(LogData data) {
        if (isFirst && Kanas.get().getConfig() != null) {
            Flog.d("Kanas", "初始化完成：");
            isFirst = false;
        }

        // A record whose type is not listed here, or is null, is dropped without error.
        LogType type = data.getKanasType();
        if (type == LogType.Element) {
            sendElement(data);
        } else if (type == LogType.TASK) {
            sendTask(data);
        } else if (type == LogType.PAGE) {
            sendPage(data);
        } else if (type == LogType.LAUNCH) {
            sendLaunch(data);
        } else if (type == LogType.CUSTOM) {
            sendCustom(data);
        }
    }

    private static void sendCustom(LogData data) {
        // Each Bundle entry becomes its own custom stat event with its value passed through
        // String.valueOf, so a null value is sent as "null"; an empty or null Bundle sends
        // nothing.
        if (data.getParams() != null && data.getParams().size() > 0) {
            Bundle bundle = data.getParams();
            Iterator iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Kanas.get().addCustomStatEvent(key, String.valueOf(bundle.get(key)));
            }
        }
    }

    private static void sendElement(LogData data) {
        Element.Builder builder = Element.builder();
        builder.commonParams(KanasHelper.getParams())
                .action(data.getAction())
                .details(data.getDetails())
                .realtime(data.isRealTime())
                .params(data.getParams());
        Kanas.get().addElementShowEvent(builder.build());

    }

    private static void sendLaunch(LogData data) {
        // Launch events carry only detail, mode and source and, unlike the other built events, no
        // common params.
        ClientStat.LaunchEvent event = new ClientStat.LaunchEvent();
        event.detail = data.getDetails();
        event.mode = data.getMode();
        event.source = data.getSource();
        Kanas.get().addAppLaunchEvent(event);
    }

    private static void sendTask(LogData data) {
        Task.Builder builder = Task.builder();
        builder.commonParams(KanasHelper.getParams())
                .action(data.getAction())
                .details(data.getDetails())
                .realtime(data.isRealTime())
                .params(data.getParams())
                .operationType(data.getOperationType())
                .sessionId(data.getSessionId())
                .status(data.getStatus())
                .type(data.getType());
        Kanas.get().addTaskEvent(builder.build());

    }

    private static void sendPage(LogData data) {
        Page.Builder builder = Page.builder();
        builder.commonParams(KanasHelper.getParams())
                .actionType(data.getActionType())
                .name(data.getName())
                .status(data.getStatus())
                .createDuration(data.getCreateTime())
                .params(data.getParams())
                .details(data.getDetails());
        // A page record replaces the current page rather than being added as a separate event.
        Kanas.get().setCurrentPage(builder.build());
    }

    public static void unCaughtException(Thread thread, Throwable throwable) {

        // 统计程序的异常信息
        String exceptionDetails = KanasHelper.getCrashDetails(throwable);

        Kanas.get().addExceptionEvent(exceptionDetails, 1);
    }

    public static void ApiTest() {
    }
}
