/*
 * Background task that fetches two server documents: the option config and the ad config. The
 * option config is stored through DataUtil only when the server's result is 1, and every static
 * getter here re-parses that stored text on each call. Until a successful sync exists, or whenever
 * the stored text fails to parse, the getters return their defaults. The ad config is kept in
 * memory in a volatile field that is replaced whole after each successful fetch.
 * onAppStartMainProcess runs both fetches in turn, and the ad config is fetched again on demand
 * through getAdConfig or getAdConfigSync.
 */
package com.kwai.common.internal.config;

import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.ad.AdConfig;
import com.kwai.common.internal.event.KwaiMonitorClient;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigTask extends TaskDespatchManager.Task {
    private static final String TAG = "ConfigTask";
    private static final String DEFAULT_SMS_TYPE = "1794";   //默认的短信通道
    /**
     * Written only by updateAdConfig and read from other threads; volatile makes a newly assigned
     * config visible to them. It stays null until the first successful fetch.
     */
    private static volatile AdConfig mAdConfig = null;

    /**
     * Runs the config sync and then the ad fetch one after the other; each uses a blocking
     * execute() call, so this returns only after both requests finish or fail.
     */
    @Override
    public void onAppStartMainProcess() {
        Flog.v(TAG, " onAppStartMainProcess, so load config");
        syncConfig();
        updateAdConfig();
    }

    /**
     * Skips the request entirely when the app id property is empty or there is no network; in that
     * case the previously stored config remains in effect.
     */
    private static void syncConfig() {
        if (!TextUtils.isEmpty((String)GlobalData.getProperties().get("kwai_app_id")) && NetworkUtil.hasNetwork(GlobalData.getContext())) {
            // The base URL is expected to end ready for a query parameter, for example base "…?"
            // plus "app_id=123".
            String url = KwaiGameConstant.getOptionConfigUrl() + "app_id=" + GlobalData.getProperties().get("kwai_app_id");
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild().get().url(url);
            Response resposne;
            try {
                // A network failure is logged and ends the sync without touching stored config.
                resposne = OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
            } catch (IOException e) {
                Flog.e(TAG, e.getMessage());
                return;
            }
            if (resposne != null && resposne.isSuccessful()) {
                try {
                    String content = resposne.body().string();
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject o = new JSONObject(content);
                        int result = o.optInt("result");
                        // Only a body whose result field is 1 is persisted; any other value, or an
                        // empty body, is ignored without logging.
                        if (result == 1) {
                            Flog.e(TAG, "sync config success ");
                            // Persisting the raw JSON makes every getter below see the new values
                            // on its next call, and onConfigSync then notifies the dispatched
                            // tasks.
                            DataUtil.setGloablConfig(content);
                            TaskDespatchManager.onConfigSync();
                            // Both monitor switches default to true when the server omits the
                            // keys.
                            KwaiMonitorClient.setHioSwitch(o.optBoolean("hio_switch", true));
                            KwaiMonitorClient.setReYunSwitch(o.optBoolean("tracking_io_switch",true));
                            //用户隐私弹窗展示提醒开关
                            boolean privacyRemind = o.optBoolean("privacy_remind", false);
                            //请求隐私协议的实际展示内容。展示与否由上面的开关决定
                            PermissionRemindManager.getInstance().requestPermissionsInfo((String) GlobalData.getProperties().get
                                    ("kwai_app_id"), new PermissionModel.PermissionInfoListener() {
                                @Override
                                public void permissionInfoCallback() {
                                    // The remind flag is applied only after the permission info
                                    // arrives, so the switch is set only once its content has been
                                    // fetched.
                                    PermissionRemindManager.getInstance().setPrivacyRemind(privacyRemind);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    Flog.e(TAG, ex.getMessage());
                }
            } else {
                // Unsuccessful responses are logged with the HTTP message and closed here.
                Flog.e(TAG, "sync config fail "
                        + (resposne != null ? resposne.message() : ""));
                if (resposne != null) {
                    resposne.close();
                }
            }

        }

    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
        PermissionRemindManager.getInstance().setSdkIsInit(true);
    }

    /**
     * Parses the stored config afresh on each call; returns null when nothing is stored or the
     * text is not valid JSON, after logging the parse error.
     */
    private static JSONObject getConfigAsJsonObject() {
        JSONObject object = null;
        String glConfig = DataUtil.getGlobalConfig();
        if (!TextUtils.isEmpty(glConfig)) {
            try {
                object = new JSONObject(glConfig);
            } catch (Exception ex) {
                Flog.e(TAG, ex.getMessage());
            }
        }
        return object;
    }

    /**
     * Falls back to a derived id when the server omits the key or sends an empty value, e.g. app
     * id 123 gives "gamezt_123.api".
     */
    public static String getPassportSID() {
        JSONObject object = getConfigAsJsonObject();
        String sid = "";
        if (object != null) {
            sid = object.optString("passport_sid");
        }
        if (TextUtils.isEmpty(sid)) {
            sid = "gamezt_" + DataUtil.getAppId() + ".api";
        }
        return sid;
    }

    /**
     * An absent or empty sms_type yields the default channel constant.
     */
    public static String getSMSType() {
        JSONObject object = getConfigAsJsonObject();
        String smstype = "";
        if (object != null) {
            smstype = object.optString("sms_type");
        }
        if (TextUtils.isEmpty(smstype)) {
            smstype = DEFAULT_SMS_TYPE;
        }
        return smstype;
    }

    public static boolean isSupportHardDecode() {
        JSONObject object = getConfigAsJsonObject();
        boolean result = false;
        if (object != null) {
            result = object.optBoolean("hardware_decoding", false);
        }
        return result;
    }

    /**
     * optBoolean without a default still yields false when the key is missing, matching the
     * explicit-default getters.
     */
    public static boolean isCertRequired() {
        JSONObject object = getConfigAsJsonObject();
        boolean result = false;
        if (object != null) {
            result = object.optBoolean("cert_required");
        }
        return result;
    }

    public static boolean needAntiAddiction() {
        JSONObject object = getConfigAsJsonObject();
        boolean result = false;
        if (object != null) {
            result = object.optBoolean("anti_addiction", false);
        }
        return result;
    }

    public static boolean isCertForce() {
        JSONObject object = getConfigAsJsonObject();
        boolean result = false;
        if (object != null) {
            result = object.optBoolean("cert_force");
        }
        return result;
    }

    public static boolean needAntiAddictionCustomUi() {
        JSONObject object = getConfigAsJsonObject();
        boolean result = false;
        if (object != null) {
            result = object.optBoolean("anti_addiction_custom_ui", false);
        }
        return result;
    }

    public static boolean needIdentifierCollection() {
        JSONObject object = getConfigAsJsonObject();
        boolean result = false;
        if (object != null) {
            result = object.optBoolean("identifier_collection", false);
        }
        return result;
    }

    public static boolean isFeedBackEnable() {
        JSONObject object = getConfigAsJsonObject();
        boolean isFeedBackEnable = false;
        if (object != null) {
            isFeedBackEnable = object.optBoolean("feedback_enable", false);
        }
        return isFeedBackEnable;
    }

    public static boolean isCertActivityEnable() {
        JSONObject object = getConfigAsJsonObject();
        boolean result = false;
        if (object != null) {
            result = object.optBoolean("enable_cert_activity");
        }
        return result;
    }

    public static boolean isABTestEnable() {
        JSONObject object = getConfigAsJsonObject();
        boolean result = false;
        if (object != null) {
            result = object.optBoolean("abtest_enable", false);
        }
        return result;
    }

    /**
     * Returns 0 both when no config is stored and when live_mode is absent or not numeric.
     */
    public static int getLiveMode() {
        JSONObject object = getConfigAsJsonObject();
        int result = 0;
        if (object != null) {
            result = object.optInt("live_mode", 0);
        }
        return result;
    }

    public static boolean enableAutoAppendLastFrameVideo() {
        JSONObject object = getConfigAsJsonObject();
        boolean result = false;
        if (object != null) {
            result = object.optBoolean("enable_auto_share_back_paste", false);
        }
        return result;
    }

    public static String getLastFrameVideoUrl() {
        JSONObject object = getConfigAsJsonObject();
        String result = "";
        if (object != null) {
            result = object.optString("share_back_paste_url", "");
        }
        return result;
    }

    /**
     * Splits on commas without trimming, so "4.4.2, 5.0" yields "4.4.2" and " 5.0". Returns null
     * when the key is absent or empty, and also for a value such as "," whose split is an empty
     * array.
     */
    public static Collection<String> getWechatPayBugOsVersion() {
        JSONObject object = getConfigAsJsonObject();
        if (object != null) {
            String versions = object.optString("pay_unsuited_os");
            if (!TextUtils.isEmpty(versions)) {
                Collection<String> all = new CopyOnWriteArrayList<>();
                String[] _versions = versions.split(",");
                if (null != _versions && _versions.length > 0) {
                    for (String v : _versions) {
                        all.add(v);
                    }
                    return all;
                }
            }
        }
        return null;
    }

    /**
     * optJSONObject returns null when the key is missing or holds a non-object, so the result may
     * be null even with a stored config.
     */
    public static JSONObject getCommunicationOperator() {
        JSONObject object = getConfigAsJsonObject();
        JSONObject communicationOperator = null;
        if (object != null) {
            try {
                communicationOperator = object.optJSONObject("communication_operator");
            } catch (Exception ex) {
            }
        }
        return communicationOperator;
    }

    /**
     * Returns 0 only when no config is stored; when the key is missing or not numeric, optDouble
     * yields NaN, which every comparison with it will treat as false.
     */
    public static double getADShowPayRate() {
        JSONObject object = getConfigAsJsonObject();
        double adShowPayRate = 0;
        if (object != null) {
            adShowPayRate = object.optDouble("ad_show_pay_rate");
        }
        return adShowPayRate;
    }

    public static String getCustomServiceUrl() {
        JSONObject object = getConfigAsJsonObject();
        String serviceUrl = "";
        if (object != null) {
            serviceUrl = object.optString("customer_service_url");
        }
        return serviceUrl;
    }

    public static String getCommunityProvider() {
        JSONObject object = getConfigAsJsonObject();
        String communityProvider = "";
        if (object != null) {
            communityProvider = object.optString("community_provider");
        }
        return communityProvider;
    }

    public static String getCustomServiceIMUrl() {
        JSONObject object = getConfigAsJsonObject();
        String serviceUrlIM = "";
        if (object != null) {
            serviceUrlIM = object.optString("customer_service_im_url");
        }
        return serviceUrlIM;
    }

    public static boolean isCreateAccountForVisitor() {
        JSONObject object = getConfigAsJsonObject();
        boolean CreateAccountForVisitor = false;
        if (object != null) {
            CreateAccountForVisitor = object.optBoolean("create_account_for_visitor", false);
        }
        return CreateAccountForVisitor;
    }

    /**
     * Starts a refresh on a worker thread and immediately returns the cached value. The first call
     * may return null, and the freshly fetched config is seen only by later calls.
     */
    public static AdConfig getAdConfig() {
        //缓存无论对错都重新请求一次 以便保证ad 数据一直为最新
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                updateAdConfig();
            }
        });
        return mAdConfig;
    }

    /**
     * Blocks on the network request; if the fetch fails, it returns the previous config, which may
     * be null.
     */
    public static AdConfig getAdConfigSync() {
        updateAdConfig();
        return mAdConfig;
    }

    /**
     * Turns a JSON object keyed by integer strings into a map, e.g. {"2":{"a":1},"x":{}} gives
     * {2:{"a":1}}. A non-numeric key or a value that is not an object is skipped, and invalid
     * outer JSON yields null.
     */
    private static Map<Integer, JSONObject> parseConfigADDrift(String drift) {
        Map<Integer, JSONObject> list = null;
        if (!TextUtils.isEmpty(drift)) {
            try {
                list = new HashMap<>();
                JSONObject dt = new JSONObject(drift);
                for (Iterator<String> keys = dt.keys(); keys.hasNext(); ) {
                    String skey = keys.next();
                    String val = dt.optString(skey);
                    try {
                        list.put(Integer.parseInt(skey), new JSONObject(val));
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
                list = null;
            }
        }
        return list;
    }

    /**
     * Never throws: every failure is caught and logged, and mAdConfig then keeps its earlier
     * value.
     */
    private static void updateAdConfig() {
        try {
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                    .get()
                    .url(KwaiGameConstant.getAdDift() + "?app_id=" + DataUtil.getAppId());
            Response resposne = OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
            if (resposne != null) {
                if (resposne.isSuccessful()) {
                    String response = resposne.body().string();
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject o = new JSONObject(response);
                        int result = o.optInt("result");
                        // Any result other than 1 logs the raw body and leaves the cached config
                        // as it was.
                        if (1 == result) {
                            AdConfig config = new AdConfig();
                            config.type = o.optInt("ad_product");
                            JSONArray priorityArray = o.optJSONArray("ad_priority");
                            // The priority list and the drift map are set only when the server
                            // sends non-empty values, so those AdConfig fields otherwise keep the
                            // defaults from its constructor.
                            if (priorityArray != null && priorityArray.length() > 0) {
                                List<Integer> priorities = new ArrayList<>();
                                for (int i = 0; i < priorityArray.length(); i++) {
                                    priorities.add(priorityArray.optInt(i));
                                }
                                config.types = priorities;
                            }
                            String drift = o.optString("ad_drift");
                            if (!TextUtils.isEmpty(drift)) {
                                config.adDrifts = parseConfigADDrift(drift);
                            }

                            // The object is fully populated before this single assignment, so
                            // readers see either the old config or the complete new one.
                            mAdConfig = config;
                        } else {
                            Flog.d("AdConfig", response);
                        }
                    } else {
                        Flog.d("AdConfig", "result:null");
                    }
                } else {
                    Flog.d("AdConfig", "request:fail/" + resposne.code() + " " + resposne.message());
                    // The failed response is closed here after its code and message are logged.
                    resposne.close();

                }
            } else {
                Flog.d("AdConfig", "request:null");
            }
        } catch (Exception e) {
            Flog.d("AdConfig", "" + e);
        }
    }
}
