/*
 * Central event reporting for the SDK: the string constants are event action names passed to
 * report. Crash handling is two-step. onBuglyCallBack saves the crash type, a foreground flag and
 * the scenes as JSON in shared preferences. reportLashCrash later sends that record as
 * ALLIN_SDK_CRASH_INFO and overwrites it. report builds a task LogData from a string map and hands
 * it to Report. reportPayBehavior posts purchase data over OkHttp instead of the log pipeline.
 * reportUrlCost writes a URL-encoded request record into MonitorHelper.
 */
package com.kwai.common.internal.report;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.monitor.MonitorHelper;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKReport {

    public static final String ALLIN_SDK_INIT = "allin_sdk_init";
    public static final String ALLIN_SDK_LAUNCH = "allin_sdk_launch";
    public static final String ALLIN_SDK_LOGIN = "allin_sdk_login";
    public static final String ALLIN_SDK_PAY = "allin_sdk_pay";
    public static final String ALLIN_SDK_LOGOUT = "allin_sdk_logout";
    public static final String ALLIN_SDK_SWITCHACCOUNT = "allin_sdk_switchaccount";
    public static final String ALLIN_REALNAME_REGISTER = "allin_sdk_realname";
    public static final String ALLIN_SDK_SECURITY = "allin_sdk_security";
    public static final String ALLIN_SDK_CRASH_INFO = "allin_sdk_crash_info";
    public static final String ALLIN_SDK_FILE_UPLOAD = "allin_sdk_file_upload";
    public static final String ALLIN_SDK_CDN_DOWNLOAD = "allin_sdk_cdn_download";
    public static final String ALLIN_SDK_BIND = "allin_sdk_bind";
    public static final String ALLIN_SDK_LINK = "allin_sdk_link";
    public static final String ALLIN_SDK_GAME_DETAIL = "allin_sdk_game_detail";
    public static final String ALLIN_SDK_PAY_FAIL = "allin_sdk_pay_fail";
    public static final String ALLIN_SDK_PAY_START = "allin_sdk_pay_start";
    public static final String ALLIN_SDK_GAME_CALL_PAY_FUNC = "game_call_allin_pay_func";
    public static final String ALLIN_SDK_CLICK_LOGIN = "allin_sdk_click_login";
    public static final String ALLIN_SDK_PREPARE_PAY_RESULT = "allin_sdk_prepare_pay_result";
    public static final String BUGLY_CRASH_CALLBACK = "BUGLY_CRASH_CALLBACK";
    public static final String ALLIN_SDK_UPLOAD_DEVICEID = "allin_sdk_deviceid";
    public static final String ALLIN_SDK_VOIP_ENTER = "allin_sdk_voip_enter";
    public static final String ALLIN_SDK_VOIP_ENTER_CALL = "allin_sdk_voip_enter_call";
    public static final String ALLIN_SDK_VOIP_EXIT = "allin_sdk_voip_exit";

    /**
     * 防沉迷
     */
    public static final String ALLIN_ANTI_ADDICTION = "allin_sdk_antiaddict";

    public static void reportCustom(String eventId, String detail) {
        LogData logData = LogData.createCustomBuilder(eventId, detail).build();
        Report.report(logData);
    }

    public static void onBuglyCallBack(String type) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            // Defaults to foreground so a failing AppForegroundStatusManager still yields a
            // complete record.
            boolean isForground = true;
            try {
                isForground = AppForegroundStatusManager.getInstance().isAppForground();
            } catch (Exception e) {
                isForground = true;
            }
            params.put("is_foreground", isForground ? 1 : 0);
            // A null scenes value is stored as an empty string, keeping the key present for
            // optString when it is read back.
            params.put("scenes", CommonConfig.getInstance().getKanasAgent().getScenes() == null ? "" : CommonConfig.getInstance().getKanasAgent().getScenes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Flog.d("crash", params.toString());
        DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, params.toString());
    }

    public static void reportLashCrash() {
        String crashInfo = DataUtil.getSPValue(BUGLY_CRASH_CALLBACK);
        if (NoneUtil.isValidString(crashInfo)) {
            Map<String, String> params = new HashMap<>();
            // A malformed stored record makes the constructor throw before any put. The crash
            // event is then sent with an empty map, and the record is overwritten all the same.
            try {
                JSONObject jsonObject = new JSONObject(crashInfo);
                params.put("is_foreground", jsonObject.optInt("is_foreground", 0) + "");
                params.put("scenes", jsonObject.optString("scenes"));
                params.put("type", jsonObject.optString("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            report(ALLIN_SDK_CRASH_INFO, params);
            // Overwrites the record only after report has been called, so a failure inside report
            // leaves it stored.
            DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, "");
        }
    }

    public static void report(String event, Map<String, String> properties) {
        report(event, properties, null);
    }

    public static void report(String event, Map<String, String> properties, String detail) {
        LogData.TaskBuilder taskBuilder = LogData.createTaskBuilder();
        Bundle param = new Bundle();
        // A null or empty map still yields an event, just with an empty Bundle.
        if (properties != null && properties.size() > 0) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                param.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        // Each call gets its own session id from the current time in milliseconds. Status,
        // operation type and type are the same fixed values as in KwaiGameSDKReport.report.
        taskBuilder.action(event).params(param).realTime(true).sessionId("sessionId" + System.currentTimeMillis())
                .status(7).operationType(1).type(1);
        // detail is attached only when NoneUtil accepts it; the two-argument overload passes null.
        if (NoneUtil.isValidString(detail)) taskBuilder.detail(detail);
        LogData logData = taskBuilder.build();
        Report.report(logData);
    }

    /**
     * pay上报
     */
    public static void reportPayBehavior(int purchaseAmount, String purchaseCurrency) {
        // Nothing is sent unless identifier collection is enabled and an IMEI is available, since
        // the IMEI is part of the payload.
        if (CommonConfigManager.needIdentifierCollection() && !TextUtils.isEmpty(DataUtil.getIMEI())) {
            Flog.v("SDKReport", "reportPayBehavior");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("purchase_amount", purchaseAmount);
                // Appending "" turns a null currency or game id into the text "null" instead of
                // failing.
                jsonObject.put("purchase_currency", purchaseCurrency + "");
                jsonObject.put("game_id", KwaiUserDispatcher.getInstance().getGameId() + "");
                jsonObject.put("imei", DataUtil.getIMEI());
            } catch (JSONException e) {
                Flog.d("pay_report", "params error");
                // Returns on a JSON error without making any request.
                return;
            }
            okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild().
                    post(body).
                    url(KwaiGameConstant.getPayReport() + "?app_id=" + DataUtil.getAppId());
            // enqueue returns at once and the callbacks run on OkHttp's threads. Their result only
            // reaches the log and is never passed back to the caller.
            OkHttpManager.getOkHttpClient(null).newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Flog.d("pay_report", e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        Flog.d("pay_report", response.isSuccessful() ? response.body().string() : response.toString());
                    } finally {
                        // Closing in finally releases the response even when reading the body
                        // throws.
                        response.close();
                    }
                }
            });
        }
    }

    public static void reportUrlCost(String url, int result) {
        String cmd;
        try {
            cmd = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return;
        }
        android.content.ContentValues messages = new android.content.ContentValues();
        // call_id and clientTimestamp come from two separate clock reads, so they can differ by a
        // millisecond.
        messages.put("call_id", System.currentTimeMillis());
        messages.put("clientTimestamp", System.currentTimeMillis()); //--客户端请求时间
        messages.put("cmd", cmd); //--接口url
        messages.put("errorCode", result); //--网络请求错误码
        messages.put("cost", 0); //--网络请求耗时
        // The row is handed to MonitorHelper with a fixed cost of 0, so only the URL, the time and
        // the result code vary between calls.
        MonitorHelper.insert(messages);
    }

}
