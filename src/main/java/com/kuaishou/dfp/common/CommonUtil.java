package com.kuaishou.dfp.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dranorix.security.MXSec;
import com.dranorix.security.configs.IMXSecInitParams;
import com.kuaishou.dfp.KWEGIDDFP;
import com.kuaishou.dfp.ListenerHub;
import com.kuaishou.dfp.core.util.EnvEncoder;
import com.kuaishou.dfp.core.util.Logger;
import com.kuaishou.dfp.deviceinfo.DeviceInfoCollector;
import com.kuaishou.dfp.deviceinfo.DfpSession;
import com.kuaishou.dfp.deviceinfo.EgidStore;
import com.kuaishou.dfp.deviceinfo.PrivacyStatus;
import com.kwai.common.internal.net.OkHttpManager;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The device id service's work with its server: the id request (collect), the event and trace
 * reports, and the helpers the policy checks use.
 */
public final class CommonUtil {
    public static final String HOST = "https://dfp.device.example";
    public static final String EGID_PATH = "/rest/infra/dfp/egid";
    public static final String ENV_PATH = "/rest/infra/dfp/env";
    public static final String EVENT_PATH = "/rest/infra/dfp/event";
    public static final String SDK_VERSION = "1.1.9.4";
    /** Header carrying the security SDK's signature of the request body. */
    public static final String SIGN_HEADER = "X-Dfp-Sign";
    static final String SIGN_NAME = "dfp";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static volatile OkHttpClient sClient;

    private CommonUtil() {
    }

    /**
     * Asks the server for the device id of the collected environment and keeps what it issues
     * (memory, EgidStore) together with the policy it sends. Runs on the caller's thread and
     * releases latch (when given) once an id is known or the request failed; a failure is recorded
     * on KWEGIDDFP as the error its callback reports.
     */
    public static void collect(Context context, boolean privacyAgreed, TraceBean bean, CountDownLatch latch,
            int from, boolean changed) {
        AppContextHolder holder = new AppContextHolder(context);
        try {
            JSONObject body = new JSONObject();
            String appId = DfpSession.getInstance().getAppId();
            body.put("app_id", appId);
            body.put("channel", DfpSession.getInstance().getChannel());
            body.put("session_id", DfpSession.getInstance().getSessionId());
            body.put("sdk_version", SDK_VERSION);
            body.put("from", from);
            body.put("changed", changed);
            body.put("privacy_agreed", privacyAgreed);
            body.put("env", DeviceInfoCollector.collect(context, privacyAgreed));
            if (bean != null) {
                bean.requestStartTime = System.currentTimeMillis();
            }
            JSONObject answer = post(EGID_PATH, body);
            if (bean != null) {
                bean.requestCostTime = System.currentTimeMillis() - bean.requestStartTime;
            }
            if (answer == null) {
                KWEGIDDFP.instance().setNeMessageInternal(KWEGIDDFP.ERROR_TYPE_REQUEST_FAIL_CODE, "request failed");
                return;
            }
            TimeProvider.getInstance().setServerTime(answer.optLong("server_time", 0L));
            applyPolicy(holder, answer.optJSONObject("policy"));
            String egid = answer.optString("egid", "");
            if (answer.optInt("result") != 1 || TextUtils.isEmpty(egid)) {
                KWEGIDDFP.instance().setNeMessageInternal(KWEGIDDFP.ERROR_TYPE_REQUEST_FAIL_RES,
                        answer.optString("error_msg", "no id in the answer"));
                return;
            }
            if (holder.getInstallTime() == 0) {
                holder.setInstallTime(TimeProvider.getInstance().currentTime());
            }
            EgidStore.getInstance(context).save(appId, egid);
            KWEGIDDFP.instance().setIdInternal(egid);
        } catch (Throwable e) {
            Logger.logError(e);
            KWEGIDDFP.instance().setNeMessageInternal(KWEGIDDFP.ERROR_TYPE_FORMAT, EnvEncoder.getStackTrace(e));
        } finally {
            ListenerHub.getInstance(context).setReady();
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    /**
     * Asks again for the id (after the network came back or the app returned) and, when it comes,
     * hands it to the waiting callback.
     */
    public static void retryCollect(Context context) {
        if (!TextUtils.isEmpty(KWEGIDDFP.instance().getEGidLocal(context, DfpSession.getInstance().getAppId(), true))) {
            return;
        }
        collect(context, new PrivacyStatus(context).isAgreed(), null, null, 2, false);
        String egid = KWEGIDDFP.instance().getEGidLocal(context, DfpSession.getInstance().getAppId(), true);
        if (!TextUtils.isEmpty(egid)) {
            KWEGIDDFP.instance().callDfpCallBack(egid);
        }
    }

    private static void applyPolicy(AppContextHolder holder, JSONObject policy) {
        if (policy == null) {
            return;
        }
        holder.setDfpEnabled(policy.optBoolean("dfp_enabled", holder.isDfpEnabled()));
        holder.setRpEnabled(policy.optBoolean("rp_enabled", holder.isRpEnabled()));
        holder.setMttEnabled(policy.optBoolean("mtt_enabled", holder.isMttEnabled()));
        holder.setEnvDelay(policy.optLong("env_delay", holder.getEnvDelay()));
        holder.setFestLimit(policy.optInt("fest_limit", holder.getFestLimit()));
        holder.putLong("policy_time", System.currentTimeMillis());
    }

    /**
     * The id kept for appId: from the preferences only when fromSP, else also from the env storage.
     */
    public static String getEgid(Context context, String appId, boolean fromSP) {
        if (context == null) {
            return "";
        }
        EgidStore store = EgidStore.getInstance(context);
        String egid = store.getEgid(appId == null ? "" : appId);
        if (!TextUtils.isEmpty(egid) || fromSP) {
            return egid;
        }
        String kept = store.parseMap(com.kuaishou.dfp.env.EnvStorage.load(context, EgidStore.ENV_KEY)).get(appId);
        return kept == null ? "" : kept;
    }

    /**
     * Clears state the flags name: 8 the retry and limit counters.
     */
    public static void clearState(Context context, int flags) {
        if ((flags & 8) != 0) {
            new AppContextHolder(context).clearCounters();
        }
    }

    public static void reportStart(Context context, AppContextHolder holder) {
        sendEvent(context, DfpSession.getInstance().getSessionKey(), "900101",
                "{\"1\":\"" + DfpSession.getInstance().getSessionId() + "\"}", false);
    }

    public static void reportEnd(Context context, AppContextHolder holder) {
        sendEvent(context, DfpSession.getInstance().getSessionKey(), "900102",
                "{\"1\":\"" + DfpSession.getInstance().getSessionId() + "\"}", false);
    }

    public static void reportRetry(Context context, int times, boolean force, boolean fromNet) {
        sendEvent(context, DfpSession.getInstance().getSessionKey(), "900105",
                "{\"times\":" + times + ",\"force\":" + force + ",\"net\":" + fromNet + "}", false);
    }

    public static void sendTrace(Context context, String eventId, String content) {
        sendEvent(context, DfpSession.getInstance().getSessionKey(), eventId, content, false);
    }

    public static void sendTraceCallback(Context context, String eventId, String content) {
        sendEvent(context, DfpSession.getInstance().getSessionKey(), eventId, content, true);
    }

    /**
     * Sends one event to the server: at once on the caller's thread when realtime, else on the
     * service's task thread. Failures are only logged.
     */
    public static void sendEvent(final Context context, final String sessionKey, final String eventId,
            final String content, boolean realtime) {
        Runnable send = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("event_id", eventId);
                    body.put("session_key", sessionKey);
                    body.put("app_id", DfpSession.getInstance().getAppId());
                    body.put("content", content);
                    post(EVENT_PATH, body);
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
        };
        if (realtime) {
            send.run();
        } else {
            com.kuaishou.dfp.core.util.task.TaskExecutor.getInstance().execute(new com.kuaishou.dfp.core.util.task.Task() {
                @Override
                public void run() {
                    send.run();
                }
            });
        }
    }

    /**
     * POSTs the JSON to the service's server and answers its JSON; null on a transport error, a
     * non-2xx status or a body that is not JSON.
     */
    public static JSONObject post(String path, JSONObject body) {
        String text = body.toString();
        Request.Builder builder = new Request.Builder()
                .url(HOST + path)
                .post(RequestBody.create(JSON, text));
        String signature = sign(text);
        if (!TextUtils.isEmpty(signature)) {
            builder.header(SIGN_HEADER, signature);
        }
        Request request = builder.build();
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Logger.log("dfp request " + path + " answered " + response.code());
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * The body's signature by the security SDK (MXSec's wrapper) under the app's key; "" while the
     * host has not set the security SDK up, and the request then goes unsigned.
     */
    static String sign(String body) {
        MXSec security = MXSec.get();
        try {
            IMXSecInitParams params = security.getInitParams();
            String signature = security.getWrapper().atlasSign(SIGN_NAME, params.getAppKey(), 0, body);
            return signature == null ? "" : signature;
        } catch (IllegalStateException notInitialized) {
            return "";
        } catch (Throwable e) {
            Logger.logError(e);
            return "";
        }
    }

    private static OkHttpClient client() {
        Interceptor interceptor = InterceptorHolder.getInterceptor();
        OkHttpClient client = sClient;
        if (client == null || (interceptor != null && !client.interceptors().contains(interceptor))) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);
            if (interceptor != null) {
                builder.addInterceptor(interceptor);
            }
            OkHttpManager.applyServerSetting(builder);
            client = builder.build();
            sClient = client;
        }
        return client;
    }

    public static boolean isInSpan(long start, long end) {
        long now = TimeProvider.getInstance().currentTime();
        return now >= start && now <= end;
    }

    /**
     * True when the service runs reduced now: inside the span of the anti-spam policy.
     */
    public static boolean isFestDescend(AppContextHolder holder) {
        AntiSpamConfig config = KWEGIDDFP.instance().getKeyConfig();
        return config != null && isInSpan(config.spanStart, config.spanEnd);
    }

    public static boolean isPlanEnabled(AppContextHolder holder, String plan, boolean defaultValue) {
        return holder.isPlanEnabled(plan, defaultValue);
    }

    /**
     * True when shared storage needs no runtime permission (before Android 6).
     */
    public static boolean hasStorageAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * The text without line breaks, tabs and the separators the reports use (",", "|", "="),
     * trimmed.
     */
    public static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\r\\n\\t,|=]", " ").trim();
    }

    public static String getCurrentTime() {
        return Long.toString(TimeProvider.getInstance().currentTime());
    }

    /**
     * The IMEI when the app holds READ_PHONE_STATE and the system still gives it; "" otherwise.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        if (context == null || !EnvEncoder.hasPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }
}
