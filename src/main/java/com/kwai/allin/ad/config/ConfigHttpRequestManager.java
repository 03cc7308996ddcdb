/*
 * Fetches three kinds of ad configuration over HTTP: per-position drift settings,
 * guaranteed-volume local ad lists, and channel config. When a request returns nothing, fails to
 * parse, or reports a result other than SERVER_SUCCESS, it falls back to the SharedPreferences
 * copy of the last successful response. Each server method builds a URL from getHost() and the app
 * id from ADConfigManagerV2, then sends getHeader() through HttpUtil. On success it stores the
 * whole JSON with its save helper and parses a model from it. The host and the local-ad cache key
 * both follow the test-environment flag, so switching environments reads a different local-ad
 * cache entry.
 */
package com.kwai.allin.ad.config;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.HttpUtil;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.LocalADConfig;
import com.kwai.common.internal.log.Flog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfigHttpRequestManager {
    private final static String TAG = "ConfigHttpRequestManage";
    // 服务器和网络都无错误
    public final static int SERVER_SUCCESS = 1;

    private static String TEST_ENV_HOST = "http://open.test.gifshow.com";
    private static String ONLINE_ENV_HOST = "https://open.kuaishou.com";

    /**
     * Static header map, filled only by setDefaultHeader and read by getHeader, which hands out
     * this same instance whenever it holds entries.
     */
    private static Map<String, String> sDefaultHeader = new HashMap<String, String>();

    /*********************************** 广告位配置 begin*************************************/
    private static ADDriftV2 getADDriftFromLocalStorage(String position) {
        // The key uses the raw, unencoded position, so each position has its own cache entry; for
        // example "splash" gives "KEY_AD_DRIFT_splash".
        String key = String.format("KEY_AD_DRIFT_%s", position);
        String value = AppUtil.getSP(ADApi.getApi().getContext(), key);

        if (!TextUtils.isEmpty(value)) {
            // Any parse failure is swallowed and yields null, the same result as having no cached
            // value.
            try {
                JSONObject jsonObject = new JSONObject(value);
                ADDriftV2 adConfigV2 = new ADDriftV2(jsonObject);
                return adConfigV2;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    private static void saveADDrift(JSONObject jsonObject, String position){
        String key = String.format("KEY_AD_DRIFT_%s", position);
        // Only successful responses are written, so a later failed response never overwrites a
        // good cached copy.
        if(jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS){
            AppUtil.saveSP(ADApi.getApi().getContext(), key, jsonObject.toString());
        }
    }

    public static ADDriftV2 getADDriftFromServer(String position) {
        String positionEncode = position;
        try {
            // The position is URL-encoded for the query string; if encoding throws, the raw string
            // is sent instead.
            positionEncode = URLEncoder.encode(position, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Flog.e("ConfigHttpRequestManager", Log.getStackTraceString(e));
        }

        String url = getHost() + "/app/ad/drift/v2?app_id=" + ADConfigManagerV2
                .getInstance()
                .getAppId()
                + "&position_name=" + positionEncode
                +"&active_time=" + getActiveTimeIfNeed();
        String response = HttpUtil.getInstance()
                .onRequest(url, getHeader());
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS) {
                    saveADDrift(jsonObject, position);

                    //解析总量限制
                    int exposeLimit = jsonObject.optInt("day_max_limit",0);
                    long exposeInterval = jsonObject.optLong("interval",0);
                    boolean hodreloadSwitch = jsonObject.optBoolean("hot_reload",false);
                    boolean isSplashShowLogo = jsonObject.optBoolean("logo_show", false);
                    // The limits below are passed the ad type resolved from the position, not the
                    // position itself.
                    int adType = ADConfigManagerV2.getInstance()
                            .getADType(position);
                    ADExposeLimitManager.getInstance().setAdConfigExposeLimit(adType, exposeLimit);//设置上限
                    ADExposeLimitManager.getInstance().setAdConfigInterval(adType, exposeInterval);//设置间隔
                    ADExposeLimitManager.getInstance().saveHodReloadSwitch(adType, hodreloadSwitch);
                    ADExposeLimitManager.getInstance().saveIsSplashShowLogo(adType, isSplashShowLogo);

                    return new ADDriftV2(jsonObject);
                }
            } catch (Exception ex) {
                com.kwai.allin.ad.base.Log.e(TAG, ex.getMessage() + "");
            }
            // Reached after an exception or a non-success result; returns the last cached success,
            // or null if none was ever stored.
            return getADDriftFromLocalStorage(position);
        } else {
            return getADDriftFromLocalStorage(position);
        }
    }

    /*********************************** 广告位配置 end*************************************/


    /*********************************** 保量广告配置 begin*************************************/
    private static List<LocalADConfig> getLocalADConfigsFromLocalStorage() {
        // The key appends "true" or "false" from the test-environment flag, so test and online
        // responses are cached separately.
        String key = String.format("KEY_LOCAL_AD_%s", ADConfigManagerV2
                .getInstance()
                .isTestEnv() + "");//+env的效果
        String result = AppUtil.getSP(ADApi.getApi().getContext(), key);

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                List<LocalADConfig> localADConfig = LocalADConfig.getLocalADConfigs(jsonObject);
                return localADConfig;
            } catch (Exception ex) {
                com.kwai.allin.ad.base.Log.e(TAG, ex.getMessage() + "");
            }
        }
        return null;
    }


    private static void saveLocalAD(JSONObject jsonObject){
        if(jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS){
            AppUtil.saveSP(ADApi.getApi().getContext(),
                    String.format("KEY_LOCAL_AD_%s", ADConfigManagerV2
                            .getInstance()
                            .isTestEnv() + ""),
                    jsonObject.toString());
        }
    }

    public static List<LocalADConfig> getLocalADConfigsFromServer() {
        String url = getHost() + "/app/ad/promotion/flow?app_id=" + ADConfigManagerV2
                .getInstance()
                .getAppId()
                + "&num=50&type=2";
        String response = HttpUtil.getInstance()
                .onRequest(url, getHeader());

        // An empty response is reported as failure code -1 before falling back to the cache.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // On success the response is cached and a success statistic is reported before the
                // list is parsed.
                if (jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS) {
                    //说明网络正常，且server返回正常
                    saveLocalAD(jsonObject);
                    Statistics.reportGuaranteedVideoGetInfo();
                    return LocalADConfig.getLocalADConfigs(jsonObject);
                } else {
                    //说明server有错误，需要统计
                    if (jsonObject != null) {
                        // A server-side failure is reported with the server's own result code and
                        // error_msg.
                        Statistics.reportGuaranteedVideoGetInfoFailed(jsonObject.optInt("result")
                                , jsonObject.optString("error_msg"));
                    } else {
                        Statistics.reportGuaranteedVideoGetInfoFailed(-1, "网络不可用或超时");
                    }
                }
            } catch (Exception ex) {
                // A JSON parse failure is only logged and reports no failure statistic, then falls
                // back to the cache.
                com.kwai.allin.ad.base.Log.e(TAG, ex.getMessage() + "");
            }
            return getLocalADConfigsFromLocalStorage();
        } else {
            //网络错误（网络错误，server错误）
            Statistics.reportGuaranteedVideoGetInfoFailed(-1, "网络不可用或超时");
            return getLocalADConfigsFromLocalStorage();
        }
    }

    /*********************************** 保量广告配置 end*************************************/

    /*********************************** 渠道配置 begin*************************************/

    public static ADConfigV2 getChannelConfigFromLocalStorage() {
        // A single key is used regardless of environment, unlike the local-ad cache.
        String key = "KEY_CHANNEL_CONFIG";
        String result = AppUtil.getSP(ADApi.getApi().getContext(), key);

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                ADConfigV2 adConfigV2 = new ADConfigV2(jsonObject);
                return adConfigV2;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    private static void saveChannelConfig(JSONObject jsonObject){
        if(jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS){
            AppUtil.saveSP(ADApi.getApi().getContext(),"KEY_CHANNEL_CONFIG", jsonObject.toString());
        }
    }

    /**
     * Follows the same fetch, cache and fallback pattern as the drift request, without statistics
     * or limit updates.
     */
    public static ADConfigV2 getChannelConfigFromServer() {
        String url = getHost() + "/app/ad/drift/config?app_id=" + ADConfigManagerV2
                .getInstance()
                .getAppId();
        String response = HttpUtil.getInstance()
                .onRequest(url, getHeader());

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS) {
                    saveChannelConfig(jsonObject);
                    return new ADConfigV2(jsonObject);
                }
            } catch (Exception ex) {
                com.kwai.allin.ad.base.Log.e(TAG, ex.getMessage() + "");
            }
            return getChannelConfigFromLocalStorage();
        } else {
            return getChannelConfigFromLocalStorage();
        }
    }

    /*********************************** 渠道配置 end*************************************/
    private static String getHost() {
        // The flag is read on every call, so a change to the environment applies to the next
        // request.
        return ADConfigManagerV2.getInstance().isTestEnv() ? TEST_ENV_HOST : ONLINE_ENV_HOST;
    }

    private static long getActiveTimeIfNeed() {
        // A stored value of 0 or less counts as unset; it is replaced by the current time in
        // milliseconds and saved, so later calls return that same first timestamp.
        long activetime = AppUtil.getSPValueAsLong(ADApi.getApi().getContext(), "KEY_ACTIVE_TIME");
        if (activetime <= 0L) {
            activetime = System.currentTimeMillis();
            AppUtil.saveSPApply(ADApi.getApi().getContext(), "KEY_ACTIVE_TIME", activetime);
        }
        return activetime;
    }
    private static Map<String, String> getHeader() {
        Map<String, String> params;
        // Once setDefaultHeader has stored a non-empty map, that map is used as the whole header
        // set and none of the device fields below are added.
        if(sDefaultHeader != null && sDefaultHeader.size() >0){
            params = sDefaultHeader;
        }else {
            params = new HashMap<String, String>();
            params.put("channel", ADConfigManagerV2.getInstance().getChannel());
            params.put("distribution-channels", ADConfigManagerV2.getInstance().getDistributionChannels());
            params.put("os", "android");
            params.put("os-version", Build.VERSION.RELEASE);
            params.put("package", AppUtil.getPackageName(ADApi.getApi().getContext()));

            params.put("app-version", AppUtil.getPackageVersion(ADApi.getApi().getContext())[0]);
            params.put("app-version-code", AppUtil.getPackageVersion(ADApi.getApi().getContext())[1]);
            params.put("device-id", ADConfigManagerV2.getInstance().getDeviceId());
        }
        return params;
    }

    public static void setDefaultHeader(Map<String, String> defaultHeader){
        // Null or empty input is ignored, so defaults cannot be cleared through this method;
        // otherwise the previous content is replaced, not merged.
        if(defaultHeader == null || defaultHeader.size() <= 0 ){
            return;
        }
        sDefaultHeader.clear();
        sDefaultHeader.putAll(defaultHeader);
    }
}
